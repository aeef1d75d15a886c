// Stand-in for the Bukkit API (the real server can't be had here): a player places a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {
    private final Block block;
    private final Player player;

    public BlockPlaceEvent(Block placed, Player player) {
        this.block = placed;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Block getBlockPlaced() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }
}
