package com.elbenix.Mirosta.CaptureTheRecord;

import com.nijiko.permissions.PermissionHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class CaptureTheRecord extends JavaPlugin {

	//HashMap for keeping track of kills and deaths
	private HashMap<String, Integer> kills;
	private HashMap<String, Integer> deaths;
	
	private static PermissionHandler permissionHandler;
	
	private HashMap<String, Player> goldTeam;
	private HashMap<String, Player> greenTeam;

	private Location greenSpawn;
	private Location yellowSpawn;
	private Location goldChestLoc;
	private Location greenChestLoc;
	private Location goldRecordChestLoc;
	private Location greenRecordChestLoc;
	
	private World gameWorld;
	
	private Boolean defendTheRecord = false;
	private Boolean enforceMaxDist = false;
	
	Boolean walls = false;
	Location WallL1 = null;
	Location WallL2 = null;
	
	private Location jukeboxLocation;
		
	ItemStack[] gameStartItems;
	Boolean[] itemsPerPlayer;
	
	CTRPlayerListener playerListener;
	
	private Boolean BuildStage = false;
	private Boolean useWallProtection = true;
	private Boolean singleJukebox = false;
	private Boolean voteInProgress = false;
	
	private int BuildMinutes = 120;
	private int captureMinutes = 60;
	private int BuildTimeLeft = 120;
	private int captureTimeLeft = 60;
	
	Timer buildTimer;
	Timer captureTimer;
	Timer continuousTimer;
	
	private boolean goldHasRectangle = false;
	private int goldRectangleX;
	private int goldRectangleZ;
	private int goldRectangleWidth;
	private int goldRectangleDepth;
	
	private boolean greenHasRectangle = false;
	private int greenRectangleX;
	private int greenRectangleZ;
	private int greenRectangleWidth;
	private int greenRectangleDepth;
	
	private boolean woolHelmet;
	private boolean pvpInBuildTime;
	
	private ItemStack goldWool;
	private ItemStack greenWool;
	
	private CompassMode compassMode = CompassMode.Normal;
	
	//WRITE CONFIG
	void WriteDefaultConfig(){
		if (getDataFolder().exists() == true) {
			File config = new File(getDataFolder(), "config.yml");
			try{
				if(config.createNewFile()==false)
					System.out.println("CTR> Couldn't create default config file");
				else{
					FileWriter fw = new FileWriter(config);
					fw.write("ctr:\r\n");
					fw.write("    version: "+this.getDescription().getVersion()+"\r\n");
					fw.write("    defaults:\r\n");
					fw.write("        autosort team: false\r\n");
					fw.write("        build time: 120\r\n");
					fw.write("        capture time: 120\r\n");
					fw.write("        spawn radius: 20\r\n");
					fw.write("        max distance: 300\r\n");
					fw.write("        enforce max distance: false\r\n");
					fw.write("        wall protection: false\r\n");
					fw.write("        creepers on: false\r\n");
					fw.write("        single jukebox: false\r\n");
					fw.write("        friendly fire: false\r\n");
					fw.write("        pvp in build time: false\r\n");
					fw.write("        wool helmet: true\r\n");
                    fw.write("        compass mode: normal\r\n");
					fw.write("    continuous mode:\r\n");
					fw.write("        enabled: true\r\n");
					fw.write("        minimum votes: 6\r\n");
					fw.write("        maximum votes: 0.8\r\n");
					fw.write("        vote seconds: 300\r\n");
					fw.write("        finished options: [none]\r\n");
					fw.write("    team chest:\r\n");
					fw.write("        items per member: false\r\n");
					fw.write("        team chest items: [265 32 true,306]\r\n");
					fw.write("    allowed commands:\r\n");
					fw.write("        - banter,true\r\n");
					fw.write("        - joingold,false\r\n");
					fw.write("        - joingreen,false\r\n");
					fw.write("        - jointeam,false\r\n");
					fw.write("        - telegameworld,false\r\n");
					fw.write("        - leavegame,true\r\n");
					fw.write("        - stopgame,false\r\n");
					fw.write("        - gametime,true\r\n");
					fw.write("        - telegold,true\r\n");
					fw.write("        - telegreen,true\r\n");
					fw.write("        - teamlist,true\r\n");
					fw.close();
					System.out.println("CTR> Created default config file");
				}
			}
			catch (IOException e) {
				System.out.println("CTR> Couldn't create default config file");
				e.printStackTrace();
			}
			
		}		
	}
	
	/**
	 * Static because the permission handler it consults is static.
	 */
	static Boolean FailedPermissions(String permissionNode, CommandSender sender, boolean opOnly){
		if(permissionHandler != null){
			// Returns true when the sender is denied. The cast to Player assumes callers have
			// checked instanceof first, as the command executors do. Ops always pass. Without a
			// permission handler, non-ops pass unless the command is op-only.
			if(((Player) sender).isOp())
				return false;
			else if (permissionHandler.has((Player)sender, permissionNode))
				return false;
			else
				return true;
		}
		else if(((Player) sender).isOp() || !opOnly)
			return false;
		else
			return true;
	}
	
	static void sendDefaultPermissionError(CommandSender sender){
		if(permissionHandler != null)
			sender.sendMessage(ChatColor.DARK_RED + "You don't have the permissions required to use this command!");
		else
			sender.sendMessage(ChatColor.DARK_RED + "Only ops can use this command!");
	}
	
	static void sendOtherUserPermissionError(CommandSender sender){
		if(permissionHandler != null)
			sender.sendMessage(ChatColor.DARK_RED + "You don't have the permissions required to use this command on other players!");
		else
			sender.sendMessage(ChatColor.DARK_RED + "Only ops can use this command on other players!");
	}
	
	/**
	 * Returns true when the start must be refused, after telling the sender why. False means the
	 * game may start.
	 */
	boolean ValidateStart(CommandSender sender){
		if(gameWorld == null)
		{
			sender.sendMessage(ChatColor.DARK_RED + "Game world not set yet!");
			return true;
		}
		else if(useWallProtection && (!goldHasRectangle || !greenHasRectangle))
		{
			sender.sendMessage(ChatColor.DARK_RED + "You need to have the bedrock walls set to use wall protection!");
			return true;
		}
		else if(singleJukebox){
			if(jukeboxLocation == null){
				sender.sendMessage(ChatColor.DARK_RED + "Shared jukebox not set!");
				return true;
			}
			else if(jukeboxLocation.getBlock().getType() != Material.JUKEBOX){
				sender.sendMessage(ChatColor.DARK_RED + "Shared jukebox has been removed!");
				return true;
			}
				
		}
		
		if(isGameStarted()){
			sender.sendMessage(ChatColor.DARK_RED + "Game already started!");
			return true;
		}
		else if(yellowSpawn != null && greenSpawn != null) {
			if(useWallProtection){
				// Wall rectangles are recomputed from the spawns on every valid start. StartGame
				// then reads them for the record chest positions.
				CalculateWallRectangle(true, yellowSpawn);
				CalculateWallRectangle(false, greenSpawn);				
			}
			return false;
			}
		
		else{
			if(yellowSpawn == null && greenSpawn == null)
				sender.sendMessage(ChatColor.DARK_RED + "Neither spawn have been set!");
			else if(yellowSpawn == null)
				sender.sendMessage(ChatColor.DARK_RED + "Gold spawn hasn't been set!");
			else
				sender.sendMessage(ChatColor.DARK_RED + "Green spawn hasn't been set!");
			return true;
		}
	}
	
	void cmd_startGame(){
		getCommand("startgame").setExecutor(new CommandExecutor()
		{
			public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
			{
				if((sender instanceof Player) && FailedPermissions("ctr.game.start", sender, true))
				{
					sendDefaultPermissionError(sender);
					return true;
				}
				else
				{
					if(ValidateStart(sender))
						return true;
					else{

						// A manual start replaces a running vote, so the vote timer is cancelled
						// before the game begins.
						if(voteInProgress){
							voteInProgress = false;
							continuousTimer.cancel();
							getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voting cancelled");
						}
						
						StartGame();				
						return true;
					}
				}
            }
        });
	}
	
	void StartGame(){
				
		// The started flag is set first, so ValidateStart refuses any later start while this game
		// runs.
		setGameStarted(true);
		BuildStage = true;
		BuildTimeLeft = BuildMinutes;
		captureTimeLeft = captureMinutes;
		
		if(defendTheRecord == false)
			getServer().broadcastMessage(ChatColor.DARK_GREEN + "CTR game starting!");
		else
			getServer().broadcastMessage(ChatColor.DARK_GREEN + "DTR game starting!");
		
		if(walls)
		{
			Location b1 = WallL1;
			Location b2 = WallL2;
			SetWalls(b1, b2, Material.BEDROCK, true, true);
		}
		
		List<Entity> entities = gameWorld.getEntities();
		for (int i = 0; i < entities.size(); i++)
		{
			Entity ent = entities.get(i);
	      	if (ent instanceof Creeper)
	      	{
	      		entities.remove(i);
	      		i--;
	      	}
		}
		
		kills.clear();
		deaths.clear();
		
		if(defendTheRecord){
			// The record chest goes at the rectangle centre at height 64, using integer division.
			// X = 100 with width 31 gives 115.
			goldRecordChestLoc = new Location(gameWorld, goldRectangleX + goldRectangleWidth / 2, 64.0, goldRectangleZ + goldRectangleDepth / 2);
			greenRecordChestLoc = new Location(gameWorld, greenRectangleX + greenRectangleWidth / 2, 64.0, greenRectangleZ + greenRectangleDepth / 2);
			
			// Must run after the record chest locations above are set, because the disc is centred
			// on them.
			setBedrockCircle(true);
			setBedrockCircle(false);
		}

        Block bGd = goldChestLoc.getBlock();
        Block bGn = greenChestLoc.getBlock();
        
        // Both team chest positions are turned into chests whatever block stood there. They are
        // then emptied, so nothing carries over from an earlier game.
        bGd.setType(Material.CHEST);
        bGn.setType(Material.CHEST);
        
        Chest cGd = (Chest)bGd.getState();
        Chest cGn = (Chest)bGn.getState();
        
        cGd.getInventory().clear();
        cGn.getInventory().clear();
        
        if(defendTheRecord == false){
        	cGd.getInventory().addItem(new ItemStack[] { new ItemStack(Material.GOLD_RECORD, 1) });
        	cGn.getInventory().addItem(new ItemStack[] { new ItemStack(Material.GREEN_RECORD, 1) });
        }
        else{
        	Block bRGd = goldRecordChestLoc.getBlock();
        	Block bRGn = greenRecordChestLoc.getBlock();
        
        	bRGd.setType(Material.CHEST);
        	bRGn.setType(Material.CHEST);
        
        	Chest cRGd = (Chest)bRGd.getState();
        	Chest cRGn = (Chest)bRGn.getState();
        
        	cRGd.getInventory().clear();
        	cRGn.getInventory().clear();
        	
        	cRGd.getInventory().addItem(new ItemStack[] { new ItemStack(Material.GOLD_RECORD, 1) });
        	cRGn.getInventory().addItem(new ItemStack[] { new ItemStack(Material.GREEN_RECORD, 1) });
        }
        
        if(gameStartItems != null)
        {
        	int am;
        	ItemStack item;
        	for (int i = 0; i < gameStartItems.length; i++)
            {
                item = gameStartItems[i];
                am = item.getAmount();
                // Per-member items scale with team size, so 32 per member for a team of 3 puts 96
                // in the chest. A zero amount, or an empty team with scaling on, adds nothing.
                // itemsPerPlayer must be at least as long as gameStartItems.
                if (itemsPerPlayer[i]) am = am * goldTeam.size();
                if (am > 0) {
                	cGd.getInventory().addItem(new ItemStack[] { new ItemStack(item.getType(), am) });
                	// firstEmpty() below zero means no free slot is left after adding, so this
                	// only reports a full chest.
                	if(cGd.getInventory().firstEmpty() < 0)
                		System.out.println("CTR> Gold Team Chest full!");
                }
                // am was overwritten with the gold total above, so green recomputes from the base
                // amount. Unscaled items keep the base amount for both chests.
                if (itemsPerPlayer[i]) am = item.getAmount() * greenTeam.size();
                if (am > 0) {
                	cGn.getInventory().addItem(new ItemStack[] { new ItemStack(item.getType(), am) });
                	if(cGn.getInventory().firstEmpty() < 0)
                		System.out.println("CTR> Green Team Chest full!");
                }
            }
        	
        }
        
        // Zero build minutes skips the build stage: capture begins at once with PvP on.
        if(BuildMinutes > 0){
        	getServer().broadcastMessage(ChatColor.DARK_GREEN + "Build time remaining: " + BuildTimeLeft + " min/s");
	        setBuildTimer();
	        // Build-time PvP is optional. Without it, PvP stays off until the capture stage turns
	        // it on.
	        if(pvpInBuildTime)
	        	gameWorld.setPVP(true);
        }
        else{
        	BuildStage = false;
        	getServer().broadcastMessage(ChatColor.DARK_GREEN + "You have " + captureTimeLeft + " min/s to capture the other side's record");
        	gameWorld.setPVP(true);
        	setCaptureTimer();
        }
        gameWorld.setTime(0);
        
        Player p;
        Object[] goldTm = goldTeam.values().toArray();
        for (int i = 0; i < goldTm.length; i++)
        {
            p = (Player)goldTm[i];
            // The inventory is saved only for players coming from another world, judged by world
            // name.
            if(p.getWorld().getName() != gameWorld.getName())
            	SaveInventory(p);
            p.getInventory().clear();
            // Four empty stacks clear all armour slots. The wool helmet is set afterwards so it
            // stays on.
            p.getInventory().setArmorContents(new ItemStack[4]);
            if(woolHelmet) p.getInventory().setHelmet(goldWool);
            p.teleport(playerListener.GetRespawnBlock(yellowSpawn));
            // 20 is full health.
            p.setHealth(20);
            p.setCompassTarget(GetCompassTarget(p, true));
            
        }
        Object[] greenTm = greenTeam.values().toArray();
        for (int i = 0; i < greenTm.length; i++)
        {
            p = (Player)greenTm[i];
            if(p.getWorld().getName() != gameWorld.getName())
            	SaveInventory(p);
            p.getInventory().clear();
            p.getInventory().setArmorContents(new ItemStack[4]);
            if(woolHelmet) p.getInventory().setHelmet(greenWool);
            p.teleport(playerListener.GetRespawnBlock(greenSpawn));
            p.setHealth(20);
            p.setCompassTarget(GetCompassTarget(p, false));            
        }
	}
	
	Location GetCompassTarget(Player plyr, boolean gold){
		
		// compass modes in their declaration order
		switch (compassMode.ordinal()) {
			case 0:
				return plyr.getWorld().getSpawnLocation();
			case 1:
				// point at the other team's spawn
				if(gold)
					return greenSpawn;
				else
					return yellowSpawn;
			case 2:
				// point at the own team's spawn
				if(gold)
					return yellowSpawn;
				else
					return greenSpawn;
			default:
				return plyr.getWorld().getSpawnLocation();
		}
	}
	
	void setBedrockCircle(boolean gold){
		Location centre;
		int x;
		int z;
		int width;
		int depth;
		
		if(gold == true){
        	centre = goldRecordChestLoc;
        	width = goldRectangleWidth;
        	depth = goldRectangleDepth;
        }
		else{
			centre = greenRecordChestLoc;
			width = greenRectangleWidth;
        	depth = greenRectangleDepth;
		}
			
		
		int radius;
        // Radius is a quarter of the smaller rectangle side, so width 40 and depth 30 give 30 / 4
        // = 7. The square loop plus the distance test cuts out a disc. The disc sits one block
        // below the chest, so the y offset of 1 counts in the distance: (7, 0) is about 7.07 away
        // and stays unchanged.
        if (width <= depth) radius = width / 4; else radius = depth / 4;
		
		Location loc;
		for (z = -radius; z <=radius; z++){
	    	for (x = -radius; x <=radius; x++){
	    		loc = centre.clone();
	    		loc.add(x, -1, z);
	    		Block b = gameWorld.getBlockAt(loc);
	    		if(loc.distance(centre) <= radius){
		    		b.setType(Material.BEDROCK);
		    	}
	    	}
		}
	}
	
	void setBuildTimer(){
		buildTimer = new Timer();
        // The task runs at once and then every minute. On that first run BuildTimeLeft equals
        // BuildMinutes, so it skips a second announcement and just counts down. With 120 build
        // minutes the last run, at minute 120, sees 0 and ends the stage.
        buildTimer.scheduleAtFixedRate(new TimerTask() {       	
                @Override
                public void run() {
                	
                	//check if there are less than 10 minutes left, or if its a multiple of 20 minutes
            		if(((BuildTimeLeft < 10) || (Math.IEEEremainder(BuildTimeLeft , 20) == 0)) && BuildTimeLeft != 0 && BuildTimeLeft != BuildMinutes)
            		{
            			String message = ChatColor.DARK_GREEN + "Build time remaining: " + BuildTimeLeft + " min/s";
            			if(BuildTimeLeft < 10)
            				message = ChatColor.DARK_GREEN + "Build time remaining: " + BuildTimeLeft + " min/s Don't forget, your record must be in a chest in your spawn, or you will lose!";
            			getServer().broadcastMessage(message);
            		}
        			if (BuildTimeLeft > 0)
        				BuildTimeLeft--;
        			else
        			{
        				// Ending the build stage checks each team's record. If neither has its
        				// record in spawn, it is a draw. If only one does, that team wins. Only if
        				// both do does the capture stage start.
        				BuildStage = false;
        				if(!SpawnContainsRecord(true)){
        					if(!SpawnContainsRecord(false)){
        						getServer().broadcastMessage(ChatColor.DARK_GREEN + "It's a draw, neither team's record was in a chest, in their spawn area!");
        						setGameStarted(false);
        						stopTimers();
        					}
        					else{
        						getServer().broadcastMessage(ChatColor.GREEN + "Green" + ChatColor.DARK_GREEN + " team won! Gold team's record wasn't in a chest, in their spawn area!");
        						setGameStarted(false);
        						stopTimers();
        					}    					
        				}
        				else if(!SpawnContainsRecord(false)){
        					getServer().broadcastMessage(ChatColor.GOLD + "Gold" + ChatColor.DARK_GREEN + " team won! Green team's record wasn't in a chest, in their spawn area!");
        					setGameStarted(false);
        					stopTimers();
    					}
						else{
	        				getServer().broadcastMessage(ChatColor.DARK_GREEN + "Build time over! You can now attack the other side!");
	        				getServer().broadcastMessage(ChatColor.DARK_GREEN + "You have " + captureTimeLeft + " min/s to capture the other side's record");
	        				gameWorld.setPVP(true);
	        				// setCaptureTimer cancels buildTimer from inside its own task. The
	        				// current run finishes, and no later build run happens.
	        				setCaptureTimer();
        				}
        			}
                }
            }, 0L, 60L * 1000L);
	}
	
	void setCaptureTimer(){
		if(buildTimer != null)
			buildTimer.cancel();
		// The wall is cleared only when both wall corners are set.
		if(walls && WallL1 != null && WallL2 != null)
			ClearWall();
		captureTimer = new Timer();
        captureTimer.scheduleAtFixedRate(new TimerTask() {       	
                @Override
                public void run() {
                	//check if there are less than 10 minutes left, or if its a multiple of 20 minutes
            		if(((captureTimeLeft < 10) || (Math.IEEEremainder(captureTimeLeft , 20) == 0)) && captureTimeLeft != 0 && captureTimeLeft != captureMinutes)
            			getServer().broadcastMessage(ChatColor.DARK_GREEN + "Capture time remaining: " + captureTimeLeft + " min/s");
        			// The capture timer uses the same count from captureMinutes. Reaching 0 ends
        			// the game as a draw with PvP off.
        			if (captureTimeLeft > 0)
        				captureTimeLeft--;
        			else
        			{
        				setGameStarted(false);
        				gameWorld.setPVP(false);
        				getServer().broadcastMessage(ChatColor.DARK_GREEN + "It's a draw!");
        				// Cancelling from inside the task stops later runs once this one returns.
        				captureTimer.cancel();
        			}
                }
            }, 0L, 60L * 1000L);
	}

	void cmd_stopGame()
	{
		getCommand("stopgame").setExecutor(new CommandExecutor()
		{
			public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
			{
				if((sender instanceof Player) && FailedPermissions("ctr.game.stop", sender, true))
				{
					sendDefaultPermissionError(sender);
					return true;
				}
				else
				{
					if(!isGameStarted())
					{
						sender.sendMessage(ChatColor.DARK_RED + "Game already finished!");
						return true;
					}
					else
					{
						// Timers stop before the flag is cleared, so no timer tick acts on a
						// finished game.
						stopTimers();
						getServer().broadcastMessage(ChatColor.DARK_GREEN + "CTR game is over!");
						setGameStarted(false);
						return true;
					}
				}
            }
        });
	}
	
	void cmd_addGameWorld() 
	{
		getCommand("addgameworld").setExecutor(new CommandExecutor()
		{
			public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
			{
				if((sender instanceof Player) && FailedPermissions("ctr.world.add", sender, true))
				{
					sendDefaultPermissionError(sender);
					return true;
				}
				else
				{
					// Exactly one argument, the world name, is required. Returning false shows the
					// command usage.
					if (args.length != 1)
						return false;
					else
					{
						// Only a new world can become the game world. An existing name is refused
						// and gameWorld is left unchanged.
						if (getServer().getWorld(args[0]) == null)
						{
							sender.sendMessage("Creating world...");
							World.Environment e;
					 		e = World.Environment.NORMAL;
							WorldCreator creator = new WorldCreator(args[0]);
					     	gameWorld = creator.environment(e).createWorld();
					     	// The new world starts with PvP off. StartGame or the capture stage
					     	// turns it on.
					     	gameWorld.setPVP(false);
					     	
					     	if(enforceMaxDist)
					     		EnforceMaxDist(gameWorld);
					     	
							sender.sendMessage(ChatColor.DARK_BLUE + "World created and set as game world");
							return true;
						}
						else
						{
							sender.sendMessage(ChatColor.DARK_RED + "World already exists");
							return true;
						}
					}
				}
            }
        });
	}

}
