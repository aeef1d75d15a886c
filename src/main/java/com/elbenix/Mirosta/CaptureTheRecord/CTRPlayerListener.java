/*
 * Enforces capture-the-record game rules by listening to Bukkit player events and reading or
 * changing the game state held by the CaptureTheRecord plugin instance: team maps, spawn points,
 * chest and jukebox locations, the nether-user map and the block-selection maps. Handlers limit
 * drops, pickups, commands, portals, chests, movement, chat and respawns while a game world is set
 * or a game is started. Inventories are saved and cleared when players enter the game world and
 * restored through the plugin when they leave it. Zone checks funnel through FailsBuildPermission,
 * which combines a team's wall rectangle with a horizontal radius around that team's spawn.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import java.util.Hashtable;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.block.CraftSign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CTRPlayerListener implements Listener {
    private final CaptureTheRecord plugin;
    /**
     * Command name to flag, filled once in the constructor; the "/" key acts as a catch-all entry.
     * A true value lets everyone run the command during a game; a false value lets only ops or
     * holders of the admin permission run it; names absent from the table are blocked for
     * registered plugin commands.
     */
    Hashtable<String, Boolean> allowedCommands;
    /**
     * One countdown shared by all players, since there is a single listener instance: every move
     * event lowers it by one, and SendMoveMessage only speaks at zero and then sets it to 4, so
     * after a message the fourth following move event (from anyone) is the next that can send one.
     */
    int moveMessageReset = 0;
    
    /**
     * Each config entry is expected as "name,flag"; for example "tp,true" stores tp as allowed for
     * everyone, while "tp,yes" stores false because Boolean.parseBoolean accepts only "true" in
     * any case.
     */
    public CTRPlayerListener(CaptureTheRecord instance, List<String> commands) {
        plugin = instance;
        /*
         * Load allowed command list
         */
        allowedCommands = new Hashtable<String, Boolean>();
        // The loop counter is declared outside the try block.
        int i = 0;
        try
        {
	        for (i = 0; i < commands.size(); i++)
	        {
	        	// An entry with no comma leaves parts with one element, so parts[1] throws and the
	        	// catch below ends loading; entries read before the bad one stay in the table,
	        	// later ones are skipped.
	        	String[] parts = commands.get(i).split(",");
	        	allowedCommands.put(parts[0], Boolean.parseBoolean(parts[1]));
	        }
        }
        catch(Exception ex){
        	// Loading errors are only reported to the console; the listener is still built with
        	// whatever entries were read.
        	System.out.println("CTR> Error loading config file, allowed commands not in correct format!");    		
        }
    }
    /**
     * Two independent checks run in turn: a wool-helmet check that applies anywhere, and a record
     * check that only applies in the game world, so both may cancel the same drop.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDropItem(PlayerDropItemEvent event)
    {
    	ItemStack item = event.getItemDrop().getItemStack();
    	if (item != null)
    	{
        	/*
        	 * Cancel dropping yellow or green wool if wool helmets are enabled and the player isn't wearing wool
        	 */
	    	if (item.getType() == Material.WOOL)
	    	{	
	    		if (plugin.isWoolHelmet())
	    		{
		    		// Set when the player has no helmet or the helmet is not wool, meaning the
		    		// team wool is not being worn.
		    		Boolean cancel = false;
		    		PlayerInventory inv = event.getPlayer().getInventory();
		    		if (inv.getHelmet() == null)
		    			cancel = true;
		    		else if (inv.getHelmet().getType() != Material.WOOL)
		    			cancel = true;
		    		// Only wool with durability 4 or 5 is held back; any other wool colour can
		    		// still be dropped even without a helmet.
		    		if (item.getDurability() == 4 || item.getDurability() == 5)//yellow or green
		    			if (cancel)
		    				event.setCancelled(true);
	    		}
	    	}
    	}
    	
    	//prevent dropping of green and yellow records during games
    	if (plugin.getGameWorld() != null){
    		Player p = event.getPlayer();
    		// Worlds are matched by name here; a player outside the game world skips all record
    		// rules.
    		if (p.getWorld().getName().equals(plugin.getGameWorld().getName())){
    			Material m = event.getItemDrop().getItemStack().getType();
    			// A green member may drop the gold record but not the green one, and returns early
    			// so the spectator rule below is not applied.
    			if (plugin.getGreenTeam().containsKey(p.getName())){
    				//green team - prevent dropping of green record
    				if (m == Material.GREEN_RECORD)
    				{
    					p.sendMessage(ChatColor.DARK_RED + "You can't drop your own record!");
    					event.setCancelled(true);
    				}
    				return;
    			} else if (plugin.getGoldTeam().containsKey(p.getName())){
    				//gold team - prevent dropping of gold record
    				if (m == Material.GOLD_RECORD)
    				{
    					p.sendMessage(ChatColor.DARK_RED + "You can't drop your own record!");
    					event.setCancelled(true);
    				}
    				return;
    			} else {
    				//in the game world, but not playing in the game - prevent dropping gold or green record
    				if (m == Material.GOLD_RECORD || m == Material.GREEN_RECORD)
    				{
    					p.sendMessage(ChatColor.DARK_RED + "You can't drop records while not playing!");
    					event.setCancelled(true);
    				}
    			}
    		}
    	}
    }
    /**
     * In defend-the-record mode a player who touches their own team's record returns it to the
     * team's record chest instead of picking it up; picking up the opposing record goes ahead
     * normally.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerPickupItem(PlayerPickupItemEvent event)
    {
    	//ignore if not within game world, defend the record rules are off or game is not running
    	Player p = event.getPlayer();
    	if (plugin.getGameWorld() == null)
    		return;
    	// Compares World objects with equals rather than by name as most other handlers do.
    	if (!plugin.getGameWorld().equals(p.getWorld()))
    		return;
    	if (!plugin.isDefendTheRecord())
    		return;
    	if (!plugin.isGameStarted())
    		return;
    	if (plugin.getGoldTeam().containsKey(p.getName())){
    		//gold team
    		ItemStack item = event.getItem().getItemStack();
    		if (item.getType() == Material.GOLD_RECORD)
    		{
    			//gold player picked up their own gold record
    			event.setCancelled(true);
    			// The dropped item entity is removed before the chest is looked up, so if the
    			// block at the record chest location is no longer a chest the stack is not placed
    			// anywhere.
    			event.getItem().remove();
    			Block cBlk = plugin.getGoldRecordChestLoc().getBlock();
    			if (cBlk.getType() == Material.CHEST)
    			{
    				// Chest contents are reached through the block's state cast to Chest; addItem
    				// places the record into the first free or matching slot.
    				Chest chest = (Chest)cBlk.getState();
    				chest.getInventory().addItem(item);
    			}
    			plugin.getServer().broadcastMessage(ChatColor.GOLD + event.getPlayer().getName() + " returned the record!");
    			// Returning here keeps a gold member out of the green branch below.
    			return;
    		}
    	}
    	else if (plugin.getGreenTeam().containsKey(p.getName())){
    		//green team
    		ItemStack item = event.getItem().getItemStack();
    		// Same return-to-chest handling for green members touching the green record, using the
    		// green record chest location.
    		if (item.getType() == Material.GREEN_RECORD)
    		{
    			//green player picked up their own green record
    			event.setCancelled(true);
    			event.getItem().remove();
    			Block cBlk = plugin.getGreenRecordChestLoc().getBlock();
    			if (cBlk.getType() == Material.CHEST)
    			{
    				Chest chest = (Chest)cBlk.getState();
    				chest.getInventory().addItem(item);
    			}
    			plugin.getServer().broadcastMessage(ChatColor.GREEN + event.getPlayer().getName() + " returned the record!");    			
    		}
    	}
    }
    
    /**
     * Runs at HIGHEST priority so the allow-list decision is taken after lower-priority handlers.
     * Only players standing in the game world during a started game are filtered.
     */
    @EventHandler(priority = EventPriority.HIGHEST)       
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
    	// The message is lowercased and split on spaces, so for "/Spawn home" split[0] is
    	// "/spawn".
    	String[] split = event.getMessage().toLowerCase().split(" ");
    	if (plugin.isGameStarted())
    	{
    		// If no game world is set, equals against null is false and nothing is filtered.
    		if (event.getPlayer().getWorld().equals(plugin.getGameWorld()))
    		{
    			Boolean disallowed = true;
    			// Removing every slash turns "/spawn" into "spawn" for the lookup; a null result
    			// means the text is not a registered plugin command, and such commands are let
    			// through by the else branch below.
    			PluginCommand cmnd = plugin.getServer().getPluginCommand(split[0].replace("/", ""));
    			if (cmnd != null)
    			{
	    			// The "/" entry is checked first and the command's own entry second, either
	    			// can clear the block; the command's registered name is used as the key, not
	    			// the typed alias.
	    			if (allowedCommands.containsKey("/"))
	    	    		if (allowedCommands.get("/") || event.getPlayer().isOp() || !CaptureTheRecord.FailedPermissions("ctr.game.admin", event.getPlayer(), true))
	    	    			disallowed = false;
	    			if (allowedCommands.containsKey(cmnd.getName()))
	    				if (allowedCommands.get(cmnd.getName()) || event.getPlayer().isOp() || !CaptureTheRecord.FailedPermissions("ctr.game.admin", event.getPlayer(), true))
	    					disallowed = false;
    			}
    			else
    				disallowed = false;
    			if (disallowed)
    			{
					event.setCancelled(true);
		            event.getPlayer().sendRawMessage(ChatColor.DARK_RED + "This command is not allowed during a capture the record game!");    				
    			}
    		}
    	}
    }
    
    //prevent players with records from using the nether portal in the game world
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerPortal(PlayerPortalEvent event) {
    	// Portal rules only apply once a game world is set; players travelling from the game world
    	// have their departure point stored so the return trip can put them back there.
    	if (plugin.getGameWorld() != null)
    	{
    		if (event.getFrom().getWorld().getName().equals(plugin.getGameWorld().getName()))
    		{
    			// A player carrying either record cannot leave the game world by portal; this
    			// keeps records inside the game.
    			if (!event.getPlayer().getInventory().contains(Material.GREEN_RECORD) && !event.getPlayer().getInventory().contains(Material.GOLD_RECORD))
    			{
    				String name = event.getPlayer().getName();
    				// Any older entry is replaced so the most recent departure point is the one
    				// used on return.
    				if (plugin.getNetherUsers().containsKey(name))
    					plugin.getNetherUsers().remove(name);
    				plugin.getNetherUsers().put(name, event.getFrom());
    			}
    			else
    			{
					event.getPlayer().sendMessage(ChatColor.DARK_RED + "You can't travel to the nether from the game world, while holding a record!");
    				event.setCancelled(true);    				
    			}
    	}
    		else if (event.getFrom().getWorld().getName().equalsIgnoreCase("world_nether")){
    			//returning from the nether
    			String name = event.getPlayer().getName();
    			// The return portal is redirected to the stored departure point; the entry is not
    			// removed here but by onPlayerTeleport or onPlayerQuit.
    			if (plugin.getNetherUsers().containsKey(name))
    				event.setTo(plugin.getNetherUsers().get(name));
    		}
    	}
    }
    
    /**
     * Behaviour depends on plugin state: with no game world, a stored inventory is restored; with
     * auto-sort on, newcomers are placed on a team; otherwise only existing team members are
     * restored.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
    	//restore player's inventory on login - if an inventory was stored
    	if (plugin.getGameWorld() == null)
		{
    		if (plugin.getInventories().containsKey(event.getPlayer().getName())){
    			plugin.LoadInventory(event.getPlayer(), true);
				// After restoring the inventory the player is sent to the spawn of the server's
				// first loaded world.
				event.getPlayer().teleport(plugin.getServer().getWorlds().get(0).getSpawnLocation());
    		}
		}
		else if (plugin.isAutoSort())
		{
			Player plyr = event.getPlayer();
			// A player found in both maps ends with fnd and gold both true, so gold membership
			// takes precedence.
			Boolean fnd = false;
			Boolean gold = false;
			String playerName = plyr.getName();
			if (plugin.getGoldTeam().containsKey(playerName))
			{
				fnd = true;
				gold = true;
			}
			if (plugin.getGreenTeam().containsKey(playerName))
			{
				fnd = true;
			}
			if (!fnd)
			{
				//not on a team - add to the smaller team, green if equal
				gold = false;
				// Gold is chosen only when green is strictly larger; for example green 3 and gold
				// 2 gives gold, while 2 and 2 gives green.
				if (plugin.getGreenTeam().size() > plugin.getGoldTeam().size())
					gold = true;
				if (gold == false)
				{
			    	plugin.getGreenTeam().put(playerName, plyr);
					plyr.setDisplayName(ChatColor.GREEN + "[Green] " + playerName + ChatColor.WHITE);
					plugin.getServer().broadcastMessage(ChatColor.GRAY + playerName + " joined the " + ChatColor.GREEN + "Green team");		    			
					// The inventory is saved and cleared only when the player joins outside the
					// game world and has no stored inventory yet, so an earlier save is never
					// overwritten here.
					if (!plyr.getWorld().getName().equals(plugin.getGameWorld().getName()) && !plugin.getInventories().containsKey(plyr.getName()))
					{
			    		plugin.SaveInventory(plyr);
			    		plyr.getInventory().clear();
			    		// A fresh array of four nulls empties all armour slots.
			    		plyr.getInventory().setArmorContents(new ItemStack[4]);
					}
					//warp player to spawn location
					if (plugin.getGreenSpawn() != null)
		        		plyr.teleport(GetRespawnBlock(plugin.getGreenSpawn()));
				}
				else
				{
					plugin.getGoldTeam().put(playerName, plyr);
					plyr.setDisplayName(ChatColor.GOLD + "[Gold] " + playerName + ChatColor.WHITE);
					plugin.getServer().broadcastMessage(ChatColor.GRAY + playerName + " joined the " + ChatColor.GOLD + "Gold team");		    			
					if (!plyr.getWorld().getName().equals(plugin.getGameWorld().getName()) && !plugin.getInventories().containsKey(plyr.getName()))
					{
			    		plugin.SaveInventory(plyr);
			    		plyr.getInventory().clear();
			    		plyr.getInventory().setArmorContents(new ItemStack[4]);
					}
					//warp player to spawn location
					if (plugin.getYellowSpawn() != null)
						plyr.teleport(GetRespawnBlock(plugin.getYellowSpawn()));
				}
			}
			else
			{
				// Existing members get their coloured display name back and the reset method is
				// given the new Player object for their name.
				if (gold)
				{
					plyr.setDisplayName(ChatColor.GOLD + "[Gold] " + playerName + ChatColor.WHITE);
					plugin.resetGoldMember(playerName, plyr);
				}
				else
				{
					plyr.setDisplayName(ChatColor.GREEN + "[Green] " + playerName + ChatColor.WHITE);
					plugin.resetGreenMember(playerName, plyr);
				}
			}
		}
		else
		{
			//check existing team membership
    		Player plyr = event.getPlayer();
			Boolean fnd = false;
			Boolean gold = false;
			String playerName = plyr.getName();
			if (plugin.getGoldTeam().containsKey(playerName))
			{
				fnd = true;
				gold = true;
			}
			if (plugin.getGreenTeam().containsKey(playerName))
			{
				fnd = true;
			}
			// Without auto-sort, a player on no team is left unassigned.
			if (fnd)
			{
				//on a team - check to see if they should be in the gold team or green team
				if (gold)
				{
					plyr.setDisplayName(ChatColor.GOLD + "[Gold] " + playerName + ChatColor.WHITE);
					plugin.resetGoldMember(playerName, plyr);
				}
				else
				{
					plyr.setDisplayName(ChatColor.GREEN + "[Green] " + playerName + ChatColor.WHITE);
					plugin.resetGreenMember(playerName, plyr);
				}
			}
		}
    }
    
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerQuit(PlayerQuitEvent event) {
    	// Cleans up per-player state so stale selections and portal origins do not remain after
    	// the player leaves.
    	String name = event.getPlayer().getName();
    	
    	//remove selected blocks data
    	if (plugin.getSelectedBlocks().containsKey(name))
    		plugin.getSelectedBlocks().remove(name);
    	if (plugin.getLeftSelectedBlocks().containsKey(name))
    		plugin.getLeftSelectedBlocks().remove(name);
    	
    	//process nether world users
    	if (plugin.getNetherUsers().containsKey(event.getPlayer().getName()))
    	{
    		// A player who left through a portal is moved back to their stored departure point in
    		// the game world as they quit, then the entry is dropped.
    		event.getPlayer().teleport(plugin.getNetherUsers().get(event.getPlayer().getName()));
    		plugin.getNetherUsers().remove(event.getPlayer().getName());
    	}
    }
    
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerKick(PlayerKickEvent event) {
    	// Only kicks whose leave message contains this text are considered; other kicks are left
    	// alone.
    	if (event.getLeaveMessage().contains("Player left the game."))
    	{
    		//player will not count as kicked if on teams and it happens during a quick reset, keeps the player on the same team
    		if (plugin.getGameWorld() != null)    	    	
    			if (event.getPlayer().getWorld().getName().equals(plugin.getGameWorld().getName()))
            		if (plugin.getGameWorld().getFullTime() - plugin.getLastRestore() < 30)
            		{
            			event.setCancelled(true);
            			event.getPlayer().setFallDistance(0.0f);
            		}
    	}
    }
    
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerInteract(PlayerInteractEvent event) {
    	
    	// Handles four concerns in order: iron-ingot area selection, record capture at a jukebox,
    	// joining a team by sign, and chest rules in the game world.
    	String name = event.getPlayer().getName();
    	//selection block logic
    	if (event.getItem() != null)
    	{
    		if (event.getClickedBlock() != null)
    		{
		    	// Selections are only recorded in the game world while no game is started; a left
		    	// click stores point one and a right click point two, each replacing any earlier
		    	// point.
		    	if (event.getItem().getType() == Material.IRON_INGOT)
		    	{
		    		//right and left click selection with an iron ingot
	    			Location location = event.getClickedBlock().getLocation();
	    			if (plugin.getGameWorld() != null)
	    			{
			    		//only make selections when not playing a CTR game
			    		if (!plugin.isGameStarted() && plugin.getGameWorld().getName().equals(location.getWorld().getName()))
			    		{
			    			if (event.getAction() == Action.LEFT_CLICK_BLOCK)
			    			{
			    				//left click - point 1
				    			if (plugin.getLeftSelectedBlocks().containsKey(name))
				    				plugin.getLeftSelectedBlocks().remove(name);
				    			plugin.getLeftSelectedBlocks().put(name, location);    				
								event.getPlayer().sendMessage(ChatColor.DARK_BLUE + "CTR> 1st Block selected");
								// The chosen location is echoed to the server console as well.
								System.out.println(location.toString());
			    			}
			    			else if (event.getAction() == Action.RIGHT_CLICK_BLOCK)
			    			{
			    				//right click - point 2
				    			if (plugin.getSelectedBlocks().containsKey(name))
				    				plugin.getSelectedBlocks().remove(name);
				    			plugin.getSelectedBlocks().put(name, location);
								event.getPlayer().sendMessage(ChatColor.DARK_BLUE + "CTR> 2nd Block selected (used for selecting)");
								System.out.println(location.toString());
			    			}
			    		}
			    	}
		    	}
	    	}
    	}
    	// Everything below applies only to right clicks on a block, so a right-click selection
    	// also falls through to the jukebox, sign and chest checks.
    	if (event.getAction() == Action.RIGHT_CLICK_BLOCK)
    	{
    		//jukebox capture
	    	if (event.getItem() != null)
	    	{
	    		// RIGHT_CLICK_BLOCK always comes with a clicked block, so this lookup has a block
	    		// to read.
	    		Location location = event.getClickedBlock().getLocation();
	    		if (plugin.getGameWorld() != null)
	    		{
			    	if (plugin.getGameWorld().getName().equals(location.getWorld().getName()))
			    	{
			    		if (event.getClickedBlock().getType() == Material.JUKEBOX)
			    		{
			    			// Captures only count once the game is started and the build stage is
			    			// over.
			    			if (plugin.isGameStarted() && !plugin.isBuildStage())
			    			{
				    				// A green member scores by playing the gold record; the green
				    				// spawn must be set because in multiple-jukebox mode the
				    				// jukebox must lie in the green zone measured from it.
				    				if (event.getItem().getType() == Material.GOLD_RECORD && plugin.getGreenSpawn() != null)
				    				{
				    					if (plugin.getGreenTeam().containsKey(name))
				    					{	
				    						if (CheckJukeboxPermission(location, false))
				    						{
							    				plugin.getServer().broadcastMessage(ChatColor.GREEN + "Green" + ChatColor.GRAY + " team won!");
							    				plugin.getServer().broadcastMessage(ChatColor.GREEN + name + ChatColor.GRAY + " captured the record!");
			    				        		// The click is not cancelled on a win, so the normal
			    				        		// jukebox interaction still happens after the game
			    				        		// is stopped.
			    				        		plugin.stopTimers();
			    				        		plugin.setGameStarted(false);
				    						}
				    						else
				    						{
				    							// Cancelling keeps the record in the player's hand
				    							// when the jukebox is not an authorised one.
				    							event.setCancelled(true);
				    							if (plugin.isSingleJukebox())
				    								event.getPlayer().sendMessage(ChatColor.DARK_RED + "You must use the capture jukebox!");
				    							else
				    								event.getPlayer().sendMessage(ChatColor.DARK_RED + "You must use a jukebox within your spawn!");
				    						}
				    					}
				    				}
				    				else if (event.getItem().getType() == Material.GREEN_RECORD && plugin.getYellowSpawn() != null)
				    				{
				    					// Mirror case: a gold member scores with the green record
				    					// at a jukebox inside the gold zone, which is measured
				    					// from the yellow spawn.
				    					if (plugin.getGoldTeam().containsKey(name))
				    					{
				    						if (CheckJukeboxPermission(location, true))
				    						{
				    			                plugin.getServer().broadcastMessage(ChatColor.GOLD + "Gold" + ChatColor.GRAY + " team won!");
							    				plugin.getServer().broadcastMessage(ChatColor.GOLD + name + ChatColor.GRAY + " captured the record!");
			    				        		plugin.stopTimers();
			    				        		plugin.setGameStarted(false);
				    						}
				    						else
				    						{
				    							event.setCancelled(true);
				    							if (plugin.isSingleJukebox())
				    								event.getPlayer().sendMessage(ChatColor.DARK_RED + "You must use the capture jukebox!");
				    							else
				    								event.getPlayer().sendMessage(ChatColor.DARK_RED + "You must use a jukebox within your spawn!");
				    						}
				    					}
				    				}
				    			}
		    			}
		    		}
	    		}
		    }
	    	
	    	//team sign selection
	    	if (event.getClickedBlock().getType() == Material.SIGN_POST || event.getClickedBlock().getType() == Material.WALL_SIGN)
	    	{
	    		// The sign's state is read as a CraftSign; only the first line counts, with colour
	    		// codes removed and case ignored, and this works in any world and game state.
	    		CraftSign sgn = (CraftSign)event.getClickedBlock().getState();
	    		if (ChatColor.stripColor(sgn.getLine(0)).equalsIgnoreCase("[Green]"))
	    		{
		    		plugin.AddToGreen(event.getPlayer(), true, event.getPlayer());
	    		}
	    		else if (ChatColor.stripColor(sgn.getLine(0)).equalsIgnoreCase("[Gold]"))
	    		{
	    			plugin.AddToGold(event.getPlayer(), true, event.getPlayer());
	    		}
	    	}
	    	
	    	if (event.getClickedBlock() != null)
	    	{
		    	if (plugin.getGameWorld() != null)
		    	{
			    	Block blk = event.getClickedBlock();
			    	if (blk.getWorld().getName().equals(plugin.getGameWorld().getName()))
			    	{
						//chest use restrictions
				    	if (blk.getType() == Material.CHEST)
				    	{
				    		if (plugin.isGameStarted())
				    		{
				    			// Below Y 64 no chest opens for anyone holding either record; this
				    			// check does not return, so a later rule may also cancel and send
				    			// a second message.
				    			if (blk.getLocation().getBlockY() < 64 && (event.getPlayer().getInventory().contains(Material.GREEN_RECORD) || event.getPlayer().getInventory().contains(Material.GOLD_RECORD)))
				    			{
				    				//chest underwater - cannot be used while holding a record (only under Y 64)
				    				event.setCancelled(true);
				    				event.getPlayer().sendMessage(ChatColor.DARK_RED + "Chests cannot be used below water level during a CTR game, while holding a record!");
				    			}
				    			//used during CTR games
				    			if (plugin.getGreenTeam().containsKey(name))
				    			{
				    				// During the build stage a green member is blocked from chests
				    				// inside the gold zone, and from chests outside the green zone
				    				// while holding the green record.
				    				if (plugin.getYellowSpawn() != null && plugin.isBuildStage()){
				    					//protect chests during build stage
					    				if (!FailsBuildPermission(blk.getLocation(), true)){
					    					event.setCancelled(true);
					    					event.getPlayer().sendMessage(ChatColor.DARK_RED + "You cannot use chests inside the other team's spawn, during the build stage!");
					    				}
					    				else if (FailsBuildPermission(blk.getLocation(), false))
					    					if (event.getPlayer().getInventory().contains(Material.GREEN_RECORD))
					    					{
						    					event.setCancelled(true);
						    					event.getPlayer().sendMessage(ChatColor.DARK_RED + "You cannot use chests not inside your team's spawn, during the build stage, while holding your record!");
					    					}
				    				}
			    					// In defend mode a team may not open its own record chest;
			    					// plugin.isOpeningChest decides whether the clicked location
			    					// matches that chest.
			    					if (plugin.isDefendTheRecord()){
			    						if (plugin.isOpeningChest(plugin.getGreenRecordChestLoc(), blk.getLocation())){
					    					event.setCancelled(true);
					    					event.getPlayer().sendMessage(ChatColor.DARK_RED + "You cannot use the chest you're defending!");		    							
			    						}
			    					}
				    			}		    	    	
				    			else if (plugin.getGoldTeam().containsKey(name))
				    			{
				    				// Mirror of the green rules, with the zone arguments swapped.
				    				if (plugin.getGreenSpawn() != null && plugin.isBuildStage()){
				    					//protect chests during build stage
					    				if (!FailsBuildPermission(blk.getLocation(), false)){
					    					event.setCancelled(true);
					    					event.getPlayer().sendMessage(ChatColor.DARK_RED + "You cannot use chests inside the other team's spawn, during the build stage!");		    					
					    				}
					    				else if (FailsBuildPermission(blk.getLocation(), true))
					    					if (event.getPlayer().getInventory().contains(Material.GOLD_RECORD))
					    					{
						    					event.setCancelled(true);
						    					event.getPlayer().sendMessage(ChatColor.DARK_RED + "You cannot use chests not inside your team's spawn, during the build stage, while holding your record!");
					    					}
				    				}
				    				if (plugin.isDefendTheRecord())
				    				{
			    						if (plugin.isOpeningChest(plugin.getGoldRecordChestLoc(), blk.getLocation())){
					    					event.setCancelled(true);
					    					event.getPlayer().sendMessage(ChatColor.DARK_RED + "You cannot use the chest you're defending!");		    							
			    						}
				    				}
				    			}		    	    	
				    			else
				    			{
			    					// During a game, players in the game world who are on neither
			    					// team cannot use any chest.
			    					event.setCancelled(true);
			    					event.getPlayer().sendMessage(ChatColor.DARK_RED + "Chests cannot be used by people not playing during a CTR game!");
			    				}
				    		}
				    		else
				    		{
				    			//team chests cannot be used until the game begins
				    			if (plugin.getGreenChestLoc() != null)
		    						if (plugin.isOpeningChest(plugin.getGreenChestLoc(), blk.getLocation())){
				    					event.setCancelled(true);
				    					event.getPlayer().sendMessage(ChatColor.DARK_RED + "Team chests cannot be used until the CTR game starts!");		    							
		    						}
				    			if (plugin.getGoldChestLoc() != null)
			    					if (plugin.isOpeningChest(plugin.getGoldChestLoc(), blk.getLocation())){
					    				event.setCancelled(true);
					    				event.getPlayer().sendMessage(ChatColor.DARK_RED + "Team chests cannot be used until the CTR game starts!");		    							
			    					}
				    		}
				    	}
				    	else if (blk.getType() == Material.JUKEBOX)
				    	{
				    	}
					}
		    	}
	    	}
    	}
    }
    /**
     * Compares block coordinates only and ignores the world; for example (10.7, 64, 3.2) and
     * (10.1, 64.9, 3.99) both floor to (10, 64, 3) and match.
     */
    public Boolean LocationSame(Location l1, Location l2)
    {
    	if (l1.getBlockX() == l2.getBlockX() && l1.getBlockY() == l2.getBlockY() && l1.getBlockZ() == l2.getBlockZ())
    		return true;
    	return false;
    }
    /**
     * For team members in the game world during a game, this enforces team wool helmets, keeps
     * players out of the other team's zone in the build stage, and pulls players holding their own
     * record back to their spawn.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerMove(PlayerMoveEvent event)
    {
    	if (moveMessageReset > 0)
    		moveMessageReset--;
    	//prevent players passing through building zones during the build stage
    	if (plugin.getGameWorld() != null)
    	{
    		if (event.getTo().getWorld().getName().equals(plugin.getGameWorld().getName()))
    		{
    			if (plugin.isGameStarted())
    			{
    				String name = event.getPlayer().getName();
    				// Stays null for players on neither team, which skips all rules below.
    				Boolean gold = null;
    				Location l;
    				if (plugin.getGreenTeam().containsKey(name))
    				{
    					gold = false;
    				}
    				else if (plugin.getGoldTeam().containsKey(name))
    				{
    					gold = true;
    				}
    				if (gold != null)
    				{
    					//Force wool helmets
    					if (plugin.isWoolHelmet() == true)
    					{
    						PlayerInventory inv = event.getPlayer().getInventory();
    						Boolean checkInv = false;
    						// A helmet is wrong if missing, not wool, or wool whose data is not
    						// the team value (4 for gold, 5 for green); for example a gold member
    						// wearing data 5 wool triggers the fix.
    						if (inv.getHelmet() == null)
    							checkInv = true;
    						else if (inv.getHelmet().getType() != Material.WOOL)
    							checkInv = true;
    						else if (inv.getHelmet().getData().getData() != (gold ? 4 : 5))
    							checkInv = true;
    						if (checkInv == true)
    						{
    							// The first 36 slots are scanned and every yellow or green wool
    							// stack in them is removed, so spare team wool cannot be swapped
    							// in; the helmet slot is handled separately below.
    							int total = 36;
    							for (int i = 0; i < total; i++)
    							{
    								ItemStack item = inv.getItem(i);
    								if (item != null)
	    								if (item.getType() == Material.WOOL)
	    									if (item.getDurability() == 4 || item.getDurability() == 5)//yellow or green
	    										inv.setItem(i, null);		    											
    							}
		    					// A missing or non-wool helmet is overwritten with the team wool,
		    					// and wool of the wrong colour is replaced.
		    					if (inv.getHelmet() == null || inv.getHelmet().getType() != Material.WOOL)
		    					{
			    					if (gold) inv.setHelmet(plugin.getGoldWool());
			    					else inv.setHelmet(plugin.getGreenWool());
		    					}
			    				else
			    					if (gold)
			    					{
			    						if (inv.getHelmet().getData().getData() != 4)
			    							inv.setHelmet(plugin.getGoldWool());
			    					}
			    					else
			    						if (inv.getHelmet().getData().getData() != 5)
			    							inv.setHelmet(plugin.getGreenWool());
    						}
    					}
	    				// FailsBuildPermission with !gold tests the other team's zone, so a false
	    				// result means the destination lies inside it; for example a green member
	    				// stepping into the gold zone during the build stage is sent back to the
	    				// green spawn.
	    				if (!FailsBuildPermission(event.getTo(), !gold) && plugin.isBuildStage())
    					{
    						l = event.getFrom().clone();
    						l.setPitch(event.getTo().getPitch());
    						l.setYaw(event.getTo().getYaw());
    						// The push back only happens while the player's current block Y is
    						// above 60.
    						if (event.getPlayer().getLocation().getBlockY() > 60)
    						{
    							if (gold)
    								event.setTo(GetRespawnBlock(plugin.getYellowSpawn()));
    							else    							
    								event.setTo(GetRespawnBlock(plugin.getGreenSpawn()));
    							SendMoveMessage(event.getPlayer(), ChatColor.DARK_RED + "You can't enter that area during the build time!");
    						}
    					}
	    				//prevent players holding their own record from leaving their spawn area
	    				Inventory i = event.getPlayer().getInventory();
	    				// This check runs whenever the game is started: a player carrying their
	    				// own record whose destination is outside their own zone is moved to their
	    				// team spawn.
	    				if (i.contains(Material.GREEN_RECORD) && !gold){
	    					if (FailsBuildPermission(event.getTo(), gold)){
		    					event.setTo(GetRespawnBlock(plugin.getGreenSpawn()));
								SendMoveMessage(event.getPlayer(), ChatColor.DARK_RED + "You can't leave spawn with your record, during the build time!");
	    					}
	    				}
	    				else if (i.contains(Material.GOLD_RECORD) && gold){
	    					if (FailsBuildPermission(event.getTo(), gold)){
			    				event.setTo(GetRespawnBlock(plugin.getYellowSpawn()));
								SendMoveMessage(event.getPlayer(), ChatColor.DARK_RED + "You can't leave spawn with your record, during the build time!");
	    					}
	    				}
    				}
    			}
    		}
    	}
    }
    /**
     * Sends at most one message per countdown window and restarts the shared countdown, so a
     * player pushed back on every move is not flooded with text.
     */
    void SendMoveMessage(Player p, String text)
    {
    	if (moveMessageReset == 0)
    	{
    		p.sendMessage(text);
    		moveMessageReset = 4;
    	}
    }
    /**
     * During a game, a team member's message is delivered only to the Player objects stored in
     * their own team map, which includes the sender; chat from anyone else is not changed.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(PlayerChatEvent event) {		
    	String name = event.getPlayer().getName();
    	if (plugin.isGameStarted())
    	{
    		//Lookup sender, only allow player to chat on their own team
    		if (plugin.getGoldTeam().containsKey(name) || plugin.getGreenTeam().containsKey(name))
    		{
    			// Clearing first means players on neither team and the other team do not receive
    			// the message.
    			event.getRecipients().clear();
    			
    			if (plugin.getGreenTeam().containsKey(name))
    			{
    				//green team
    				Object[] players = plugin.getGreenTeam().values().toArray();
    				for (int i = 0; i < players.length; i++)
    				{
    					event.getRecipients().add((Player)players[i]);
    				}
    			}
    			else if (plugin.getGoldTeam().containsKey(name))
    			{
    				//gold team
    				Object[] players = plugin.getGoldTeam().values().toArray();
    				for (int i = 0; i < players.length; i++)
    				{
    					event.getRecipients().add((Player)players[i]);
    				}
    			}   
    		}
    	}
    }
    
    //used for loading or saving player inventory when/while moving to and from game world
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
    	// Only cross-world teleports are handled, and only once a game world is set; worlds are
    	// compared by name.
    	if (plugin.getGameWorld() != null)
        	if (!event.getTo().getWorld().getName().equals(event.getFrom().getWorld().getName()))
           	{
           		// Leaving the game world restores the saved inventory, except for a nether trip
           		// recorded by onPlayerPortal, where the game inventory is kept in the nether.
           		if ((!event.getTo().getWorld().getName().equals(plugin.getGameWorld().getName())) && event.getFrom().getWorld().getName().equals(plugin.getGameWorld().getName()))
        		{
        			//player moved out of game world - load previous inventory if available
        			if (!event.getTo().getWorld().getName().equalsIgnoreCase("world_nether"))
        			{
	        			Player p = event.getPlayer();
	                	plugin.LoadInventory(p, true);
	        			String name = event.getPlayer().getName();
	        			if (plugin.getNetherUsers().containsKey(name))
	        				plugin.getNetherUsers().remove(name);
        			}
        			else if (!plugin.getNetherUsers().containsKey(event.getPlayer().getName()))
        			{
	        			Player p = event.getPlayer();
	                	plugin.LoadInventory(p, true);
        			}
        		}
        		else if (event.getFrom().getWorld().getName().equalsIgnoreCase("world_nether"))
        		{
        			// Arriving in the game world from the nether: a player with no portal record
        			// has their inventory saved and cleared; a recorded portal user already
        			// carries the game inventory, so only the record is dropped.
        			if (event.getTo().getWorld().getName().equals(plugin.getGameWorld().getName()))
        			{
        				if (!plugin.getNetherUsers().containsKey(event.getPlayer().getName()))
        				{
        					Player p = event.getPlayer();
        					plugin.SaveInventory(p);
        					p.getInventory().clear();
    						p.getInventory().setArmorContents(new ItemStack[4]);
        				}
        				else
        				{
        					plugin.getNetherUsers().remove(event.getPlayer().getName());
        				}
        			}
        			else if (plugin.getNetherUsers().containsKey(event.getPlayer().getName()))
        			{
	        			//used nether portal to travel to another world - restore inventory
	        			Player p = event.getPlayer();
		                plugin.LoadInventory(p, true);
		                plugin.getNetherUsers().remove(p.getName());
        			}
        		}
        		else if (event.getTo().getWorld().getName().equals(plugin.getGameWorld().getName()))
        		{
        			// The saved-inventory check stops a second entry from overwriting the
        			// inventory saved on the first.
        			if (!plugin.getInventories().containsKey(event.getPlayer().getName()))
        			{
        				//player moved into game world - save and clear inventory if not already saved
        				Player p = event.getPlayer();
        				plugin.SaveInventory(p);
    					p.getInventory().clear();
        				p.getInventory().setArmorContents(new ItemStack[4]);
        			}        			
        		}
   			}
    }    
    /**
     * Runs at HIGHEST priority so the respawn point set here is applied after lower-priority
     * handlers have run.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
    	//set respawn location for gold team / green team members
    	Location respawn = null;
    	Boolean teleport = false;
    	Player plyr = event.getPlayer();
    	if (plugin.getGameWorld() != null)
    	{
    		if (plugin.isGameStarted())
    		{
    			// The death count is shown only when fighting is possible: after the build stage,
    			// or during it if PvP is enabled then.
    			if (!plugin.isBuildStage() || plugin.isPvpInBuildTime() == true)
    				plyr.sendMessage(ChatColor.RED + "You've died " + plugin.getDeaths(plyr) + " time(s)!");  
    			String name = event.getPlayer().getName();
		    	if (plugin.getGreenTeam().containsKey(name))
		    	{
		    		if (plugin.getGreenSpawn() != null)
		    		{
		    			// Team members respawn above their team spawn; if the spawn is unset, or
		    			// the player is on no team, no location is set here.
		    			respawn = GetRespawnBlock(plugin.getGreenSpawn());
		    			teleport = true;
		    		}
		    	}
		    	else if (plugin.getGoldTeam().containsKey(name))
		    	{
		    		if (plugin.getYellowSpawn() != null)
		    		{
		    			respawn = GetRespawnBlock(plugin.getYellowSpawn());
		    			teleport = true;
		    		}
		    	}
    		}
    		else if (plyr.getWorld().getName().equals(plugin.getGameWorld().getName()))
    			event.setRespawnLocation(plugin.getGameWorld().getSpawnLocation());
    	}
    	else
    	{
    		teleport = false;
    	}
    	if (teleport)
    	{
    		event.setRespawnLocation(respawn);
    	}
    	else
    	{
    		// The stored inventory is restored only when no game world is set.
    		if (plugin.getGameWorld() == null)
    			plugin.LoadInventory(plyr, true);
    	}
	}
    //finds the first location above the given one with two free air blocks for a player to spawn in (vertically only)
    public Location GetRespawnBlock(Location base)
    {
    	// A new Location keeps the base's exact x and z, but its yaw and pitch start at zero.
    	Location propose = new Location(base.getWorld(), base.getX(), base.getY(), base.getZ());
    	// The base block's own Y is never tested; the scan starts one block above it and stops
    	// below 127, for example base Y 70 tests 71/72, then 72/73, and so on.
    	for (int i = base.getBlockY() + 1; i < 127; i++)
    	{
			//set propose to top location
    		Location above = propose.clone();
    		propose.setY(i);
    		above.setY(i + 1);
    		// Blocks are read from the game world regardless of the base location's world.
    		if (plugin.getGameWorld().getBlockAt(propose).getType() == Material.AIR && plugin.getGameWorld().getBlockAt(above).getType() == Material.AIR)
    		{
    			//location is free
    			return propose;
    		}
    	}
    	//could not find free location, return the location at the top of the world
    	propose.setY(128.0);
    	return propose;
    }
    
    /**
     * Single-jukebox mode accepts only the configured jukebox by block coordinates;
     * multiple-jukebox mode accepts any jukebox inside the team's zone, where gold is measured
     * from the yellow spawn.
     */
    public Boolean CheckJukeboxPermission(Location l, boolean gold)
    {
    	//check if jukebox is correctly authorised, according to level of protection
		if (plugin.isSingleJukebox())
		{
			//single jukebox mode
			if (LocationSame(plugin.getJukeboxLocation(), l))
				return true;
		}
		else
		{
			//multiple jukebox mode
			if (FailsBuildPermission(l, gold) == false)
				return true;
		}
    	return false;
    }
    
    /**
     * With wall protection and a team rectangle, a location inside the rectangle always passes.
     * Outside it, wallsOnly returns failure at once, otherwise the spawn-radius test decides.
     * Example: rectangle x 100, z 200, width 20, depth 30 passes (110, 215); (125, 215) is then
     * checked against the spawn radius.
     */
    public Boolean FailsBuildPermission(Location l, boolean gold, boolean wallsOnly)
    {
    	//check against walls first
    	if (plugin.isUseWallProtection())
    	{
    		if (gold)
    		{
    			if (plugin.isGoldHasRectangle())
    				if (OutsideRectangle(l, plugin.getGoldRectangleX(), plugin.getGoldRectangleZ(), plugin.getGoldRectangleWidth(), plugin.getGoldRectangleDepth()))
    				{						
    					if (wallsOnly)
    						return true;
    				}
    				else
    					return false;
    		}
    		else
    		{
    			if (plugin.isGreenHasRectangle())
    				if (OutsideRectangle(l, plugin.getGreenRectangleX(), plugin.getGreenRectangleZ(), plugin.getGreenRectangleWidth(), plugin.getGreenRectangleDepth()))
    				{
    					if (wallsOnly)
    						return true;
    				}
    				else
    					return false;
    		}
    	}
		// With wallsOnly, a team with no rectangle, or wall protection off, never fails here
		// because the radius test is skipped.
		if (!wallsOnly)
		{
	    	if (gold)
	    	{
	    		// Failure means the horizontal squared distance from the team spawn exceeds the
	    		// configured squared build distance.
	    		if (TwoDDistanceSquared(l, plugin.getYellowSpawn()) > plugin.getSpawnBuildDistanceSquared())
	    			return true;
	    	}
	    	else
	    	{
	    		if (TwoDDistanceSquared(l, plugin.getGreenSpawn()) > plugin.getSpawnBuildDistanceSquared())
	    			return true;
	    	}
		}
		return false;
    }
    
    /**
     * The usual zone test: inside the team's wall rectangle or within the spawn radius.
     */
    public Boolean FailsBuildPermission(Location l, boolean gold)
    {
    	return FailsBuildPermission(l, gold, false);
    }
    
    /**
     * Squared horizontal distance in whole blocks, with Y ignored, so it can be compared with a
     * squared radius without a square root; for example (0, 0) to (3, 4) gives 25, which passes a
     * radius of 5 since 25 is not greater than 25.
     */
    public int TwoDDistanceSquared(Location l1, Location l2)
    {
        int xDiff = l2.getBlockX() - l1.getBlockX();
        int zDiff = l2.getBlockZ() - l1.getBlockZ();
    	return xDiff * xDiff + zDiff * zDiff;
    }
    
    /**
     * The rectangle is half-open: with x 100 and width 20, block X 100 to 119 is inside and 120 is
     * outside; the same holds for z and depth.
     */
    public boolean OutsideRectangle(Location l, int x, int z, int width, int depth)
    {
    	//returns true if outside rectangle
    	int lX = l.getBlockX();
    	int lZ = l.getBlockZ();
    	if (lX < x)
    		return true;
    	if (lZ < z)
    		return true;
    	if (lX >= x + width)
    		return true;
    	if (lZ >= z + depth)
    		return true;
    	return false;
    }
}
