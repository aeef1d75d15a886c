// Stand-in for the Bukkit API (the real server can't be had here): an explosion is about to break blocks.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event {
    private final Location location;
    private final List<Block> blocks;

    public EntityExplodeEvent(Location location, List<Block> blocks) {
        this.location = location;
        this.blocks = blocks;
    }

    public Location getLocation() {
        return location;
    }

    public List<Block> blockList() {
        return blocks;
    }
}
