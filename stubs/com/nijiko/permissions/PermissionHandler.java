// Stand-in for the Permissions plug-in's handler (it can't be had here): answers has(player, node)
// from the nodes granted to that player.
package com.nijiko.permissions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class PermissionHandler {
    private final Map<String, Set<String>> granted = new HashMap<String, Set<String>>();

    /** Host side: gives a player a permission node. */
    public void grant(String playerName, String node) {
        granted.computeIfAbsent(playerName, k -> new HashSet<String>()).add(node);
    }

    public boolean has(Player player, String node) {
        Set<String> nodes = granted.get(player.getName());
        return nodes != null && nodes.contains(node);
    }
}
