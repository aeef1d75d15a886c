package com.elbenix.Mirosta.CaptureTheRecord;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin that runs a two-team game (gold and green) with commands for listing teams, world
 * backups, bedrock walls, a jukebox, voting and a join location. Selections and votes are keyed by
 * player name.
 */
public class CaptureTheRecord extends JavaPlugin {

    private HashMap<String, Player> goldTeam;
    private HashMap<String, Player> greenTeam;
    /**
     * Backup name to backup file. Entries are removed only after the file has been deleted.
     */
    private HashMap<String, File> Backups;
    /**
     * Player name to that player's second selected point.
     */
    private HashMap<String, Location> selectedBlocks;
    /**
     * Player name to that player's first selected point.
     */
    private HashMap<String, Location> LeftSelectedBlocks;
    private Location greenSpawn;
    private Location yellowSpawn; //actually gold but is referred to elsewhere as yellow
    private Location joinLocation;
    private World gameWorld;
    /**
     * Set only together with WallL1 and WallL2 in /bedrockwall.
     */
    Boolean walls = false; //if walls are up
    Location WallL1 = null; //first wall location
    Location WallL2 = null; //second wall location
    private Location jukeboxLocation;
    private Boolean singleJukebox = false; //if we are in single jukebox mode
    //voting stuff
    private Boolean voteInProgress = false;
    /**
     * Player name to vote, where true means yes. It is cleared when a vote is cancelled.
     */
    private HashMap<String, Boolean> votes;
    Timer continuousTimer;

    /**
     * Splits one page of 8 names between the two teams. Each team gets 4, but if the other team
     * has fewer than 4 this team takes the spare places, and the result is never more than the
     * team's size. For example, size 10 with otherSize 2 gives 6, and size 3 with otherSize 10
     * gives 3. Passing otherSize 0 gives one team the whole page, up to 8.
     */
    int CalculateTeamNo(int size, int otherSize) {
        //calculate no to show on a page
        int teamNo = 4;
        if (otherSize < 4) {
            teamNo = 8 - otherSize;
        }
        if (size < teamNo) {
            teamNo = size;
        }
        return teamNo;
    }

    void cmd_teamList() {
        getCommand("teamlist").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                int goldNo;
                int greenNo;
                goldNo = CalculateTeamNo(goldTeam.size(), greenTeam.size());
                greenNo = CalculateTeamNo(greenTeam.size(), goldTeam.size());
                int gdOffset = 0;
                int gnOffset = 0;
                int pageNo = -1; //invalid page no
                Boolean green = true;
                Boolean gold = true;
                Boolean usePageNo = false;
                Object[] gdPlayers = null;
                Object[] gnPlayers = null;
                // These arrays follow HashMap iteration order, so the names on a given page can
                // move when a team changes between calls.
                gdPlayers = goldTeam.values().toArray();
                gnPlayers = greenTeam.values().toArray();
                // Console senders skip the permission check.
                if (!(sender instanceof Player) || !FailedPermissions("ctr.teams.list", sender, false)) {
                    //now check user input, is it valid, what can it do etc?
                    if (args.length == 1) {
                        //either gold /greeN or a page no
                        if (args[0].equalsIgnoreCase("green")) {
                            //player wants to see green team
                            greenNo = CalculateTeamNo(greenTeam.size(), 0);
                            gold = false;
                        } else if (args[0].equalsIgnoreCase("gold")) {
                            //player wants to see gold team
                            goldNo = CalculateTeamNo(goldTeam.size(), 0);
                            green = false;
                        } else {
                            //can only be a page no then...
                            pageNo = -1;
                            try {
                                // A parse failure leaves pageNo at -1, so the check below rejects
                                // it. Page 0 is accepted.
                                pageNo = Integer.parseInt(args[0]);
                                usePageNo = true;
                            } catch (Exception e) {
                                //not an integer
                            }
                            // A page number with no team name, or no arguments at all, shows both
                            // teams.
                            if (pageNo < 0) {
                                sender.sendMessage(ChatColor.DARK_RED + "Expecting green, gold or "
                                        + "a page no which is a positive integer!");
                                return true;
                            }
                        }
                    } else if (args.length == 2) {
                        //<pageNo> gold/green
                        if (args[1].equalsIgnoreCase("green")) {
                            greenNo = CalculateTeamNo(greenTeam.size(), 0);
                            gold = false;
                        } else if (args[1].equalsIgnoreCase("gold")) {
                            goldNo = CalculateTeamNo(goldTeam.size(), 0);
                            green = false;
                        } else {
                            sender.sendMessage(ChatColor.DARK_RED + "Expecting a team colour which is green or gold!");
                            return true;
                        }
                        // In the two-argument form the page number comes first and the team
                        // second, for example "1 gold".
                        pageNo = -1;
                        try {
                            pageNo = Integer.parseInt(args[0]);
                            usePageNo = true;

                        } catch (Exception e) {
                        }
                        if (pageNo < 0) {
                            sender.sendMessage(ChatColor.DARK_RED + "Expecting a page no which is a positive integer!");
                            return true;
                        }
                    } else if (args.length > 2) {
                        //can't be anything else
                        return false;
                    }
                    //we might know now what page no we want
                    if (usePageNo) {
                        //ok lets do it!
                        int goldLen = goldTeam.size();
                        int greenLen = greenTeam.size();

                        //Now we could have to cater for the case we only have one team coming out
                        if (!gold) {
                            goldLen = 0;
                        }
                        if (!green) {
                            greenLen = 0;
                        }
                        // Pages are zero-based and hold 8 names in all, so page p needs more than
                        // p*8 names. For example, 10 names allow pages 0 and 1, and page 2 fails
                        // here because 10 < 16.
                        if ((greenLen + goldLen) < (pageNo * 8)) {
                            sender.sendMessage(ChatColor.DARK_RED + "That page can't be found!");
                            return true;
                        }
                        // Walks forward one page at a time, taking off what each earlier page
                        // showed and working out the next page's share with CalculateTeamNo. The
                        // green count is worked out after gold's remaining count has already been
                        // reduced.
                        for (int i = 0; i < pageNo; i++) {
                            //are there still teams to iterate through?
                            if (goldLen > 0 || greenLen > 0) {
                                if (goldLen > 0) {
                                    goldLen -= goldNo;
                                    goldNo = CalculateTeamNo(goldLen, greenLen);
                                } else {
                                    goldNo = 0;
                                    goldLen = 0;
                                }
                                if (greenLen > 0) {
                                    greenLen -= greenNo;
                                    greenNo = CalculateTeamNo(greenLen, goldLen);
                                } else {
                                    greenNo = 0;
                                    greenLen = 0;
                                }
                            } else {
                                //no teams
                                break;
                            }
                        }
                        //we should have reached our page!
                        if (goldLen == 0 && greenLen == 0 && pageNo > 0) {
                            //we have nothing
                            sender.sendMessage(ChatColor.DARK_RED + "That page can't be found!");
                            return true;
                        }
                        //set offsets
                        gnOffset =  (greenTeam.size() - greenLen);
                        gdOffset = (goldTeam.size() - goldLen);
                    }
                } else {
                    //need permissions
                    sendDefaultPermissionError(sender);
                    return true;
                }
                OutputTeamList(sender,gnPlayers,green,gnOffset,greenNo,gdPlayers
                        ,gold,gdOffset,goldNo);
                return true;
            }
        });
    }

    void cmd_worldBackup() {
        getCommand("worldbackup").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                //worldbackup <chunkDistance> <backupName>
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.world.backup", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                if (args.length != 2) {
                    return false;
                }
                if (gameWorld == null) {
                    sender.sendMessage(ChatColor.DARK_RED + "No game world set!");
                    return true;
                }
                // Starts at -1 so that a parse failure falls into the error branch below.
                int chunkDistance = -1;
                try {
                    chunkDistance = Integer.parseInt(args[0]);
                } catch (Exception e) {
                    //do nothing
                }
                // A missing or non-integer value leaves -1, so only 1 to 6 gets through.
                if (!(chunkDistance < 1 || chunkDistance > 6)) {
                    // The name must be 1 to 255 characters long.
                    if (args[1].length() == 0 || args[1].length() > 255) {
                        sender.sendMessage(ChatColor.DARK_RED + "backupName must be 1 to 255 characters");
                        return true;
                    }
                    //okay, we got there. Lets do a backup!
                    getServer().broadcastMessage(ChatColor.GREEN + "Server lag imminent, saving a world backup");
                    sender.sendMessage(ChatColor.GRAY + "Saving...");
                    SaveBackup(args[1], gameWorld, chunkDistance, sender);
                    return true;
                } else {
                    sender.sendMessage(ChatColor.DARK_RED + "chunkDistance must be an integer greater than 0 and less than 7");
                }
                return true;
            }
        });
    }

    void cmd_listBackups() {
        getCommand("listbackups").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.world.listbackups", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                if (args.length > 0) {
                    return false;
                }
                //do the command
                Object[] names = Backups.keySet().toArray();
                if (names.length != 0) {
                    sender.sendMessage(ChatColor.GRAY + "Backups:");
                    for (int i = 0; i < names.length; i++) {
                        sender.sendMessage(ChatColor.GRAY + (String) names[i]);
                    }
                    return true;
                } else {
                    sender.sendMessage(ChatColor.GRAY + "No backups found!");
                    return true;
                }
            }
        });
    }

    void cmd_worldRestore() {
        getCommand("worldrestore").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.world.restore", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                if (args.length != 1) {
                    return false;
                } else {
                    // Checks that the backup exists before checking the game world, so an unknown
                    // name is reported even when no world is set.
                    if (!Backups.containsKey(args[0])) {
                        sender.sendMessage(ChatColor.DARK_RED + "Couldn't find that backup!");
                        return true;
                    }
                    if (gameWorld == null) {
                        sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                        return true;
                    }
                    //right okay, lets do this thing
                    sender.sendMessage(ChatColor.GRAY + "Restoring...");
                    RestoreBackup(Backups.get(args[0]), gameWorld, sender);
                    return true;
                }
            }
        });
    }

    void cmd_removeBackup() {
        getCommand("removebackup").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.world.removebackup", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                if (args.length != 1) {
                    return false;
                }
                if (!Backups.containsKey(args[0])) {
                    sender.sendMessage(ChatColor.DARK_RED + "Couldn't find that backup!");
                    return true;
                }
                //right now lets do it
                if (!Backups.get(args[0]).delete()) {
                    sender.sendMessage(ChatColor.DARK_RED + "Couldn't remove the backup!");
                } else {
                    Backups.remove(args[0]);
                    sender.sendMessage(ChatColor.GRAY + "Backup removed");
                }
                return true;
            }
        });
    }

    void cmd_bedrockWall() {
        getCommand("bedrockwall").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                // Only players are allowed because the two points are looked up by the sender's
                // player name.
                if (isPlayer) {
                    if (!FailedPermissions("ctr.world.bedrockwall", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        if (gameWorld == null) {
                            sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                            return true;
                        } else if (!LeftSelectedBlocks.containsKey(name)) {
                            //first point is not specified
                            sender.sendMessage(ChatColor.DARK_RED + "First point not set!");
                            return true;
                        } else if (!selectedBlocks.containsKey(name)) {
                            //second point not
                            sender.sendMessage(ChatColor.DARK_RED + "Second point not set!");
                            return true;
                        } else {
                            //build the wall between the two selected points
                            Location b1 = LeftSelectedBlocks.get(name);
                            Location b2 = selectedBlocks.get(name);
                            // The points are stored so /resetbedrockwall can rebuild the same wall
                            // later.
                            walls = true;
                            WallL1 = b1;
                            WallL2 = b2;
                            SetWalls(b1, b2, Material.BEDROCK, true,
                                    false);
                            // The first argument is true for the yellow (gold) spawn and false for
                            // green. Each spawn is skipped while it is unset.
                            if (yellowSpawn != null) {
                                CalculateWallRectangle(true, yellowSpawn);
                            }
                            if (greenSpawn != null) {
                                CalculateWallRectangle(false, greenSpawn);
                            }
                            sender.sendMessage(ChatColor.BLUE + "Wall set!");
                            return true;
                        }
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }

    void cmd_resetBedrockWall() {
        getCommand("resetbedrockwall").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;

                if (isPlayer && FailedPermissions("ctr.world.bedrockwall", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                // At most one argument is allowed, the optional blockEdit flag.
                if (args.length > 1) {
                    return false;
                }
                if (gameWorld == null) {
                    sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                    return true;
                } else if (!walls || WallL1 == null || WallL2 == null) {
                    sender.sendMessage(ChatColor.DARK_RED + "Walls haven't yet been set!");
                    return true;
                } else {
                    //rebuild the wall from the stored points
                    Location b1 = WallL1;
                    Location b2 = WallL2;
                    Boolean blockEdit = false;
                    // Only the word "true", in any case, turns blockEdit on. Any other single
                    // argument leaves it false. /bedrockwall always passes true.
                    if (args.length == 1 && args[0].equalsIgnoreCase("true")) {
                        blockEdit = true;
                    }

                    SetWalls(b1, b2, Material.BEDROCK, blockEdit,
                            false);
                    if (yellowSpawn != null) {
                        CalculateWallRectangle(true, yellowSpawn);
                    }
                    if (greenSpawn != null) {
                        CalculateWallRectangle(false, greenSpawn);
                    }
                    sender.sendMessage(ChatColor.BLUE + "Wall set!");

                    return true;
                }
            }
        });
    }

    void cmd_setJukebox() {
        getCommand("setjukebox").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer) {
                    if (!FailedPermissions("ctr.teams.jukebox", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        // This command works only in single jukebox mode.
                        if (!singleJukebox) {
                            sender.sendMessage(ChatColor.DARK_RED + "Single jukebox mode not enabled, check config.yml!");
                            return true;
                        } else if (gameWorld == null) {
                            sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                            return true;

                        } else if (!selectedBlocks.containsKey(name)) {
                            sender.sendMessage(ChatColor.DARK_RED + "Nothing selected!");
                            return true;
                        } else {
                            //get selected block
                            Location l = selectedBlocks.get(name);
                            Block blk = l.getBlock();
                            //is it a jukebox?
                            if (blk.getType() != Material.JUKEBOX) {
                                sender.sendMessage(ChatColor.DARK_RED + "Block must be a jukebox!");
                                return true;
                            }
                            jukeboxLocation = l;
                            sender.sendMessage(ChatColor.BLUE + "Jukebox set!");
                            return true;
                        }
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }

    void cmd_ctrAccept() {
        getCommand("ctraccept").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer) {
                    if (!FailedPermissions("ctr.voting.vote", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        if (!voteInProgress) {
                            sender.sendMessage(ChatColor.DARK_RED + "No vote in progress!");
                            return true;
                        } //voting has started we are happy
                        // put replaces any earlier vote from the same name, so a player can change
                        // their vote and still counts only once.
                        votes.put(name, true);
                        sender.sendMessage(ChatColor.DARK_BLUE + "You voted: " + ChatColor.DARK_GREEN + "Yes");
                        // CheckVoting is called after a yes vote. The reject path below does not
                        // call it.
                        CheckVoting();
                        return true;
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }

    void cmd_ctrReject() {
        getCommand("ctrreject").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer) {
                    if (!FailedPermissions("ctr.voting.vote", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        if (!voteInProgress) {
                            sender.sendMessage(ChatColor.DARK_RED + "No vote in progress!");
                            return true;
                        } //voting has started we are happy
                        votes.put(name, false);
                        sender.sendMessage(ChatColor.DARK_BLUE + "You voted: " + ChatColor.DARK_RED + "No");
                        return true;
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }

    void cmd_ctrCancel() {
        getCommand("ctrcancel").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (!isPlayer || !FailedPermissions("ctr.voting.cancel", sender, true)) {
                    if (args.length > 0) {
                        return false;
                    }
                    if (!voteInProgress) {
                        sender.sendMessage(ChatColor.DARK_RED + "No vote in progress!");
                        return true;
                    } //voting has started we are happy
                    // The flag is cleared first so that accept and reject stop taking votes once
                    // the cancel has run.
                    voteInProgress = false;
                    // A cancelled java.util.Timer takes no new tasks. A later /ctrrequest calls
                    // setContinuousTimer again before voting resumes.
                    continuousTimer.cancel(); //stop check timer
                    votes.clear();
                    getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voting Cancelled!");
                    return true;
                } else {
                    sendDefaultPermissionError(sender);
                    return true;
                }
            }
        });
    }

    void cmd_ctrRequest() {
        getCommand("ctrrequest").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (!isPlayer || !FailedPermissions("ctr.voting.request", sender, true)) {
                    if (args.length > 0) {
                        return false;
                    }
                    if (voteInProgress) {
                        sender.sendMessage(ChatColor.DARK_RED + "Vote already in progress!");
                        return true;
                    }
                    //check whether a game can be started
                    if (ValidateStart(sender)) {
                        return true;
                    }

                    //voting hasn't started yet let's start it
                    voteInProgress = true;

                    setContinuousTimer();
                    getServer().broadcastMessage(ChatColor.DARK_GREEN +
                            "CTR Voting has started, use /ctraccept or /ctrreject!");
                    return true;
                } else {
                    sendDefaultPermissionError(sender);
                    return true;
                }
            }
        });
    }

    void cmd_setJoinLocation() {
        getCommand("setjoinlocation").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer) {
                    if (!FailedPermissions("ctr.config.joinlocation", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        if (gameWorld == null) {
                            sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                            return true;

                        } else if (!selectedBlocks.containsKey(name)) {
                            sender.sendMessage(ChatColor.DARK_RED + "Nothing selected!");
                            return true;
                        } else {
                            //get selected block
                            Location l = selectedBlocks.get(name);
                            // The same Location object from selectedBlocks is stored here. No copy
                            // is made in this method.
                            joinLocation = l; //set it
                            sender.sendMessage(ChatColor.DARK_BLUE + "Join location set!");
                            return true;
                        }
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }
}
