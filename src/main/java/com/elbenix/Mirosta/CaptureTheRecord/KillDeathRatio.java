/*
 * Holds one player's kills and deaths with a whole-number K/D fixed at construction, and renders
 * them as a colored chat line.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import org.bukkit.ChatColor;

public class KillDeathRatio {
    int kills;
    int deaths;
    int kd;
    String playerName;

    public KillDeathRatio(int k, int d, String name) {
        kills = k;
        deaths=d;
        // Integer division truncates, so 7 kills and 2 deaths give 3; with no deaths the ratio is
        // simply the kill count, which avoids dividing by zero.
        if(deaths==0) {
            kd = kills;
        }
        else {
        kd = kills/deaths;
        }
        playerName = name;
    }

    public int getKills() {
        return  kills;
    }
    public int getDeaths() {
        return deaths;
    }
    public int getKd() {
        return kd;
    }
    public String getPlayerName() {
        return playerName;
    }

    public String ToString(Boolean gold) {
        // The flag only picks the kill color, gold or dark green; deaths and K/D look the same for
        // both teams.
        if(gold) {
            return ChatColor.GOLD + "Kills: " + kills + ChatColor.RED + " Deaths: " + deaths + ChatColor.BLUE + " K/D: " + kd;
        } else {
            return ChatColor.DARK_GREEN + "Kills: " + kills + ChatColor.RED + " Deaths: " + deaths + ChatColor.BLUE + " K/D: " + kd;
        }
    }
}
