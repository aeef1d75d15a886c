// Stand-in for the Bukkit API (the real server can't be had here): a player in memory. Messages
// are kept and printed; teleport fires PlayerTeleportEvent and moves unless it is cancelled.
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.PlayerInventory;

/**
 * This stub is a plain class that keeps its state in fields; messages and health go to no client.
 */
public class Player extends Entity implements CommandSender {
    private final Server server;
    private final String name;
    private boolean op;
    private String displayName;
    private Location compassTarget;
    private int health = 20;
    private float fallDistance;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new CopyOnWriteArrayList<String>();

    public Player(Server server, String name, Location location) {
        super(location);
        this.server = server;
        this.name = name;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Location getCompassTarget() {
        return compassTarget;
    }

    public void setCompassTarget(Location target) {
        compassTarget = target;
    }

    public int getHealth() {
        return health;
    }

    /**
     * Any value is stored here with no range check and no death at zero, unlike CraftBukkit, which
     * throws IllegalArgumentException for health outside the allowed range.
     */
    public void setHealth(int health) {
        this.health = health;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void sendMessage(String message) {
        // Messages are recorded and printed to standard output with colour codes stripped, not
        // sent to a client.
        messages.add(message);
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public void sendRawMessage(String message) {
        sendMessage(message);
    }

    /** Host side: what the player has been told, colour codes kept. */
    public List<String> getMessages() {
        return messages;
    }

    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        setLocation(event.getTo());
        return true;
    }
}
