// Stand-in for the Bukkit API (the real server can't be had here): handler order, LOWEST called first.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
