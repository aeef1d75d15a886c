package com.elbenix.Mirosta.CaptureTheRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class CaptureTheRecord extends JavaPlugin {

    /**
     * Lets the anonymous executors refer to the plugin explicitly.
     */
    final CaptureTheRecord plugin = this;

    /**
     * The order of this list is the order of the help pages.
     */
    private ArrayList<String> commands = new ArrayList<String>();

    private HashMap<String, Player> goldTeam;
    private HashMap<String, Player> greenTeam;
    private HashMap<String, String> Inventories;
    private HashMap<String, File> Backups;

    private Location greenSpawn;
    private Location yellowSpawn;
    private Location joinLocation;

    private Location goldChestLoc;
    private Location greenChestLoc;

    private World gameWorld;

    Boolean walls = false;
    Location WallL1 = null;
    Location WallL2 = null;
    private Location jukeboxLocation;

    File playerInvents;
    File worldBackups;
    File gameWorldData;

    CTRPlayerListener playerListener;
    private Boolean voteInProgress = false;
    private HashMap<String, Boolean> votes;
    private int minimumVotesYes = 6;
    /**
     * A fraction of online players, from 0 to 1. Zero disables early finishing.
     */
    private double maximumVotesYes = 0.800;
    private int voteTimerTicks = 300;
    private int voteSeconds = 300;
    Timer buildTimer;
    Timer captureTimer;
    Timer continuousTimer;

    /**
     * Starts the vote countdown on a java.util.Timer thread that fires every 1000 ms.
     * voteTimerTicks holds seconds left. With 300 seconds, minute notices come at 240, 180, 120
     * and 60, then every 10 seconds from 50 down to 10. Voting ends on the tick after 1 is
     * reached.
     */
    void setContinuousTimer() {
        // Counter and votes are reset before scheduling, so each vote starts empty.
        voteTimerTicks = voteSeconds;
        votes.clear();
        // Cancelling the old timer keeps only one countdown running.
        if (continuousTimer != null) {
            continuousTimer.cancel();
        }
        continuousTimer = new Timer();
        continuousTimer.scheduleAtFixedRate(new TimerTask() {

            public void run() {
                if (voteTimerTicks > 1) {
                    voteTimerTicks--;

                    if (voteTimerTicks % 60 == 0) {
                        if (voteTimerTicks == 60) {
                            getServer().broadcastMessage(ChatColor.DARK_GREEN + "There is " + "1 minute left to vote!");
                        } else {
                            getServer().broadcastMessage(ChatColor.DARK_GREEN + "There are " + (voteTimerTicks / 60) + " minutes left to vote!");
                        }
                    }
                    if (voteTimerTicks < 60) {
                        if (voteTimerTicks % 10 == 0) {
                            getServer().broadcastMessage(ChatColor.DARK_GREEN + "There are " + voteTimerTicks + " seconds left to vote!");
                        }
                    }
                } else {
                    voteInProgress = false;
                    finishVoting();
                    // Stops this task so finishVoting runs once per countdown.
                    this.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Ends the vote early when the yes share of online players reaches maximumVotesYes and the yes
     * count reaches minimumVotesYes. For example, 7 yes out of 8 online is 0.875, which is at
     * least 0.8, and 7 is at least 6, so voting finishes. A maximumVotesYes of 0 turns early
     * finishing off.
     */
    void CheckVoting() {
        int numAccept = 0;
        Iterator<Boolean> itr = votes.values().iterator();
        while (itr.hasNext()) {
            if (itr.next()) {
                numAccept++;
            }
        }
        double acceptAm = (double) numAccept / (double) getServer().getOnlinePlayers().length;
        if (acceptAm >= maximumVotesYes & maximumVotesYes != 0 && numAccept >= minimumVotesYes) {
            continuousTimer.cancel();
            voteInProgress = false;
            finishVoting();
        }
    }

    void finishVoting() {
        this.getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voting over!");
        int yes = 0, no = 0;
        Iterator<Boolean> itr = votes.values().iterator();
        while (itr.hasNext()) {
            Boolean yesBool = itr.next();
            if (yesBool) {
                yes++;
            } else {
                no++;
            }
        }
        // Votes can belong to players who have since left, so the difference can go negative and
        // is clamped to 0.
        int noVote = getServer().getOnlinePlayers().length - yes - no;
        if (noVote < 0) {
            noVote = 0;
        }
        this.getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voted For: " + yes);
        this.getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voted Against: " + no);
        this.getServer().broadcastMessage(ChatColor.DARK_GREEN + "Didn't Vote: " + noVote);
        // Only the yes count is tested; no votes do not stop a start once six players agree.
        if (yes >= minimumVotesYes) {
            StartGame();
        }
    }

    void cmd_clearJoinLocation() {
        getCommand("clearjoinlocation").setExecutor(new CommandExecutor() {

            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                // The console skips the permission check.
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.config.joinlocation", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }//check if player has permission!
                // Any argument returns false, so Bukkit shows the usage text.
                if (args.length > 0) {
                    return false;
                }
                joinLocation = null;
                sender.sendMessage(ChatColor.DARK_BLUE + "Join location cleared!");
                return true;
            }
        });
    }

    void cmd_whoHasRecord() {
        getCommand("whohasrecord").setExecutor(new CommandExecutor() {

            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.info.who", sender, false)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }//check if player has permission!
                if (args.length > 1) {
                    return false;
                }

                Boolean gold = null;
                // With no argument, a sender on the gold team sees gold record holders and one on
                // green sees green holders. The console and players on no team see both. Only
                // players in gameWorld are checked.
                if (args.length != 1) {
                    if (isPlayer) {
                        Player plyr = (Player) sender;
                        if (goldTeam.containsKey(plyr.getName())) {
                            gold = true;
                        } else if (greenTeam.containsKey(plyr.getName())) {
                            gold = false;
                        }
                    }
                    Boolean foundGd = false, foundGn = false;
                    if (gold == null) {
                        //output both
                        Iterator<Player> itr = gameWorld.getPlayers().iterator();
                        while (itr.hasNext()) {
                            Player ply = itr.next();
                            PlayerInventory pInv = ply.getInventory();
                            if (pInv.contains(Material.GOLD_RECORD)) {
                                sender.sendMessage(ChatColor.BLUE + ply.getName() + " has a" + ChatColor.GOLD + " gold " + ChatColor.BLUE + "record");
                                foundGd = true;
                            }
                            if (pInv.contains(Material.GREEN_RECORD)) {
                                sender.sendMessage(ChatColor.BLUE + ply.getName() + " has a" + ChatColor.GREEN + " green " + ChatColor.BLUE + "record");
                                foundGn = true;
                            }
                        }
                        if (!foundGn) {
                            sender.sendMessage(ChatColor.BLUE + "No one has been found with a" + ChatColor.GREEN + " green " + ChatColor.BLUE + "record");
                        }
                        if (!foundGd) {
                            sender.sendMessage(ChatColor.BLUE + "No one has been found with a" + ChatColor.GOLD + " gold " + ChatColor.BLUE + "record");
                        }
                        return true;
                    } else if (gold) {
                        Iterator<Player> itr = gameWorld.getPlayers().iterator();
                        while (itr.hasNext()) {
                            Player ply = itr.next();
                            PlayerInventory pInv = ply.getInventory();
                            if (pInv.contains(Material.GOLD_RECORD)) {
                                sender.sendMessage(ChatColor.BLUE + ply.getName() + " has a" + ChatColor.GOLD + " gold " + ChatColor.BLUE + "record");
                                foundGd = true;
                            }
                        }
                        if (!foundGd) {
                            sender.sendMessage(ChatColor.BLUE + "No one has been found with a" + ChatColor.GOLD + " gold " + ChatColor.BLUE + "record");
                        }
                        return true;
                    } else {
                        Iterator<Player> itr = gameWorld.getPlayers().iterator();
                        while (itr.hasNext()) {
                            Player ply = itr.next();
                            PlayerInventory pInv = ply.getInventory();
                            if (pInv.contains(Material.GREEN_RECORD)) {
                                sender.sendMessage(ChatColor.BLUE + ply.getName() + " has a" + ChatColor.GREEN + " green " + ChatColor.BLUE + "record");
                                foundGn = true;
                            }
                        }
                        if (!foundGn) {
                            sender.sendMessage(ChatColor.BLUE + "No one has been found with a" + ChatColor.GREEN + " green " + ChatColor.BLUE + "record");
                        }
                        return true;
                    }
                }
                if (args[0].equalsIgnoreCase("green")) {
                    gold = false;
                } else if (args[0].equalsIgnoreCase("gold")) {
                    gold = true;
                } else {
                    sender.sendMessage(ChatColor.DARK_RED + "Expecting gold or green for team!");
                    return true;
                }
                return true;
            }
        });
    }

    void cmd_ctrHelp() {
        getCommand("ctrhelp").setExecutor(new CommandExecutor() {

            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                if (sender instanceof Player) {
                    if (FailedPermissions("ctr.help", sender, false)) {
                        sendDefaultPermissionError(sender);
                        return true;
                    }//check if player has permission!
                }
                if (args.length > 1) {
                    return false;
                }
                int pageNo = 1;

                if (args.length == 1) {
                    // A non-numeric argument leaves -1 in place, so it is rejected along with 0
                    // and negative numbers.
                    pageNo = -1;
                    try {
                        pageNo = Integer.parseInt(args[0]);
                    } catch (Exception e) {
                    }
                    if (pageNo <= 0) {
                        sender.sendMessage("pageNo should be an integer, greater than 0!");
                        return true;
                    }
                }

                // Pages hold five commands. Page 2 covers indexes 5 to 9, cut down to the list
                // size.
                pageNo--;
                int start = (pageNo * 5);
                int end = pageNo * 5 + 5;
                if (end > commands.size()) {
                    end = commands.size();
                }
                if (start >= commands.size()) {
                    sender.sendMessage(ChatColor.DARK_RED + "Page not found!");
                    return true;
                }
                sender.sendMessage(ChatColor.GRAY + "Commands - Page " + (pageNo + 1) + " :");

                for (int i = start; i < end; i++) {
                    PluginCommand c = plugin.getCommand(commands.get(i));
                    // Names that have no registered command are skipped silently, so a page may
                    // show fewer than five.
                    if (c != null) {
                        sender.sendMessage(ChatColor.GREEN + c.getName() + " - " + ChatColor.WHITE + c.getDescription());
                    }
                }
                return true;
            }
        });
    }

    /**
     * True when the click is on the chest block or on one of its four side neighbours at the same
     * height. Chest at (10,64,5): a click at (11,64,5) differs by 1 and matches, while (11,64,6)
     * differs by 2 and does not.
     */
    public boolean isOpeningChest(Location chestLoc, Location rightClickLoc) {
        // true if it is the chest being opened, O/W false:
        if (!rightClickLoc.getWorld().equals(chestLoc.getWorld())) {
            return false;
        }
        if (rightClickLoc.getBlockY() != chestLoc.getBlockY()) {
            return false;
        }
        int diffX = Math.abs(rightClickLoc.getBlockX() - chestLoc.getBlockX());
        int diffZ = Math.abs(rightClickLoc.getBlockZ() - chestLoc.getBlockZ());
        if (diffX + diffZ > 1) {
            return false;
        }
        return true;// player is looking at chest
    }

    public void AddToGreen(Player plyr, Boolean isPlayer, CommandSender sender) {
        String playerName = plyr.getName();
        // A player is taken off the other team before joining. The console as sender is always
        // reported as forcing the move.
        if (goldTeam.containsKey(playerName)) {
            goldTeam.remove(playerName);
            if (!isPlayer) {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GOLD + "Gold team");
            } else if (((Player) sender).getName() == plyr.getName()) {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " deserted the " + ChatColor.GOLD + "Gold team");
            } else {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GOLD + "Gold team");
            }
        }
        // TeamJoinEvent runs only on an actual join, not when the player is already on the team.
        if (!greenTeam.containsKey(playerName)) {
            greenTeam.put(playerName, plyr);
            getServer().broadcastMessage(ChatColor.GRAY + playerName + " joined the " + ChatColor.GREEN + "Green team");
            plyr.setDisplayName(ChatColor.GREEN + "[Green] " + playerName + ChatColor.WHITE);
            TeamJoinEvent(plyr);
        } else {
            plyr.sendMessage(ChatColor.DARK_RED + "Player already in " + ChatColor.GREEN + "Green team" + ChatColor.DARK_RED + "!");
        }
    }

    public void AddToGold(Player plyr, Boolean isPlayer, CommandSender sender) {
        String playerName = plyr.getName();
        if (greenTeam.containsKey(playerName)) {
            greenTeam.remove(playerName);
            if (!isPlayer) {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GREEN + "Green team");
            } else if (((Player) sender).getName() == plyr.getName()) {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " deserted the " + ChatColor.GREEN + "Green team");
            } else {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GREEN + "Green team");
            }
        }
        if (!goldTeam.containsKey(playerName)) {
            goldTeam.put(playerName, plyr);
            getServer().broadcastMessage(ChatColor.GRAY + playerName + " joined the " + ChatColor.GOLD + "Gold team");
            plyr.setDisplayName(ChatColor.GOLD + "[Gold] " + playerName + ChatColor.WHITE);
            TeamJoinEvent(plyr);
        } else {
            plyr.sendMessage(ChatColor.DARK_RED + "Player already in " + ChatColor.GOLD + "Gold team" + ChatColor.DARK_RED + "!");
        }
    }

    void TeamJoinEvent(Player plyr) {
        if (joinLocation != null) {
            plyr.teleport(playerListener.GetRespawnBlock(joinLocation));
        }
        // Joining a team during a vote counts as a yes vote and may end the vote at once.
        if (voteInProgress) {
            votes.put(plyr.getName(), true);
            CheckVoting();
        }
    }

    /**
     * Callers must keep start + length within each array, because every slot in that range is cast
     * to Player. Example: 12 players, start 5, length 5 lists five and reports "2 more players".
     */
    void OutputTeamList(CommandSender sender, Object[] gnPlayers, Boolean green, int gnStartIndex, int gnLength, Object[] gdPlayers, Boolean gold, int gdStartIndex, int gdLength) {
        if (green) {
            sender.sendMessage(ChatColor.GREEN + "Green Team:");
            if (gnPlayers.length - gnStartIndex <= 0) {
                if (gnStartIndex == 0) {
                    sender.sendMessage(ChatColor.GRAY + "No players in this team");
                } else {
                    sender.sendMessage(ChatColor.GRAY + "No players on this page");
                }
            }
            for (int i = 0; i < gnLength; i++) {
                Player p = (Player) gnPlayers[gnStartIndex + i];
                sender.sendMessage(ChatColor.GRAY + p.getName());
            }
            if (gnLength + gnStartIndex < gnPlayers.length) {
                sender.sendMessage(ChatColor.GRAY + "" + (gnPlayers.length - gnLength - gnStartIndex) + " more players");
            }
        }
        if (gold) {
            sender.sendMessage(ChatColor.GOLD + "Gold Team:");
            if (gdPlayers.length - gdStartIndex <= 0) {
                if (gdStartIndex == 0) {
                    sender.sendMessage(ChatColor.GRAY + "No players in this team");
                } else {
                    sender.sendMessage(ChatColor.GRAY + "No players on this page");
                }
            }
            for (int i = 0; i < gdLength; i++) {
                Player p = (Player) gdPlayers[gdStartIndex + i];
                sender.sendMessage(ChatColor.GRAY + p.getName());
            }
            if (gdLength + gdStartIndex < gdPlayers.length) {
                sender.sendMessage(ChatColor.GRAY + "" + (gdPlayers.length - gdLength - gdStartIndex) + " more players");
            }
        }
    }

    /**
     * Scans a 5x5 area from the bottom layer up, 4 layers high starting at l, and returns the
     * first chest found. Chests at block Y 63 or below are ignored.
     */
    Location FindChest(Location l, Boolean gold) {
        for (int y = 0; y < 4; y++) {
            for (int x = -2; x < 3; x++) {
                for (int z = -2; z < 3; z++) {
                    Location blkLoc = l.clone();
                    blkLoc.setY(l.getY() + y);
                    blkLoc.setX(l.getX() + x);
                    blkLoc.setZ(l.getZ() + z);
                    Block blk = blkLoc.getBlock();
                    if (blk.getType() == Material.CHEST && l.getBlockY() + y > 63) {
                        return blkLoc;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Joins from startIndex onward. ["a","b","c"] with ";" and 1 gives "b;c". An empty array gives
     * "". A non-empty array needs startIndex below its length.
     */
    public static String JoinString(String[] array, String delim, int startIndex) {
        StringBuilder output = new StringBuilder("");
        if (array.length > 0) {
            output.append(array[startIndex]);
        } else {
            return output.toString();
        }
        for (int i = startIndex + 1; i < array.length; i++) {
            output.append(delim);
            output.append(array[i]);
        }
        return output.toString();
    }

    /**
     * Timers are created only when needed, so each may still be null.
     */
    public void stopTimers() {
        if (buildTimer != null) {
            buildTimer.cancel();
        }
        if (captureTimer != null) {
            captureTimer.cancel();
        }
        if (continuousTimer != null) {
            continuousTimer.cancel();
        }
    }

    void SaveBackup(String name, World w, int chunkDistance, CommandSender sender) {
        Location offset = new Location(w, 0, 0, 0);
        // A player's position is used as the origin. From the console it is 0,0,0 in w.
        if (sender instanceof Player) {
            offset = ((Player) sender).getLocation();
        }
        BackupThread bt = new BackupThread(new Object[]{name, w, chunkDistance, offset}, false, this, sender);
        // run() is invoked directly, so the work finishes on the calling thread before this method
        // returns.
        bt.run();
    }

    void RestoreBackup(File f, World w, CommandSender sender) {
        BackupThread bt = new BackupThread(new Object[]{f, w}, true, this, sender);
        bt.run();
    }

    /**
     * Backups are keyed by the name stored inside each file, so two files with the same name leave
     * only the later one listed.
     */
    void LoadBackups() {
        if (!getDataFolder().exists() || !worldBackups.exists()) {
            return;
        }
        File[] files = worldBackups.listFiles();
        for (int i = 0; i < files.length; i++) {
            String name = getBackupName(files[i]);
            Backups.put(name, files[i]);
            System.out.println("CTR> Loaded world backup - " + name);
        }
    }

    /**
     * A backup is a gzip file whose first byte is the name length (0 to 255). If the next byte is
     * 1 it is a version marker and the whole name follows; any other value is already the first
     * name byte of the older layout, so only length - 1 more bytes are read.
     */
    String getBackupName(File f) {
        try {
            final FileInputStream fis = new FileInputStream(f);
            final GZIPInputStream input = new GZIPInputStream(fis);
            int stringLength = input.read();
            byte[] nameByte = new byte[stringLength];
            int vs = input.read();
            if (vs == 1) {
                System.out.println("Version: " + vs);
                input.read(nameByte);
            } else {
                nameByte[0] = (byte) vs;
                input.read(nameByte, 1, stringLength - 1);
                System.out.println("Old backup version found!");
            }
            String name = GetString(nameByte);
            input.close();
            fis.close();
            return name;
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the backup is still listed, under the empty name.
            return "";
        }
    }

    /**
     * Each byte becomes one char with no charset decoding.
     */
    String GetString(byte[] data) {
        char[] chars = new char[data.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) data[i];
        }
        return String.valueOf(chars);
    }

    /**
     * Each file holds one record of exactly 41 ';' fields. Field 0 is the key and the other 40 are
     * rejoined and stored as one string. Files with any other count are skipped.
     */
    void LoadInventories() {
        if (!getDataFolder().exists() || !playerInvents.exists()) {
            return;
        }
        File[] files = playerInvents.listFiles();
        for (int i = 0; i < files.length; i++) {
            String fileString = GetStringFromFile(files[i]);
            String[] parts = fileString.split(";");
            if (parts.length != 41) {
                System.out.println("CTR> Inventory file not in correct format! (" + files[i].getName() + ")");
                continue;
            }
            System.out.println("CTR> Loaded inventory: " + parts[0]);
            Inventories.put(parts[0], JoinString(parts, ";", 1));
        }
    }

    /**
     * The data file is comma separated: world name, then three fields per location. Green spawn
     * starts at 1, gold spawn at 4, green chest at 7, gold chest at 10, wall corners at 13 and 16,
     * jukebox at 19 and join location at 22, so all of them need 25 fields.
     */
    void LoadGameWorldData() {
        String s = GetStringFromFile(gameWorldData);
        String[] parts = s.split(",");
        World w = null;
        Location gn = null, gd = null, gnChest = null, gdChest = null;
        if (parts.length > 0) {
            String worldName = parts[0];
            w = getServer().getWorld(worldName);
            if (w == null && parts[0] != null) {
                System.out.println("CTR> Loading world...");
                try {
                    WorldCreator creator = WorldCreator.name(worldName);
                    w = creator.environment(World.Environment.NORMAL).createWorld();
                } catch (Exception ex) {
                    System.out.println("Couldn't load world: " + ex.getMessage());
                }
            }
            // Each location is read only when every earlier one is present, so a file cut short
            // keeps a valid prefix.
            if (parts.length >= 4) {
                gn = LocFromString(parts, 1, w);
                if (parts.length >= 7) {
                    gd = LocFromString(parts, 4, w);
                    if (parts.length >= 10) {
                        gnChest = LocFromString(parts, 7, w);
                        if (parts.length >= 13) {
                            gdChest = LocFromString(parts, 10, w);
                            if (parts.length >= 19) {
                                // Walls count as set only when both corners are present, which
                                // needs at least 19 fields.
                                walls = true;
                                WallL1 = LocFromString(parts, 13, w);
                                WallL2 = LocFromString(parts, 16, w);
                                if (WallL1 == null) {
                                    System.out.println("W1Null");
                                }
                                if (WallL2 == null) {
                                    System.out.println("W1Null");
                                }
                                if (parts.length >= 22) {
                                    jukeboxLocation = LocFromString(parts, 19, w);
                                    if (parts.length >= 25) {
                                        joinLocation = LocFromString(parts, 22, w);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            System.out.println("CTR> Game world loaded!");
        }
        // Spawns, chests and world are overwritten, with null when missing, but walls, jukebox and
        // join location keep their old values when absent.
        greenSpawn = gn;
        yellowSpawn = gd;
        greenChestLoc = gnChest;
        goldChestLoc = gdChest;
        gameWorld = w;
    }
}
