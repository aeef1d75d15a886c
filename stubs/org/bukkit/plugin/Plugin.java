// Stand-in for the Bukkit API (the real server can't be had here): a plug-in the server has loaded.
package org.bukkit.plugin;

public interface Plugin {
    PluginDescriptionFile getDescription();

    void onEnable();

    void onDisable();
}
