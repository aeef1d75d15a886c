// Stand-in for the Bukkit API (the real server can't be had here): how a player clicked.
package org.bukkit.event.block;

public enum Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK }
