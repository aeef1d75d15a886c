package com.elbenix.Mirosta.CaptureTheRecord;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CaptureTheRecord extends JavaPlugin {

	private HashMap<String, Player> goldTeam;
	private HashMap<String, Player> greenTeam;

	private HashMap<String, Location> selectedBlocks;

	private Location greenSpawn;
	private Location yellowSpawn;

	private Location greenChestLoc;
	
	private World gameWorld;


	private int spawnBuildDistance = 20;
	/**
	 * Derived from spawnBuildDistance at construction (20 -> 400). Anything that changes the
	 * distance must recompute this too, as the spawnbuilddistance command does.
	 */
	private int spawnBuildDistanceSquared = spawnBuildDistance*spawnBuildDistance;
		
	/**
	 * Only read by the green spawn command, and there it has no effect yet.
	 */
	Boolean walls = false;


	// Stores reference to player listener
	CTRPlayerListener playerListener;


	// Game times	
	private Boolean BuildStage = false;
	/**
	 * Build and capture lengths start equal to their remaining-time counters, and the minute
	 * commands keep them in step.
	 */
	private int BuildMinutes = 120;
	private int captureMinutes = 60;
	private int BuildTimeLeft = 120;
	private int captureTimeLeft = 60;

	// **** User commands ****

	void cmd_greenspawn ()
	{
		this.getCommand("greenspawn").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				// Validate input
				if (args.length > 0) {
					// Need no args
					return false;
				}
				// The world check runs before the player check, so a console sender is told the
				// game world is missing before being told it can't use the command.
				if (gameWorld == null) {
					sender.sendMessage(ChatColor.DARK_RED +
							"Game world not set yet!");
					return true;
				}


				Boolean isPlayer = (sender instanceof Player);
				if (isPlayer) {

					if (FailedPermissions("ctr.teams.setspawn", sender, true)) {
						sendDefaultPermissionError(sender);
						return true;
					}

					String name = ((Player) sender).getName();
					if( selectedBlocks.containsKey(name) ) {

						Location l = selectedBlocks.get(name);

						if (gameWorld.getName() != l.getWorld().getName()) {
							sender.sendMessage(ChatColor.DARK_RED + "Spawn" +
									" not in game world!");
							return true;
						}

						// Check the spawns wont overlap
						if (yellowSpawn != null && playerListener.TwoDDistanceSquared(l, yellowSpawn) < 4*spawnBuildDistanceSquared) {

							sender.sendMessage(ChatColor.DARK_RED + "Cannot " +
									"have overlapping spawn build areas!");
							sender.sendMessage(ChatColor.DARK_RED +"The " +
									"spawns must be " + (2*spawnBuildDistance) +
									" blocks from each other!");
							return true;
						}

						Boolean chestLocFnd = false;
						Location chestLoc = null;

						// Find a place for the spawn chest
						chestLoc = FindChest(l, false);

						if (chestLoc == null) {
							// Didn't find an existing chest
							// So, now need to go finding to place a new chest
							LOOP1:
								for (int y = 0; y < 4; y++) {
									for (int x = -2; x < 3; x++) {
										for (int z = -2; z < 3; z++) {
											Location blkLoc = l.clone();
											blkLoc.setY(l.getY() + y);
											blkLoc.setX(l.getX() + x);
											blkLoc.setZ(l.getZ() + z);

											Location blkLocA = blkLoc.clone();
											blkLocA.setY(blkLocA.getY() + 1);
											Block blk = blkLoc.getBlock();
											Block blkAbove = blkLocA.getBlock();


											// The block above must also be air, so the chest gets
											// one clear block of headroom.
											if (blk.getType() == Material.AIR &&
													blkAbove.getType() == Material.AIR) {

												// Uses the selection's block row plus the offset, so
												// a selection at y 62 can only place a chest from
												// offset 2 upward (y 64). This is the rule behind
												// the "above sea level" hint.
												if (l.getBlockY() + y > 63) {

													// We've found a location
													chestLoc = blkLoc;

													chestLocFnd = true;
													blk.setType(Material.CHEST);

													break LOOP1;
												}
											}
										}
									}
								}
						}
						else {
							// An existing chest found near the selection is reused instead of
							// placing a new one.
							chestLocFnd = true;
						}

						if (chestLocFnd) {
							// The chest and spawn are stored together and only on success, so a
							// failed search leaves any earlier green spawn and chest untouched.
							greenChestLoc = chestLoc;

							greenSpawn = l;

							if (walls) {
								// Walls are not built yet
							}

							sender.sendMessage(ChatColor.DARK_BLUE + 
									"Green spawn set!");
						}
						else {
							sender.sendMessage(ChatColor.DARK_RED + 
									"Couldn't find anywhere to put team chest!");
							sender.sendMessage(ChatColor.GRAY + "Hint: Chest musts" 
									+ " be above sea level.");
						}
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + "Please make a" +
								" selection by right clicking with an iron bar " +
								"first!");

					}
				}

				else {
					sender.sendMessage(ChatColor.DARK_RED + "Only players can use this command");
				}
				return true;
			}} );
	}

	void cmd_telegold ()
	{
		this.getCommand("telegold").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);
				if (isPlayer) {

					if (FailedPermissions("ctr.tele.teamspawn", sender, false)) {
						sendDefaultPermissionError(sender);
						return true;
					}

					String name = ((Player) sender).getName();

					// Anyone not on the green team can use this, including players on no team.
					if (greenTeam.containsKey(name)) {
						sender.sendMessage(ChatColor.DARK_RED + 
								"You're in the green team!");

					}
					else if (yellowSpawn != null) {

						sender.sendMessage(ChatColor.DARK_BLUE + "Teleporting...");
						// Teleport the player to the spawn 
						((Player)sender).teleport(
								playerListener.GetRespawnBlock(yellowSpawn));

						// Also force immediate chunk refresh
						World w = yellowSpawn.getWorld();
						Chunk c = w.getChunkAt(yellowSpawn);
						w.refreshChunk(c.getX(), c.getZ());
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + 
								"Gold spawn hasn't been set!");
					}

				}
				else {
					sender.sendMessage(ChatColor.DARK_RED + 
							"This command can only be used by players");
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}

	void cmd_telegreen ()
	{
		this.getCommand("telegreen").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);
				if (isPlayer) {
					
					if (FailedPermissions("ctr.tele.teamspawn", sender, false)) {
						sendDefaultPermissionError(sender);
						return true;
					}

					
					String name = ((Player) sender).getName();

					// Anyone not on the gold team can use this, including players on no team.
					if (goldTeam.containsKey(name)) {
						sender.sendMessage(ChatColor.DARK_RED +
								"You're in the gold team!");

					}
					else if (greenSpawn != null) {
						sender.sendMessage(ChatColor.DARK_BLUE + 
								"Teleporting...");
						// Teleport the player to the spawn 
						((Player)sender).teleport(
								playerListener.GetRespawnBlock(greenSpawn));

						// Also force immediate chunk refresh
						World w = greenSpawn.getWorld();
						Chunk c = w.getChunkAt(greenSpawn);
						w.refreshChunk(c.getX(), c.getZ());
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + 
								"Green spawn hasn't been set!");
					}

				}
				else {
					sender.sendMessage(ChatColor.DARK_RED + 
							"This command can only be used by players");
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}

	void cmd_buildMinutes ()
	{
		this.getCommand("buildminutes").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.config.buildminutes", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}
				// Parse arguments
				if (args.length == 0) {

					sender.sendMessage(ChatColor.DARK_BLUE + 
							String.valueOf(BuildMinutes) + " minute/s allowed for building");
				}
				else if (args.length == 1) {

					// -1 is the rejection value: a parse failure leaves it in place, so bad input
					// fails the range check below.
					int mins = -1;
					try {
						mins = Integer.parseInt(args[0]);
					}
					catch (Exception e){ }

					// Zero is accepted for build minutes, unlike capture minutes and distances,
					// which must be above zero.
					if (mins >=0) {
						BuildMinutes = mins;
						// Setting the minutes also resets the remaining time, including during a
						// game in progress.
						BuildTimeLeft = mins;
						sender.sendMessage(ChatColor.DARK_BLUE + "Build minutes set to " + BuildMinutes );
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + "setMinutes " +
								"must be an integer value, greater than -1!");
					}
				}
				else {
					return false;
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}

	void cmd_captureMinutes ()
	{
		this.getCommand("captureminutes").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.config.captureminutes", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}
				// Parse arguments
				if (args.length == 0) {

					sender.sendMessage(ChatColor.DARK_BLUE + 
							String.valueOf(captureMinutes) + " minute/s allowed for capturing");
				}
				else if (args.length == 1) {

					int mins = -1;
					try {
						mins = Integer.parseInt(args[0]);
					}
					catch (Exception e){ }

					if (mins > 0) {
						captureMinutes = mins;
						// Resets the remaining capture time along with the setting.
						captureTimeLeft = mins;
						sender.sendMessage(ChatColor.DARK_BLUE + "Capture minutes set to " + captureMinutes );
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + "setMinutes " +
								"must be an integer value, greater than 0!");
					}
				}
				else {
					return false;
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}

	void cmd_gameTime ()
	{
		this.getCommand("gametime").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.info.gametime", sender, false)) {

					sendDefaultPermissionError(sender);
					return true;
				}
				if (args.length == 0) {

					if (isGameStarted()) {
						if (BuildStage){
							// Remaining time of 0 is reported as "< 1 min" rather than "0 min/s".
							if (BuildTimeLeft > 0)
								sender.sendMessage(ChatColor.DARK_BLUE + 
										"Build time remaining: "
										+ BuildTimeLeft + " min/s");
							else
								sender.sendMessage(ChatColor.DARK_BLUE + 
										"Build time remaining: < 1 min");
						}
						else {
							if (captureTimeLeft > 0)
								sender.sendMessage(ChatColor.DARK_BLUE + 
										"Capture time remaining: "
										+ captureTimeLeft + " min/s");
							else
								sender.sendMessage(ChatColor.DARK_BLUE + 
										"Capture time remaining: < 1 min");			
						}

					}
					else
						sender.sendMessage(ChatColor.DARK_RED + "Game not in " +
								"progress!");
				}
				else {
					return false;
				}
				return true;		
			}} );
	}

	void cmd_spawnBuildDistance ()
	{
		this.getCommand("spawnbuilddistance").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.config.builddistance" , sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}
				// Parse arguments
				if (args.length == 0) {

					sender.sendMessage(ChatColor.DARK_BLUE + 
							String.valueOf(spawnBuildDistance) + " block radius");
				}
				else if (args.length == 1) {

					int dist = -1;
					try {
						dist = Integer.parseInt(args[0]);
					}
					catch (Exception e){ }

					if (dist > 0) {
						spawnBuildDistance = dist;
						spawnBuildDistanceSquared = spawnBuildDistance*spawnBuildDistance;
						sender.sendMessage(ChatColor.DARK_BLUE + "Spawn build" +
								" distance set to " + spawnBuildDistance + " block radius");
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + "setDistance " +
								"must be an integer value, greater than 0!");
					}
				}
				else {
					return false;
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}


	void cmd_regenGameWorld ()
	{
		this.getCommand("regengameworld").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.world.regen", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}
				// The argument count is checked before the sender type, so a console sending one
				// arg reaches the player check below.
				if (args.length != 1) {
					// Need chunk size to be supplied
					return false;
				}

				if (gameWorld == null) {
					sender.sendMessage(ChatColor.DARK_RED + "No game world set!");
					return true;
				}

				if (!(sender instanceof Player)) {
					sender.sendMessage("Only players can use this command");

				}
				else {

					Player plyr = (Player)sender;

					// Find chunk we're in, regenerate it and the ones surrounding it
					World w = gameWorld;
					// Chunk coordinates come from the player's position but are regenerated in
					// gameWorld, whichever world the player stands in.
					Chunk c = w.getChunkAt(plyr.getLocation());

					// Regenerate the chunks, using the args sent
					int chunkDist = -1;
					try {
						chunkDist = Integer.parseInt(args[0]);
					}
					catch (Exception e){ }

					// -1 from a failed parse, zero and negatives are all rejected here, so the
					// loop below always runs at least once.
					if (chunkDist < 1) {
						sender.sendMessage(ChatColor.DARK_RED + 
								"ChunkDistance must be an integer greater than 0!");
						return true;
					}

					// Bounds are -d..d inclusive, so (2d+1)² chunks are regenerated: d = 1 gives
					// 9, d = 2 gives 25.
					for (int x = -chunkDist; x < chunkDist+1; x++) {
						for (int z = -chunkDist; z < chunkDist+1; z++) {
							w.regenerateChunk(c.getX()+x, c.getZ()+z);
						}
					}
					// Let player know
					sender.sendMessage(ChatColor.AQUA + "World regenerated!");
				}

				return true;		// return false and usage info will be auto-sent
			}} );
	}

	// Also handles changing player's team
	void cmd_joinTeam ()
	{
		this.getCommand("jointeam").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);
				if (isPlayer && FailedPermissions("ctr.teams.join", sender, false)) {

					sendDefaultPermissionError(sender);
					return true;
				}
				// && binds tighter than ||, so this reads as (console with no name or extra names)
				// or (two or more args). Too many args returns false for usage text. A console
				// with no args gets the message instead.
				if (!isPlayer && args.length != 1 || args.length >= 2) {
					if (args.length > 1) {
						// Too many args
						return false;
					}
					sender.sendMessage(ChatColor.DARK_RED + 
							"This command can only be used by players," +
							" unless you state a player name.");
				}
				else {
					String playerName;
					if (args.length == 1) {
						// Take the player name given
						playerName = args[0]; 
					}
					else {
						playerName = ((Player) sender).getName();

					}

					// Only a player naming someone else needs the extra permission. The console,
					// and players naming themselves, skip it.
					if ( isPlayer && !playerName.equals(((Player) sender).getName()) &&
							FailedPermissions("ctr.other.teams.join" , sender, true)) {
						sendOtherUserPermissionError(sender);
						return true;
					}

					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {

						Boolean fnd = false;
						Boolean gold = false;
						// Both maps are checked. A name present in both is treated as gold.
						if (goldTeam.containsKey(playerName)) {
							fnd = true;
							gold = true;
						}
						if (greenTeam.containsKey(playerName)) {
							fnd = true;
						}

						if(fnd) {
							Boolean shouldChange = false;

							if (gold) {
								// A gold player moves only when gold leads by 2 or more, so the
								// move never widens the gap. For example, 3 gold / 1 green becomes
								// 2/2, but 2 gold / 1 green stays.
								if ( greenTeam.size() < (goldTeam.size()-1)) {
									shouldChange = true;
								}
							}
							else {
								// Mirror rule: a green player moves only when green leads by 2 or
								// more.
								if ( greenTeam.size()-1 > goldTeam.size()) {
									shouldChange = true;
								}
							}

							// The three branches below make the same move and differ only in
							// broadcast wording: "deserted" when players move themselves, "forced
							// to leave" when the console or another player moves them.
							if (shouldChange) {
								// Reallocate the player to the other team

								if (!isPlayer) {
									// Executed by a non-player sender, e.g. the console

									if (gold) {
										getServer().broadcastMessage(
												ChatColor.GRAY + playerName + " was forced to leave the " + 
										ChatColor.GOLD + "Gold team");
										// Reallocate the player
										goldTeam.remove(playerName);
										greenTeam.put(playerName, plyr);
										// The trailing WHITE resets the colour after the tagged
										// name.
										plyr.setDisplayName(ChatColor.GREEN +"[Green] " +
												plyr.getName() + ChatColor.WHITE);

										getServer().broadcastMessage(
												ChatColor.GRAY + playerName +
												" joined the " + ChatColor.GREEN + "Green team");
									}
									else {
										getServer().broadcastMessage(
												ChatColor.GRAY + playerName + " was forced to leave the " + 
												ChatColor.GREEN + "Green team");
										// Reallocate the player
										greenTeam.remove(playerName);
										goldTeam.put(playerName, plyr);
										plyr.setDisplayName(ChatColor.GOLD +"[Gold] " +
												plyr.getName() + ChatColor.WHITE);

										getServer().broadcastMessage(
												ChatColor.GRAY + playerName +
												" joined the " + ChatColor.GOLD + "Gold team");
									}
								}
								else {
									if (playerName.equals(((Player) sender).getName())) {
										// This command is being executed by the player themselves
										if (gold) {
											getServer().broadcastMessage(
													ChatColor.GRAY + playerName + " deserted the " + 
											ChatColor.GOLD + "Gold team");
											// Reallocate the player
											goldTeam.remove(playerName);
											greenTeam.put(playerName, plyr);
											plyr.setDisplayName(ChatColor.GREEN +"[Green] " +
													plyr.getName() + ChatColor.WHITE);

											getServer().broadcastMessage(
													ChatColor.GRAY + playerName +
													" joined the " + ChatColor.GREEN + "Green team");
										}
										else {
											getServer().broadcastMessage(
													ChatColor.GRAY + playerName + " deserted the " + 
													ChatColor.GREEN + "Green team");
											// Reallocate the player
											greenTeam.remove(playerName);
											goldTeam.put(playerName, plyr);
											plyr.setDisplayName(ChatColor.GOLD +"[Gold] " +
													plyr.getName() + ChatColor.WHITE);

											getServer().broadcastMessage(
													ChatColor.GRAY + playerName +
													" joined the " + ChatColor.GOLD + "Gold team");
										}
									}
									else {
										// Executed by another player

										if (gold) {
											getServer().broadcastMessage(
													ChatColor.GRAY + playerName + " was forced to leave the " + 
											ChatColor.GOLD + "Gold team");
											// Reallocate the player
											goldTeam.remove(playerName);
											greenTeam.put(playerName, plyr);
											plyr.setDisplayName(ChatColor.GREEN +"[Green] " +
													plyr.getName() + ChatColor.WHITE);

											getServer().broadcastMessage(
													ChatColor.GRAY + playerName +
													" joined the " + ChatColor.GREEN + "Green team");
										}
										else {
											getServer().broadcastMessage(ChatColor.GRAY + 
													playerName + " was forced to leave the " + 
													ChatColor.GREEN + "Green team");
											// Reallocate the player
											greenTeam.remove(playerName);
											goldTeam.put(playerName, plyr);
											plyr.setDisplayName(ChatColor.GOLD +"[Gold] " +
													plyr.getName() + ChatColor.WHITE);

											getServer().broadcastMessage(
													ChatColor.GRAY + playerName +
													" joined the " + ChatColor.GOLD + "Gold team");
										}

									}
								}
							}
							else {
								sender.sendMessage(ChatColor.GRAY + "Player doesn't" +
										" need to move teams, teams are as close" +
										" to balanced as possible");
								
								return true;
							}

						}
						else {

							// New players join the smaller team, and ties go to green. For
							// example, 2/2 goes to green, while 3 green / 2 gold goes to gold.
							gold = false;
							if (greenTeam.size() > goldTeam.size())
								gold = true;

							if (!gold){
								// Put him on the green team
								greenTeam.put(playerName, plyr);
								plyr.setDisplayName(ChatColor.GREEN +"[Green] " +
										plyr.getName() + ChatColor.WHITE);

								getServer().broadcastMessage(
										ChatColor.GRAY + playerName +
										" joined the " + ChatColor.GREEN + "Green team");
							}
							else {
								// Put him on the gold team
								goldTeam.put(playerName, plyr);
								plyr.setDisplayName(ChatColor.GOLD +"[Gold] " +
										plyr.getName() + ChatColor.WHITE);

								getServer().broadcastMessage(
										ChatColor.GRAY + playerName +
										" joined the " + ChatColor.GOLD + "Gold team");
							}

						}

					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + 
								"Player not found!");
					}
				}

				return true;		// return false and usage info will be auto-sent
			}} );
	}
}
