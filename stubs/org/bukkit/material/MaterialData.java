// Stand-in for the Bukkit API (the real server can't be had here): an item's data byte, given with
// its type id.
package org.bukkit.material;

public class MaterialData {
    private final byte data;

    public MaterialData(int type, byte data) {
        this.data = data;
    }

    public byte getData() {
        return data;
    }
}
