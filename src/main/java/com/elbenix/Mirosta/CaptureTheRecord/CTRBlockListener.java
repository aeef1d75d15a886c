/*
 * Enforces the game's block rules in the configured game world. These cover who may place or break
 * blocks before the game, during the build stage and in defend-the-record mode, which chests and
 * jukebox stay intact, and where flowing blocks may spread. It also colours team signs. It turns a
 * redstone-powered arrangement of cobblestone and obsidian into a cannon that fires an explosion
 * along a line. Team membership comes from the plugin's green and gold team maps, and area checks
 * are delegated to the plugin's player listener.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import java.util.ArrayList;
import java.util.Hashtable;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.SignChangeEvent;

/**
 * CaptureTheRecord block listener
 * 
 */
public class CTRBlockListener implements Listener {
	private final CaptureTheRecord plugin;
	Hashtable<String, Boolean> allowedCommands;

	public CTRBlockListener(final CaptureTheRecord instance) {
		plugin = instance;
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockPlace(final BlockPlaceEvent event) {
		String name = event.getPlayer().getName();
		if (plugin.getGameWorld() != null
				&& !event.isCancelled()
				&& event.getBlock().getWorld().getName().equals(plugin
						.getGameWorld().getName())) {
			// Stays null for a player in neither team, whom the game-time branch treats as a
			// non-player.
			Boolean gold = null;
			// TNT is refused before the game and in the build stage; the checks below still run
			// and may cancel again or send a second message.
			if ((!plugin.isGameStarted() || plugin.isBuildStage())
					&& event.getBlock().getType() == Material.TNT) {
				event.setCancelled(true);
				event.getPlayer().sendMessage(
						ChatColor.DARK_RED
								+ "TNT can only be placed in the capture stage");
			}

			if (plugin.isGameStarted()) {
				if (plugin.getGreenTeam().containsKey(name)) {
					gold = false;
				} else if (plugin.getGoldTeam().containsKey(name)) {
					gold = true;
				}
				if (gold != null) {
					// The area check is asked for the other team (!gold); a false result is taken
					// as the block lying in that team's protected spawn area, so the placement is
					// cancelled.
					if (plugin.isBuildStage()) {
						// See if the place being built in is within the
						// enemy spawn area
						if (!plugin.playerListener.FailsBuildPermission(event
								.getBlock().getLocation(), !gold)) {
							// Placed in enemy building area
							event.setCancelled(true);
							event.getPlayer().sendMessage(
									ChatColor.DARK_RED
											+ "Blocks cannot be edited closer than "
											+ plugin
													.getSpawnBuildDistance()
											+ " block/s away from the other team's spawn, during the build stage!");
						}
					} else {
						// Restrict what can be placed in the own walled area
						if (plugin.isDefendTheRecord()
								&& !plugin.isBuildStage()) {
							// Here the check is for the player's own team with the walled flag.
							// False marks a spot inside that team's bedrock walled area, where
							// only blocks IsSolidBlock accepts may go.
							if (!plugin.playerListener
									.FailsBuildPermission(event.getBlock()
											.getLocation(), gold, true)) {
								if (!IsSolidBlock(event.getBlockPlaced().getType())) {
									event.getPlayer()
											.sendMessage(
													ChatColor.DARK_RED
															+ "You can't place non solid blocks in your bedrock walled area");
									event.setCancelled(true);
								}
							}
						}
					}
				} else {
					// Unlike onBlockBreak, a non-team player during the game is refused without
					// any permission check.
					event.getPlayer()
							.sendMessage(
									ChatColor.DARK_RED
											+ "Blocks cannot be edited by non ops not playing during a CTR game!");
					event.setCancelled(true);
				}
			} else {
				// Before the game, placing needs the ctr.world.allowedit permission.
				if (!plugin.isGameStarted()
						&& (CaptureTheRecord.FailedPermissions(
								"ctr.world.allowedit", event.getPlayer(), true))) {
					event.getPlayer()
							.sendMessage(
									ChatColor.DARK_RED
											+ "You don't have permission to edit blocks before the game begins!");
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Classifies by numeric block id: the listed ids are non-solid and every other id counts as
	 * solid. The list covers more than BasicBlock's dependent materials, adding air, liquids, web,
	 * fire, cake, stems, vines and wall signs.
	 */
	public Boolean IsSolidBlock(Material m) {
		boolean solid = true;
		switch (m.getId()) {
		case 0: // air
			solid = false;
			break;
		case 6: // sapling
			solid = false;
			break;
		case 8: // water
			solid = false;
			break;
		case 9: // stationary water
			solid = false;
			break;
		case 10: // lava
			solid = false;
			break;
		case 11: // stationary lava
			solid = false;
			break;
		case 27: // powered rail
			solid = false;
			break;
		case 28: // detector rail
			solid = false;
			break;
		case 30: // web
			solid = false;
			break;
		case 31: // long grass
			solid = false;
			break;
		case 32: // dead bush
			solid = false;
			break;
		case 37: // yellow flower
			solid = false;
			break;
		case 38: // red rose
			solid = false;
			break;
		case 39: // brown mushroom
			solid = false;
			break;
		case 40: // red mushroom
			solid = false;
			break;
		case 50: // torch
			solid = false;
			break;
		case 51: // fire
			solid = false;
			break;
		case 55: // redstone wire
			solid = false;
			break;
		case 59: // crops
			solid = false;
			break;
		case 63: // sign
			solid = false;
			break;
		case 64: // wooden door
			solid = false;
			break;
		case 65: // ladder
			solid = false;
			break;
		case 66: // rails
			solid = false;
			break;
		case 68: // wall sign
			solid = false;
			break;
		case 69: // lever
			solid = false;
			break;
		case 70: // stone pressure plate
			solid = false;
			break;
		case 71: // iron door
			solid = false;
			break;
		case 72: // wood pressure plate
			solid = false;
			break;
		case 75: // off redstone torch
			solid = false;
			break;
		case 76: // on redstone torch
			solid = false;
			break;
		case 77: // stone buttons
			solid = false;
			break;
		case 78: // snow
			solid = false;
			break;
		case 81: // cactus
			solid = false;
			break;
		case 83: // sugar cane
			solid = false;
			break;
		case 90: // portal
			solid = false;
			break;
		case 92: // cake
			solid = false;
			break;
		case 93: // off repeater
			solid = false;
			break;
		case 94: // on repeater
			solid = false;
			break;
		case 96: // trapdoor
			solid = false;
			break;
		case 104: // pumpkin stem
			solid = false;
			break;
		case 105: // melon stem
			solid = false;
			break;
		case 106: // vines
			solid = false;
			break;
		default:
			solid = true;
			break;
		}

		return solid;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onSignChange(SignChangeEvent event) {
		// Only an exact, case-sensitive first line of [Green] or [Gold] is coloured; other signs
		// are left unchanged.
		if (event.getLine(0).equals("[Green]")) {
			event.setLine(0, ChatColor.GREEN + "[Green]");
		} else {
			if (event.getLine(0).equals("[Gold]")) {
				event.setLine(0, ChatColor.GOLD + "[Gold]");
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onBlockRedstoneChange(BlockRedstoneEvent event) {
		// Acts only when the new current is positive, so a wire turning off never fires a cannon.
		if (event.getNewCurrent() > 0) {
			// There is now a signal to the block
			Block b = event.getBlock();
			Location l = event.getBlock().getLocation();
			if (b.getType() == Material.REDSTONE_WIRE) {
				// Get the adjacent cobblestone,if any
				ArrayList<Location> cobble = BlockTypeAdjacent(l,
						Material.COBBLESTONE);
				// Each horizontally adjacent cobblestone is tried as a cannon base, so one wire
				// beside several bases can fire several cannons.
				if (cobble.size() > 0) {
					// Check if it is a cannon base
					for (int i = 0; i < cobble.size(); i++) {
						DetectCannon(cobble.get(i));
					}
				}
			}
		}
	}

	/**
	 * A cannon is cobblestone with obsidian on top; that obsidian has exactly one obsidian
	 * neighbour on x or z, and a third obsidian lies one further along the same line. The step
	 * from the top obsidian to its neighbour is the fire direction. The shot moves on past the
	 * third obsidian through air and makes a power-4 explosion at the first block that is not air.
	 */
	void DetectCannon(Location newLoc) {
		Block newBlk = newLoc.getBlock();
		// newLoc is moved in place throughout, so the caller's Location moves along with the
		// shot.
		if (newBlk.getType() == Material.COBBLESTONE) {

			// Check for obsidian on top
			newLoc.add(0.0D, 1.0D, 0.0D);
			if (newLoc.getBlock().getType() == Material.OBSIDIAN) {

				// Check the obsidian for adjacent obsidian
				ArrayList<Location> otherObsidian = BlockTypeAdjacent(newLoc,
						Material.OBSIDIAN);
				// Requiring exactly one neighbour keeps the direction unambiguous. subtract turns
				// that neighbour's Location, a fresh clone from BlockTypeAdjacent, in place into a
				// unit step such as (1, 0, 0).
				if (otherObsidian.size() == 1) {

					// Get the direction for fire:
					Location fireDir = otherObsidian.get(0).subtract(newLoc);

					// Move the expl location away from the cannon base
					newLoc.add(fireDir);
					newLoc.add(fireDir);
					if (newLoc.getBlock().getType() == Material.OBSIDIAN) {
						// Is a cannon

						// Get the explosion location:
						Block explodeBlock = newLoc.getBlock();
						// Trace: moves 1 to 10 count travelDist up to 10. Move 11 resets it and
						// drops one block, after that move's block was already read. The drop
						// first shows on move 12, so the path falls one block per 11 moves.
						int travelDist = 0;
						do {
							// Travel straight from the cannon:
							newLoc.add(fireDir);
							explodeBlock = newLoc.getBlock();
							// Drop one block lower after every 10 blocks travelled:
							if (travelDist < 10)
								travelDist++;
							else {
								travelDist = 0;
								newLoc.add(0.0D, -1.0D, 0.0D);
							}
						} while (explodeBlock.getType() == Material.AIR);

						newLoc.getWorld().createExplosion(explodeBlock.getLocation(), 4.0f);
					}
				}
			}

		}
	}

	/**
	 * Checks the four horizontal neighbours in +x, -x, +z, -z order, never above or below. Each
	 * match is its own clone, so callers may move the returned Locations freely. Returns an empty
	 * list when none match.
	 */
	ArrayList<Location> BlockTypeAdjacent(Location base, Material type) {
		ArrayList<Location> locations = new ArrayList<Location>();
		// +x;
		Location newLoc = base.clone();
		newLoc.add(1.0D, 0.0D, 0.0D);
		if (newLoc.getBlock().getType() == type) {
			locations.add(newLoc);
		}
		// -x;
		newLoc = base.clone();
		newLoc.add(-1.0D, 0.0D, 0.0D);
		if (newLoc.getBlock().getType() == type) {
			locations.add(newLoc);
		}
		// +z;
		newLoc = base.clone();
		newLoc.add(0.0D, 0.0D, 1.0D);
		if (newLoc.getBlock().getType() == type) {
			locations.add(newLoc);
		}
		// -z;
		newLoc = base.clone();
		newLoc.add(0.0D, 0.0D, -1.0D);
		if (newLoc.getBlock().getType() == type) {
			locations.add(newLoc);
		}
		return locations;
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockBreak(BlockBreakEvent event) {
		if (plugin.getGameWorld() != null
				&& !event.isCancelled()
				&& event.getBlock().getWorld().getName().equals(plugin
						.getGameWorld().getName())) {
			if (event.getBlock() != null) {
				Block blk = event.getBlock();
				String name = event.getPlayer().getName();
				// During the game only the build stage limits breaking; after it, anyone may break
				// blocks, subject to the chest and jukebox checks below.
				if (plugin.isGameStarted()) {
					if (plugin.isBuildStage()) {
						Boolean gold = null;
						if (plugin.getGreenTeam().containsKey(name)) {
							gold = false;
						} else if (plugin.getGoldTeam().containsKey(name)) {
							gold = true;
						}
						if (gold != null) {
							if (!plugin.playerListener.FailsBuildPermission(
									event.getBlock().getLocation(), !gold)) {
								// Placed in enemy building area
								event.setCancelled(true);
								event.getPlayer()
										.sendMessage(
												ChatColor.DARK_RED
														+ "Blocks cannot be edited in the other team's spawn, during the build stage!");
							}
						} else {
							// Players outside both teams may still break blocks in the build stage
							// if they hold ctr.world.allowedit.
							if (CaptureTheRecord.FailedPermissions(
									"ctr.world.allowedit", event.getPlayer(),
									true)) {
								event.getPlayer()
										.sendMessage(
												ChatColor.DARK_RED
														+ "You don't have permission to edit blocks while not playing during a CTR game!");
								event.setCancelled(true);
							}
						}
					}
				} else {
					if (!plugin.isGameStarted()
							&& (CaptureTheRecord.FailedPermissions(
									"ctr.world.allowedit", event.getPlayer(),
									true))) {
						event.getPlayer()
								.sendMessage(
										ChatColor.DARK_RED
												+ "You don't have permission to edit blocks before the game begins!");
						event.setCancelled(true);
					}
				}
				// The chest check runs only if the rules above left the event uncancelled.
				if (blk.getType() == Material.CHEST && !event.isCancelled()) {
					if (!plugin.isGameStarted()) {
						// Before the game both team chests are protected, matched with
						// LocationSame.
						if (plugin.getGreenChestLoc() != null
								&& plugin.playerListener.LocationSame(blk
										.getLocation(), plugin
										.getGreenChestLoc())) {
							event.setCancelled(true);
							event.getPlayer()
									.sendMessage(
											ChatColor.DARK_RED
													+ "Team chests cannot be destroyed until the CTR game starts!");
						}
						if (plugin.getGoldChestLoc() != null
								&& plugin.playerListener.LocationSame(blk
										.getLocation(), plugin.getGoldChestLoc())) {
							event.setCancelled(true);
							event.getPlayer()
									.sendMessage(
											ChatColor.DARK_RED
													+ "Team chests cannot be destroyed until the CTR game starts!");
						}
					} else {
						// Record chests cannot be destroyed in defend the record
						if (plugin.isDefendTheRecord()) {
							// In defend-the-record mode a team member can break neither record
							// chest, with different messages for their own chest and the enemy's.
							// These checks use Location.equals rather than LocationSame, and
							// players in neither team are not checked.
							if (plugin.getGreenTeam().containsKey(name)) {
								if (blk
										.getLocation()
										.equals(
												plugin.getGreenRecordChestLoc())) {
									event.setCancelled(true);
									event.getPlayer()
											.sendMessage(
													ChatColor.DARK_RED
															+ "You cannot destroy the chest you're defending!");
								} else {
									if (blk
											.getLocation()
											.equals(
													plugin
															.getGoldRecordChestLoc())) {
										event.setCancelled(true);
										event.getPlayer()
												.sendMessage(
														ChatColor.DARK_RED
																+ "You cannot destroy the chest they're defending!");
									}
								}
							} else {
								if (plugin.getGoldTeam().containsKey(name)) {
									if (blk
											.getLocation()
											.equals(
													plugin.getGoldRecordChestLoc())) {
										event.setCancelled(true);
										event.getPlayer()
												.sendMessage(
														ChatColor.DARK_RED
																+ "You cannot destroy the chest you're defending!");
									} else {
										if (blk
												.getLocation()
												.equals(
														plugin
																.getGreenRecordChestLoc())) {
											event.setCancelled(true);
											event.getPlayer()
													.sendMessage(
															ChatColor.DARK_RED
																	+ "You cannot destroy the chest they're defending!");
										}
									}
								}
							}
						}
					}
				}
				// The jukebox is guarded whenever single-jukebox mode is on and the game has
				// started, whatever the earlier checks decided.
				if (blk.getType() == Material.JUKEBOX
						&& plugin.isSingleJukebox() && plugin.isGameStarted()) {
					// Protect the single jukebox used to capture the record
					if (plugin.getJukeboxLocation() != null
							&& plugin.playerListener.LocationSame(blk
									.getLocation(), plugin.getJukeboxLocation())) {
						event.setCancelled(true);
						event.getPlayer()
								.sendMessage(
										ChatColor.DARK_RED
												+ "You cannot destroy this jukebox, it is used to capture the record");
					}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockFromTo(BlockFromToEvent event) {
		// Limits BlockFromToEvent spread, such as flowing liquid, only while a defend-the-record
		// game runs, and only in the game world.
		if(plugin.isGameStarted() && plugin.isDefendTheRecord()){
		if(plugin.getGameWorld().getName().equals(event.getBlock().getWorld().getName())){
			Location bLoc=event.getBlock().getLocation();
			// Compares squared horizontal distance from either spawn against the squared build
			// distance, so no square root is taken; the event's block is the source of the spread.
			if((plugin.playerListener.TwoDDistanceSquared(plugin.getYellowSpawn(), bLoc)
					<= plugin.getSpawnBuildDistanceSquared())
					|| (plugin.playerListener.TwoDDistanceSquared(plugin.getGreenSpawn(), bLoc)
					<= plugin.getSpawnBuildDistanceSquared())){
				// Following onBlockPlace's convention, where false marks a spot inside that team's
				// walled area, the spread is cancelled only when its source lies inside neither
				// team's walled area.
				if(plugin.playerListener.FailsBuildPermission(bLoc, true, true)){
					if(plugin.playerListener.FailsBuildPermission(bLoc, false, true)){
						
					event.setCancelled(true);
					}
				}
			}
			
		}
			
			
		}	
	}
}
