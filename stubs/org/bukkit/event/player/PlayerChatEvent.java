// Stand-in for the Bukkit API (the real server can't be had here): a player chats to a set of recipients.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class PlayerChatEvent extends PlayerEvent {
    private final Set<Player> recipients;

    public PlayerChatEvent(Player player, Set<Player> recipients) {
        super(player);
        this.recipients = recipients;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }
}
