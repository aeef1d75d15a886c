package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertEquals;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.junit.Test;

public class RulesTest extends ServerTestBase {
    @Test
    public void poweredWireBesideAnObsidianBarrelFiresTheCannon() {
        World w = addArena();
        w.getBlockAt(10, 64, 0).setType(Material.REDSTONE_WIRE);
        w.getBlockAt(11, 64, 0).setType(Material.COBBLESTONE);
        for (int x = 11; x <= 13; x++) {
            w.getBlockAt(x, 65, 0).setType(Material.OBSIDIAN);
        }
        fire(new BlockRedstoneEvent(w.getBlockAt(10, 64, 0), 15));
        // The shot flies along the barrel, one block lower every 11, and hits the ground at x 37.
        assertEquals(Material.AIR, w.getBlockAt(37, 63, 0).getType());
        assertEquals(Material.AIR, w.getBlockAt(37, 60, 0).getType());
        assertEquals(Material.STONE, w.getBlockAt(37, 58, 0).getType());
        assertEquals(Material.OBSIDIAN, w.getBlockAt(13, 65, 0).getType());
    }
}
