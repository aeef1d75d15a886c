// Stand-in for the Bukkit API (the real server can't be had here): numbered slots of item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int i) {
        return slots[i];
    }

    public void setItem(int i, ItemStack item) {
        slots[i] = item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setContents(ItemStack[] items) {
        // Items past this inventory's size are dropped silently here, while CraftBukkit throws
        // IllegalArgumentException when given more items than there are slots.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i < items.length ? items[i] : null;
        }
    }

    public boolean contains(Material type) {
        for (ItemStack s : slots) {
            if (s != null && s.getType() == type) {
                return true;
            }
        }
        return false;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Fills stacks of the same kind up to 64, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        for (int n = 0; n < items.length; n++) {
            ItemStack item = items[n].clone();
            for (int i = 0; i < slots.length && item.getAmount() > 0; i++) {
                ItemStack s = slots[i];
                if (s != null && s.getType() == item.getType() && s.getDurability() == item.getDurability()) {
                    // Every type is capped at 64 per stack here, including in the empty-slot loop
                    // below, whereas CraftBukkit uses each material's own maximum stack size, such
                    // as 1 for tools.
                    int move = Math.min(64 - s.getAmount(), item.getAmount());
                    if (move > 0) {
                        s.setAmount(s.getAmount() + move);
                        item.setAmount(item.getAmount() - move);
                    }
                }
            }
            while (item.getAmount() > 0 && firstEmpty() >= 0) {
                ItemStack part = item.clone();
                part.setAmount(Math.min(64, item.getAmount()));
                slots[firstEmpty()] = part;
                item.setAmount(item.getAmount() - part.getAmount());
            }
            if (item.getAmount() > 0) {
                left.put(n, item);
            }
        }
        return left;
    }

    public void remove(Material type) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() == type) {
                slots[i] = null;
            }
        }
    }

    public void clear() {
        setContents(new ItemStack[0]);
    }
}
