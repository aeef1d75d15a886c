// Stand-in for the Bukkit API (the real server can't be had here): makes and registers a world.
package org.bukkit;

public class WorldCreator {
    private final String name;

    public WorldCreator(String name) {
        this.name = name;
    }

    public static WorldCreator name(String name) {
        return new WorldCreator(name);
    }

    public WorldCreator environment(World.Environment environment) {
        return this;
    }

    public World createWorld() {
        return Server.current.createWorld(name);
    }
}
