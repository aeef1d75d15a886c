// Stand-in for the Bukkit API (the real server can't be had here): a player writes a sign.
package org.bukkit.event.block;

import org.bukkit.event.Event;

public class SignChangeEvent extends Event {
    private final String[] lines;

    public SignChangeEvent(String... lines) {
        this.lines = lines.clone();
    }

    public String getLine(int i) {
        return lines[i];
    }

    public void setLine(int i, String line) {
        lines[i] = line;
    }
}
