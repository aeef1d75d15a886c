// Stand-in for the Permissions plug-in (it can't be had here): a plug-in named "Permissions" that
// hands out its handler. It is present only where a test or run adds it to the plug-in manager.
package com.nijikokun.bukkit.Permissions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import com.nijiko.permissions.PermissionHandler;

public class Permissions extends JavaPlugin {
    private final PermissionHandler handler = new PermissionHandler();

    public Permissions() {
        Map<String, Object> yaml = new HashMap<String, Object>();
        yaml.put("name", "Permissions");
        initialize(null, new PluginDescriptionFile(yaml), null);
    }

    public PermissionHandler getHandler() {
        return handler;
    }
}
