// Stand-in for the Bukkit API (the real server can't be had here): runs a command; false asks for the usage line.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
