// Stand-in for the Bukkit API (the real server can't be had here): a player's 36 slots plus four
// armour slots (boots, leggings, chestplate, helmet).
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private ItemStack[] armor = new ItemStack[4];

    public PlayerInventory() {
        super(36);
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        armor = new ItemStack[4];
        System.arraycopy(items, 0, armor, 0, Math.min(4, items.length));
    }

    public ItemStack getHelmet() {
        return armor[3];
    }

    public void setHelmet(ItemStack helmet) {
        armor[3] = helmet;
    }
}
