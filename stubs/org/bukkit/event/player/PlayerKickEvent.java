// Stand-in for the Bukkit API (the real server can't be had here): a player is about to be kicked.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerKickEvent extends PlayerEvent {
    private final String leaveMessage;

    public PlayerKickEvent(Player player, String leaveMessage) {
        super(player);
        this.leaveMessage = leaveMessage;
    }

    public String getLeaveMessage() {
        return leaveMessage;
    }
}
