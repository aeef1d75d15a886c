// Stand-in for the Bukkit API (the real server can't be had here): a command of plugin.yml, run by its executor.
package org.bukkit.command;

public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, String description, String usage) {
        super(name, description);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; when it returns false the sender gets the usage line. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean done = executor != null && executor.onCommand(sender, this, label, args);
        if (!done && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return done;
    }
}
