// Stand-in for the Bukkit API (the real server can't be had here): a world held in memory. Blocks
// never set are a flat generated terrain: bedrock at y 0, solid up to y 63, air from y 64.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment { NORMAL }

    private final Server server;
    private final String name;
    private final Map<Long, Integer> blocks = new HashMap<Long, Integer>();
    private final Map<Long, BlockState> states = new HashMap<Long, BlockState>();
    private final List<Entity> entities = new ArrayList<Entity>();
    private final long created = System.currentTimeMillis();
    private boolean pvp = true;
    private long time;

    World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private static long key(int x, int y, int z) {
        return ((long) x << 40) ^ ((long) (z & 0xFFFFFF) << 12) ^ (y & 0xFFF);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    public Block getBlockAt(Location l) {
        return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }

    /** The block's type id in the high bits and its data byte in the low eight. */
    public synchronized int getBlockValue(int x, int y, int z) {
        Integer v = blocks.get(key(x, y, z));
        if (v != null) {
            return v;
        }
        return (y <= 0 ? Material.BEDROCK : y <= 63 ? Material.STONE : Material.AIR).getId() << 8;
    }

    public synchronized void setBlockValue(int x, int y, int z, int value) {
        if (getBlockValue(x, y, z) >> 8 != value >> 8) {
            states.remove(key(x, y, z));
        }
        blocks.put(key(x, y, z), value);
    }

    public synchronized BlockState getState(int x, int y, int z, BlockState fresh) {
        BlockState s = states.get(key(x, y, z));
        if (s == null) {
            s = fresh;
            states.put(key(x, y, z), s);
        }
        return s;
    }

    public Chunk getChunkAt(Location l) {
        return new Chunk(l.getBlockX() >> 4, l.getBlockZ() >> 4);
    }

    /**
     * Does nothing here, while Bukkit resends the chunk to players.
     */
    public boolean refreshChunk(int x, int z) {
        return true;
    }

    public synchronized boolean regenerateChunk(int cx, int cz) {
        for (int x = cx * 16; x < cx * 16 + 16; x++) {
            for (int z = cz * 16; z < cz * 16 + 16; z++) {
                for (int y = 0; y < 128; y++) {
                    blocks.remove(key(x, y, z));
                    states.remove(key(x, y, z));
                }
            }
        }
        return true;
    }

    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<Entity>(entities);
        all.addAll(getPlayers());
        return all;
    }

    public List<Player> getPlayers() {
        List<Player> here = new ArrayList<Player>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                here.add(p);
            }
        }
        return here;
    }

    /** Host side: puts an entity into this world. */
    public void addEntity(Entity e) {
        entities.add(e);
    }

    public void removeEntity(Entity e) {
        entities.remove(e);
    }

    public Item dropItemNaturally(Location l, ItemStack item) {
        // Drops at exactly the given point; Bukkit adds a small random offset.
        Item drop = new Item(l, item);
        addEntity(drop);
        return drop;
    }

    public boolean createExplosion(Location l, float power) {
        int r = (int) Math.ceil(power);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + y * y + z * z <= power * power) {
                        // Every block in the sphere becomes air, bedrock and obsidian included.
                        // Bukkit's explosion uses blast resistance, hurts entities and drops
                        // items.
                        getBlockAt(l.getBlockX() + x, l.getBlockY() + y, l.getBlockZ() + z).setType(Material.AIR);
                    }
                }
            }
        }
        return true;
    }

    public Location getSpawnLocation() {
        // Always the same fixed point, where Bukkit keeps a spawn for each world.
        return new Location(this, 0, 64, 0);
    }

    public void setPVP(boolean pvp) {
        this.pvp = pvp;
    }

    public boolean getPVP() {
        return pvp;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /** Ticks since the world was made, 20 a second. */
    public long getFullTime() {
        // Counts wall-clock time since this object was made, at 50 ms a tick, and setTime has no
        // effect on it. Bukkit counts the world's ticks, and setTime moves them.
        return (System.currentTimeMillis() - created) / 50;
    }
}
