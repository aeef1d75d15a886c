// Stand-in for the Bukkit API (the real server can't be had here): a chest's state.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Chest extends BlockState {
    Inventory getInventory();
}
