// Stand-in for the server's block (the real server can't be had here): a view of one position of
// an in-memory World. A chest keeps its 27 slots and a sign its lines until the type changes.
package org.bukkit.craftbukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;

public class CraftBlock implements Block {
    private final World world;
    private final int x, y, z;

    public CraftBlock(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return Material.getMaterial(getTypeId());
    }

    public int getTypeId() {
        return world.getBlockValue(x, y, z) >> 8;
    }

    public void setType(Material type) {
        world.setBlockValue(x, y, z, type.getId() << 8);
    }

    public byte getData() {
        return (byte) world.getBlockValue(x, y, z);
    }

    public void setData(byte data) {
        world.setBlockValue(x, y, z, (getTypeId() << 8) | (data & 0xFF));
    }

    public BlockState getState() {
        Material type = getType();
        if (type == Material.CHEST) {
            return world.getState(x, y, z, new ChestState());
        }
        if (type == Material.SIGN_POST || type == Material.WALL_SIGN) {
            return world.getState(x, y, z, new CraftSign());
        }
        return null;
    }

    static class ChestState implements Chest {
        private final Inventory inventory = new Inventory(27);

        public Inventory getInventory() {
            return inventory;
        }
    }
}
