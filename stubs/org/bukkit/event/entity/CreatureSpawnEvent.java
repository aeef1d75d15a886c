// Stand-in for the Bukkit API (the real server can't be had here): a creature is about to spawn.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.CreatureType;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event {
    private final Location location;
    private final CreatureType type;

    public CreatureSpawnEvent(Location location, CreatureType type) {
        this.location = location;
        this.type = type;
    }

    public Location getLocation() {
        return location;
    }

    public CreatureType getCreatureType() {
        return type;
    }
}
