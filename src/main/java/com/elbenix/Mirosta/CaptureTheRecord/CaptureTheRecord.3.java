package com.elbenix.Mirosta.CaptureTheRecord;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class CaptureTheRecord extends JavaPlugin {

	// Maps
	private HashMap<String, Location>			netherUsers = null;
	/**
	 * Teams are keyed by player name. These maps start null and must be created before any team
	 * command runs, because /leaveteam and /banter read them without a null check.
	 */
	private HashMap<String, Player>				goldTeam = null;
	private HashMap<String, Player>				greenTeam = null;
	/**
	 * These are per-player selections keyed by player name. /goldspawn takes the sender's entry as
	 * the spawn location.
	 */
	private HashMap<String, Location>			selectedBlocks = null;
	// Singular objects
	private Location							greenSpawn = null;
	private Location							yellowSpawn = null;
	private Location							goldChestLoc = null;
	private World								gameWorld = null;

	// Global Settings
	private int spawnBuildDistance		= 20;
	/**
	 * This is computed once, when the field is initialised: 20 × 20 = 400. Changing
	 * spawnBuildDistance afterwards does not update it.
	 */
	private int spawnBuildDistanceSquared = spawnBuildDistance * spawnBuildDistance;
	private int maxDistance			= 320;
	/**
	 * This is off by default, so setting the game world does not build the bedrock wall.
	 */
	private Boolean enforceMaxDist	= false;

	/**
	 * The teleport and spawn commands call this listener, so it must be assigned before they run.
	 */
	CTRPlayerListener		playerListener;

	private Boolean voteInProgress = false;
	/**
	 * These are votes keyed by player name. Leaving a team during a vote records a true vote for
	 * that player.
	 */
	private HashMap<String, Boolean> votes;


	void EnforceMaxDist(World gameWorld) {
		// This builds a bedrock wall at ±2 × maxDistance, which is ±640 with the default. Each
		// side runs from -640 to 639 and covers heights 0 to 127. That is 1280 × 128 × 4 = 655,360
		// block changes in a single call.
		for(int i = -maxDistance * 2; i < maxDistance * 2; i++) {
			for(int y = 0; y < 128; y++) {
				int x = i; int z = maxDistance * 2;
				gameWorld.getBlockAt(x, y, z).setType(Material.BEDROCK);
				x = i; z = -maxDistance * 2;
				gameWorld.getBlockAt(x, y, z).setType(Material.BEDROCK);
				x = -maxDistance * 2; z = i;
				gameWorld.getBlockAt(x, y, z).setType(Material.BEDROCK);
				x = maxDistance * 2; z = i;
				gameWorld.getBlockAt(x, y, z).setType(Material.BEDROCK);
			}
		}
	}

		/**
		 * Console senders skip the permission check. Exactly one world name is required. PVP is
		 * switched off on the chosen world.
		 */
		void cmd_setGameWorld() {
		getCommand("setgameworld").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command
				//Check permissions
				if (sender instanceof Player && FailedPermissions("ctr.world.set", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if (args.length != 1) { return false; }; //Incorrect number of arguments supplied

				World tempWrld = getServer().getWorld(args[0]);

				//Set the game world
				if (tempWrld != null) {

					gameWorld = tempWrld;
					gameWorld.setPVP(false);

					if (enforceMaxDist) { EnforceMaxDist(gameWorld); }
					sender.sendMessage(ChatColor.DARK_BLUE + "Game world set!");
				} else {
					sender.sendMessage(ChatColor.DARK_RED + "World doesn't exist!");
				}
				return true;
			}
		});
	}

	/**
	 * Game type is set with "ctr" or "dtr". Console senders skip the permission check.
	 */
	void cmd_setGameType() {
		getCommand("setgametype").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command
				//Check permissions
				if (sender instanceof Player && FailedPermissions("ctr.game.type", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if (args.length != 1) { return false; }; //Incorrect number of arguments supplied
				// null means the argument matched neither "dtr" nor "ctr", compared without regard
				// to case.
				Boolean DTR = null;
				if (args[0].equalsIgnoreCase("dtr")) { DTR = true; }
				if (args[0].equalsIgnoreCase("ctr")) { DTR = false; }

				if (DTR == null) {
					sender.sendMessage(ChatColor.DARK_RED + "Expecting CTR or DTR!");
					return true;
				}

				// DTR cannot be null here because the null case returned above, so unboxing it is
				// safe. DTR is refused while wall protection is off.
				if (DTR && !isWalls()) {
					sender.sendMessage(ChatColor.DARK_RED + "Wall protection must be on for DTR!");
					return true;
				}

				setGameType(DTR);
				sender.sendMessage(ChatColor.BLUE + "Game type set!");

				return true;
			}
		});
	}

	void cmd_teleGameWorld() {
		getCommand("telegameworld").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.tele.gameworld", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				// Console senders must name exactly one player. Two or more arguments from anyone
				// return false so the usage is shown. A player may give no name (meaning
				// themselves) or one name.
				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					// Acting on another player needs the separate "other" permission on top of the
					// base one.
					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.tele.gameworld", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}

					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						if(gameWorld != null) {
							sender.sendMessage(ChatColor.DARK_BLUE + "Teleporting...");
							if (plyr.getWorld().getName() != gameWorld.getName()) {
								// The inventory is saved before it is cleared, because clearing
								// first would lose the items. The player then enters the game
								// world empty-handed.
								SaveInventory(plyr);
								plyr.getInventory().clear();
								// An array of four null stacks empties every armour slot.
								plyr.getInventory().setArmorContents(new ItemStack[4]);
							}

							//Teleport the player
							Location gwSpawn = playerListener.GetRespawnBlock(gameWorld.getSpawnLocation());
							plyr.teleport(gwSpawn);
						} else {
							sender.sendMessage(ChatColor.DARK_RED + "No game world set yet! Please use /setgameworld or /addgameworld");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}


	void cmd_teleHomeWorld() {
		getCommand("telehomeworld").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.tele.homeworld", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.tele.homeworld", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}

					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						// The inventory is restored before the teleport. The destination is the
						// spawn of the server's first world.
						LoadInventory(plyr, true);
						sender.sendMessage(ChatColor.DARK_BLUE + "Teleporting...");
						plyr.teleport(getServer().getWorlds().get(0).getSpawnLocation());
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}

	/* Join team commands */
	void cmd_joingreen() {
		// Both join commands use the same permission nodes, ctr.teams.joincustom and
		// ctr.other.teams.joincustom.
		this.getCommand("joingreen").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.teams.joincustom", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.teams.joincustom", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}

					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						AddToGreen(plyr, isPlayer, sender);
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}

	void cmd_joingold() {
		this.getCommand("joingold").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.teams.joincustom", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.teams.joincustom", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}
					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						AddToGold(plyr, isPlayer, sender);

					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}

	void cmd_leaveTeam() {
		this.getCommand("leaveteam").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.teams.leave", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.teams.leave", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}

					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						Boolean fnd = false;
						Boolean gold = false;
						// A player is checked against both teams and removed from every team they
						// are in. If they were in both, the broadcast names the Gold team.
						if (goldTeam.containsKey(playerName)) {
							goldTeam.remove(playerName);
							fnd = true;
							gold = true;
						}

						if (greenTeam.containsKey(playerName)) {
							greenTeam.remove(playerName);
							fnd = true;
						}

						if(fnd) {
							plyr.setDisplayName(plyr.getName());
							plyr.setCompassTarget(plyr.getWorld().getSpawnLocation());

							//Is the player in the game world or the nether?
							if (gameWorld != null) {
								if(plyr.getWorld().getName() == gameWorld.getName() || netherUsers.containsKey(plyr.getName())) {
									// The nether entry is dropped before the inventory is restored
									// and the player is sent to the first world's spawn. Players
									// outside the game world and the nether keep their current
									// inventory and position.
									netherUsers.remove(plyr.getName());
									LoadInventory(plyr, true);
									plyr.teleport(getServer().getWorlds().get(0).getSpawnLocation());
								}
							}

							// A removal issued from the console, or by one player on another, is
							// announced as forced. Only leaving yourself is announced as
							// deserting.
							if (isPlayer == false) {
								if(gold) {
									getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GOLD + "Gold team");

								} else {
									getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GREEN + "Green team");
								}
							} else {
								if (playerName.equals(((Player) sender).getName())) {
									if(gold) {
										getServer().broadcastMessage(ChatColor.GRAY + playerName + " deserted the " + ChatColor.GOLD + "Gold team");

									} else {
										getServer().broadcastMessage(ChatColor.GRAY + playerName + " deserted the " + ChatColor.GREEN + "Green team");
									}
								} else {
									if(gold) {
										getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GOLD + "Gold team");

									} else {
										getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GREEN + "Green team");
									}
								}
							}

							// Leaving during a vote counts as a true vote. The vote is then
							// checked again at once, since the player count has changed.
							if(voteInProgress) {
								votes.put(plyr.getName(), true);
								CheckVoting();
							}
						} else {
							sender.sendMessage(ChatColor.DARK_RED + "That player isn't in the game!");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}


	void cmd_banter() {
		this.getCommand("banter").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.chat.banter", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				// Only players with at least one word get broadcast, and the green team is checked
				// first. With no words the command returns false for usage. A console sender with
				// words gets the error below.
				if (isPlayer && args.length > 0) {

					String name = ((Player) sender).getName();
					if(greenTeam.containsKey(name)) {
						getServer().broadcastMessage(ChatColor.GRAY +
								"<" +
								ChatColor.GREEN + "[Green] " + name +
								ChatColor.GRAY + " -> Everyone> " +
								ChatColor.LIGHT_PURPLE + JoinString(args, " ", 0));

					} else if(goldTeam.containsKey(name)) {
						getServer().broadcastMessage(ChatColor.GRAY +
								"<" +
								ChatColor.GOLD + "[Gold] " + name +
								ChatColor.GRAY + " -> Everyone> " +
								ChatColor.LIGHT_PURPLE + JoinString(args, " ", 0));
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Your not in a team, speak normally...");
					}


				} else {
					if (args.length < 1) { return false; }; //Incorrect number of arguments supplied
					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players! Use say for console broadcast");
				}
				return true;
			}
		});
	}

	/*Gold Team Spawn*/
	void cmd_goldspawn() {
		this.getCommand("goldspawn").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command


				//Incorrect number of arguments supplied
				if ((args.length > 0)) {
					return false;
				}

				// The game world is checked before the sender type, so console senders also see
				// this message while no world is set.
				if (gameWorld == null) {
					sender.sendMessage(ChatColor.DARK_RED + "Game world not set yet!");
					return true;
				}

				Boolean isPlayer;
				isPlayer = (sender instanceof Player);
				if (isPlayer) {
					if(FailedPermissions("ctr.teams.setspawn", sender, true)) {
						sendDefaultPermissionError(sender);
						return true;
					}

					String name = ((Player) sender).getName();
					if(!selectedBlocks.containsKey(name)) {
						sender.sendMessage(ChatColor.DARK_RED + "Please make a selection by right clicking with an iron bar first!");
						return true;
					}

					Location l = selectedBlocks.get(name);
					if (gameWorld.getName() != l.getWorld().getName()) {
						sender.sendMessage(ChatColor.DARK_RED + "Spawn not in game world!");
						return true;
					}

					if (greenSpawn != null) {
						// The 2D distance squared must be at least 4 × 400 = 1600, which means the
						// spawns must be at least 40 blocks apart. That keeps the two 20-block
						// build areas from overlapping. The check only runs once a green spawn
						// exists.
						if (playerListener.TwoDDistanceSquared(l, greenSpawn) < 4 * spawnBuildDistanceSquared) {
							sender.sendMessage(ChatColor.DARK_RED + "Cannot have overlapping spawn build areas!");
							sender.sendMessage(ChatColor.DARK_RED + "The spawns must be " + (2 * spawnBuildDistance)
									+ " blocks from each other!");
							return true;
						}
					}

					Boolean chestLocFnd = false;
					Location chestLoc = null;

					// Make sure there isn't already a chest
					chestLoc = FindChest(l, true);

					if (chestLoc == null) {
						//Scan the build area for a space for the chest
						for (int y = 0; y < 4 && !chestLocFnd; y++) {
							for (int x = -2; x < 3 && !chestLocFnd; x++) {
								for (int z = -2; z < 3 && !chestLocFnd; z++) {

									Location blkLoc = l.clone();
									blkLoc.setY(l.getY() + y);
									blkLoc.setX(l.getX() + x);
									blkLoc.setZ(l.getZ() + z);

									Location blkLocA = blkLoc.clone();
									blkLocA.setY(blkLocA.getY() + 1);

									Block blk = blkLoc.getBlock();
									Block blkAbove = blkLocA.getBlock();

									// The block above must also be air, so the chest never goes
									// into a one-block gap.
									if (blk.getType() == Material.AIR &&
											blkAbove.getType() == Material.AIR &&
											(l.getBlockY() + y) > 63) {
										chestLoc = blkLoc;
										chestLocFnd = true;

										// Put the chest there
										blk.setType(Material.CHEST);
									}
								}
							}
						}
					} else {
						chestLocFnd = true;
					}

					// Did we find a place to put the chest?
					if (chestLocFnd) {
						//Chest added
						goldChestLoc = chestLoc;

						// Set the spawn
						yellowSpawn = l;
						sender.sendMessage(ChatColor.DARK_BLUE + "Gold spawn set!");


					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Couldn't find anywhere to put team chest!");
						sender.sendMessage(ChatColor.GRAY + "Hint: Chest musts be above sea level.");
					}



				} else {
					sender.sendMessage(ChatColor.DARK_RED + "Only players can use this command");
				}
				return true;
			}
		});
	}

}
