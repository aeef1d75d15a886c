// Stand-in for the Bukkit API (the real server can't be had here): one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    World getWorld();

    Location getLocation();

    Material getType();

    int getTypeId();

    void setType(Material type);

    byte getData();

    void setData(byte data);

    BlockState getState();
}
