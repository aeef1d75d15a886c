// Stand-in for the Bukkit API (the real server can't be had here): the materials the plug-in
// names, with the game's numeric ids.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public enum Material {
    AIR(0), STONE(1), COBBLESTONE(4), SAPLING(6), BEDROCK(7), GLASS(20), POWERED_RAIL(27),
    DETECTOR_RAIL(28), LONG_GRASS(31), DEAD_BUSH(32), WOOL(35), YELLOW_FLOWER(37), RED_ROSE(38),
    BROWN_MUSHROOM(39), RED_MUSHROOM(40), TNT(46), OBSIDIAN(49), TORCH(50), CHEST(54),
    REDSTONE_WIRE(55), CROPS(59), SIGN_POST(63), WOODEN_DOOR(64), LADDER(65), RAILS(66),
    WALL_SIGN(68), LEVER(69), STONE_PLATE(70), IRON_DOOR_BLOCK(71), WOOD_PLATE(72),
    REDSTONE_TORCH_OFF(75), REDSTONE_TORCH_ON(76), STONE_BUTTON(77), SNOW(78), CACTUS(81),
    SUGAR_CANE_BLOCK(83), JUKEBOX(84), PORTAL(90), DIODE_BLOCK_OFF(93), DIODE_BLOCK_ON(94),
    TRAP_DOOR(96), IRON_INGOT(265), IRON_HELMET(306), SULPHUR(289), SIGN(323),
    GLOWSTONE_DUST(348), GOLD_RECORD(2256), GREEN_RECORD(2257);

    private static final Map<Integer, Material> BY_ID = new HashMap<Integer, Material>();
    static {
        for (Material m : values()) {
            BY_ID.put(m.id, m);
        }
    }

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Any id missing from this short list gives null here, though Bukkit returns a material for
     * it.
     */
    public static Material getMaterial(int id) {
        return BY_ID.get(id);
    }
}
