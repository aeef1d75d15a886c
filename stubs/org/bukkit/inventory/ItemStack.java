// Stand-in for the Bukkit API (the real server can't be had here): a stack of items.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private MaterialData data;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(int typeId, int amount) {
        this(Material.getMaterial(typeId), amount);
    }

    /** The data byte, such as a wool colour, also becomes the durability. */
    public ItemStack(Material type, int amount, short durability, byte data) {
        this(type, amount);
        this.data = new MaterialData(type.getId(), data);
        // The durability argument is ignored, unlike Bukkit's constructor, which keeps it as the
        // durability and stores the data byte apart.
        this.durability = data;
    }

    public Material getType() {
        return type;
    }

    public int getTypeId() {
        return type.getId();
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public MaterialData getData() {
        return data;
    }

    public void setData(MaterialData data) {
        this.data = data;
    }

    @Override
    public ItemStack clone() {
        try {
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
