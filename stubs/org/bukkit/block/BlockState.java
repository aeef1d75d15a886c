// Stand-in for the Bukkit API (the real server can't be had here): what a block keeps beside its type.
package org.bukkit.block;

public interface BlockState {
}
