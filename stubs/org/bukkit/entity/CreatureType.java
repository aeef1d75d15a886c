// Stand-in for the Bukkit API (the real server can't be had here): kinds of creature.
package org.bukkit.entity;

public enum CreatureType { CREEPER, ZOMBIE }
