// Stand-in for the Bukkit API (the real server can't be had here): whoever sends a command: a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
