// Stand-in for the Bukkit API (the real server can't be had here): the server console; what it is told is
// kept and printed with the colour codes stripped.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new CopyOnWriteArrayList<String>();

    public void sendMessage(String message) {
        messages.add(ChatColor.stripColor(message));
        System.out.println(ChatColor.stripColor(message));
    }

    /** Host side: what the console has been told, colour codes stripped. */
    public List<String> getMessages() {
        return messages;
    }
}
