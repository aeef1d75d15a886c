// Stand-in for the server's sign state (the real server can't be had here): four lines of text.
package org.bukkit.craftbukkit.block;

import org.bukkit.block.BlockState;

public class CraftSign implements BlockState {
    private final String[] lines = {"", "", "", ""};

    public String getLine(int i) {
        return lines[i];
    }

    public void setLine(int i, String line) {
        lines[i] = line;
    }
}
