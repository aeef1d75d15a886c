package com.elbenix.Mirosta.CaptureTheRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class CaptureTheRecord extends JavaPlugin
{	
	enum CompassMode { Normal, OtherSpawn, OwnSpawn }
	
	enum FinishedOption { None, ReloadBackup, ReloadChunks, Vote }
	
		
	/**
	 * Keyed by player name, as EndGameAction looks them up with getName().
	 */
	private HashMap<String, Integer> kills;
	private HashMap<String, Integer> deaths;
	private HashMap<String, Player> goldTeam;
	private HashMap<String, Player> greenTeam;
	/**
	 * Keyed by the parameter of a ReloadBackup finished action.
	 */
	private HashMap<String, File> Backups;	
	private Location goldChestLoc;
	private Location greenChestLoc;
	private Location goldRecordChestLoc; 
	private Location greenRecordChestLoc;
	private World gameWorld;
	private Boolean GameStarted = false;
	private Boolean defendTheRecord = false;
	private int spawnBuildDistance = 20;
	/**
	 * Kept separately from spawnBuildDistance so distance checks can compare squared lengths; it
	 * starts at 20 * 20 = 400.
	 */
	private int spawnBuildDistanceSquared = 20 * 20;
	/**
	 * Consulted only when continuousMode is true, after the top-player broadcast.
	 */
	private ArrayList<FinishedAction> finishedOptions = new ArrayList<FinishedAction>();
	Boolean walls = false;
	Location WallL1 = null;
	Location WallL2 = null;
	private Location jukeboxLocation;
	private Boolean BuildStage = false;
	private Boolean autoSort = false;
	private Boolean useWallProtection = true;
	private Boolean creepersOn = false;
	private Boolean singleJukebox = false;
	private Boolean continuousMode = true;
	private Boolean voteInProgress = false;
	
	private long lastRestore;
	/**
	 * When false, the goldRectangle X, Z, width and depth values are not meaningful.
	 */
	private boolean goldHasRectangle = false;
	private int goldRectangleX;
	private int goldRectangleZ;
	private int goldRectangleWidth;
	private int goldRectangleDepth;
	/**
	 * When false, the greenRectangle X, Z, width and depth values are not meaningful.
	 */
	private boolean greenHasRectangle = false;
	private int greenRectangleX;
	private int greenRectangleZ;
	private int greenRectangleWidth;
	private int greenRectangleDepth;
	
	private boolean friendlyFire;
	private boolean woolHelmet;
	private boolean pvpInBuildTime;
	
	private ItemStack goldWool;
	private ItemStack greenWool;
						
	public Location getGoldChestLoc() {
		return goldChestLoc;
	}

	public void setGoldChestLoc(Location goldChestLoc) {
		this.goldChestLoc = goldChestLoc;
	}

	public Location getGreenChestLoc() {
		return greenChestLoc;
	}

	public void setGreenChestLoc(Location greenChestLoc) {
		this.greenChestLoc = greenChestLoc;
	}
	
	public Location getGoldRecordChestLoc() {
		return goldRecordChestLoc;
	}

	public Location getGreenRecordChestLoc() {
		return greenRecordChestLoc;
	}
	
	public World getGameWorld() {
		return gameWorld;
	}

	public void setGameWorld(World gameWorld) {
		this.gameWorld = gameWorld;
	}

	public Boolean isGameStarted() {
		return GameStarted;
	}

	/**
	 * The flag is stored before the end action runs, so EndGameAction already sees the game as
	 * stopped.
	 */
	public void setGameStarted(Boolean gameStarted) {
		GameStarted = gameStarted;

		// Passing false always runs the end-of-game summary, even if no game was in progress.
		if(!gameStarted)
		{
			EndGameAction();
		}
	}

	public Boolean isDefendTheRecord() {
		return defendTheRecord;
	}
	
	public void setGameType(Boolean DTR) {
		this.defendTheRecord = DTR;
	}
	
	/**
	 * Runs on every setGameStarted(false): tells each player their own ratio, broadcasts each
	 * team's top three, runs the finished actions in continuous mode, then points every compass
	 * back at its world's spawn.
	 */
	void EndGameAction()
	{
		ArrayList<KillDeathRatio> goldKD = new ArrayList<KillDeathRatio>();		
		ArrayList<KillDeathRatio> greenKD = new ArrayList<KillDeathRatio>();		
		Iterator<Player> gldPlyrs = goldTeam.values().iterator();
		Iterator<Player> grnPlyrs = greenTeam.values().iterator();
		while(gldPlyrs.hasNext())
		{
			Player p = gldPlyrs.next();

			KillDeathRatio kdr = new KillDeathRatio(kills.get(p.getName()), deaths.get(p.getName()), p.getName());
			p.sendMessage(kdr.ToString(true));
			// find the insert position by kill/death ratio
			int len = goldKD.size();
			int index = 0;
			// With 0 or 1 entries the loop is skipped and the new ratio goes in at index 0.
			while(len > 1) {
				if(goldKD.get(index + len / 2).getKd() == kdr.getKd()) {
					len = 1;
				}
				else if(goldKD.get(index + len / 2).getKd() > kdr.getKd()) {
					len = len / 2;
				}
				else if(goldKD.get(index + len / 2).getKd() < kdr.getKd()) {
					index = len / 2;
					len = len / 2;
				}
			}
			goldKD.add(index, kdr);			
		}

		while(grnPlyrs.hasNext())
		{
			Player p = grnPlyrs.next();
			// A player with no recorded kills or deaths counts as 0 of each.
			int k = 0;
			if(kills.containsKey(p.getName()))
			{
				k = kills.get(p.getName());
			}
			int d = 0;
			if(deaths.containsKey(p.getName()))
			{
				d = deaths.get(p.getName());
			}
			KillDeathRatio kdr = new KillDeathRatio(k, d, p.getName());
			p.sendMessage(kdr.ToString(false));
			// find the insert position by kill/death ratio
			int len = greenKD.size();
			int index = 0;
			while(len > 1) {
				if(greenKD.get(index + len / 2).getKd() == kdr.getKd()) {
					len = 1;
				}
				else if(greenKD.get(index + len / 2).getKd() > kdr.getKd()) {
					len = len / 2;
				}
				else if(greenKD.get(index + len / 2).getKd() < kdr.getKd()) {
					index = len / 2;
					len = len / 2;
				}
			}
			greenKD.add(index, kdr);
		}
		
		Iterator<KillDeathRatio> kdr = goldKD.iterator();
		getServer().broadcastMessage(ChatColor.GOLD +"Top Gold Players:");
		// The list head is printed first; with fewer than three players only that many lines
		// follow the header, and an empty team prints just the header.
		for(int i = 0; i < 3 && kdr.hasNext(); ++i)
		{
			KillDeathRatio kd = kdr.next();
			getServer().broadcastMessage((i+1) + " - "+ kd.getPlayerName() + " " + kd.ToString(true));
		}
		kdr = greenKD.iterator();
		getServer().broadcastMessage(ChatColor.DARK_GREEN +"Top Green Players:");
		for(int i = 0; i < 3 && kdr.hasNext(); ++i)
		{
			KillDeathRatio kd = kdr.next();
			getServer().broadcastMessage((i+1) + " - "+ kd.getPlayerName() + " " + kd.ToString(false));
		}
		
		if(this.continuousMode)
		{
			Iterator<FinishedAction> itr = finishedOptions.iterator();
			while(itr.hasNext())
			{
				FinishedAction action = itr.next();
				// Actions run in list order; only ReloadBackup and Vote do anything here, while
				// None and ReloadChunks fall through to default.
				switch(action.getOption())
				{
					case ReloadBackup:
						if(!Backups.containsKey(action.getParameter()))
						{
							System.out.println("Couldn't find backup");
							// A missing backup returns at once, so any later finished actions and
							// the compass reset below are skipped for this game.
							return;
						}
						RestoreBackup(Backups.get(action.getParameter()), gameWorld, null);
						break;
					case Vote:
						// The vote stays open after this method returns; players answer with
						// /ctraccept or /ctrreject.
						this.voteInProgress = true;
						this.setContinuousTimer();
						getServer().broadcastMessage(ChatColor.DARK_GREEN + "CTR Voting has started, use /ctraccept or /ctrreject!");
						break;
					default:
						break;
				}
			}
		}
		
		// reset compass target
		grnPlyrs = greenTeam.values().iterator();
		while(grnPlyrs.hasNext()) {
			Player plyr = grnPlyrs.next();
			plyr.setCompassTarget(plyr.getWorld().getSpawnLocation());
		}
		gldPlyrs = goldTeam.values().iterator();
		while(gldPlyrs.hasNext()) {
			Player plyr = gldPlyrs.next();
			plyr.setCompassTarget(plyr.getWorld().getSpawnLocation());
		}
	}

	public int getSpawnBuildDistance() {
		return spawnBuildDistance;
	}

	/**
	 * Does not update spawnBuildDistanceSquared; set both, e.g. 30 and 900, to keep them
	 * consistent.
	 */
	public void setSpawnBuildDistance(int spawnBuildDistance) {
		this.spawnBuildDistance = spawnBuildDistance;
	}

	public int getSpawnBuildDistanceSquared() {
		return spawnBuildDistanceSquared;
	}

	/**
	 * Expected to equal the square of spawnBuildDistance, e.g. 25 for a distance of 5.
	 */
	public void setSpawnBuildDistanceSquared(int spawnBuildDistanceSquared) {
		this.spawnBuildDistanceSquared = spawnBuildDistanceSquared;
	}

	public Boolean isWalls() {
		return walls;
	}

	public void setWalls(Boolean walls) {
		this.walls = walls;
	}

	public Location getWallL1() {
		return WallL1;
	}

	public void setWallL1(Location wallL1) {
		WallL1 = wallL1;
	}

	public Location getWallL2() {
		return WallL2;
	}

	public void setWallL2(Location wallL2) {
		WallL2 = wallL2;
	}

	public Location getJukeboxLocation() {
		return jukeboxLocation;
	}

	public void setJukeboxLocation(Location jukeboxLocation) {
		this.jukeboxLocation = jukeboxLocation;
	}

	public Boolean isBuildStage() {
		return BuildStage;
	}

	public void setBuildStage(Boolean buildStage) {
		BuildStage = buildStage;
	}

	public Boolean isAutoSort() {
		return autoSort;
	}

	public void setAutoSort(Boolean autoSort) {
		this.autoSort = autoSort;
	}

	public Boolean isUseWallProtection() {
		return useWallProtection;
	}

	public void setUseWallProtection(Boolean useWallProtection) {
		this.useWallProtection = useWallProtection;
	}

	public Boolean isCreepersOn() {
		return creepersOn;
	}

	public void setCreepersOn(Boolean creepersOn) {
		this.creepersOn = creepersOn;
	}

	public boolean isGoldHasRectangle() {
		return goldHasRectangle;
	}

	public void setGoldHasRectangle(boolean goldHasRectangle) {
		this.goldHasRectangle = goldHasRectangle;
	}

	public int getGoldRectangleX() {
		return goldRectangleX;
	}

	public void setGoldRectangleX(int goldRectangleX) {
		this.goldRectangleX = goldRectangleX;
	}

	public int getGoldRectangleWidth() {
		return goldRectangleWidth;
	}

	public void setGoldRectangleWidth(int goldRectangleWidth) {
		this.goldRectangleWidth = goldRectangleWidth;
	}

	public int getGoldRectangleDepth() {
		return goldRectangleDepth;
	}

	public void setGoldRectangleDepth(int goldRectangleDepth) {
		this.goldRectangleDepth = goldRectangleDepth;
	}

	public boolean isGreenHasRectangle() {
		return greenHasRectangle;
	}

	public void setGreenHasRectangle(boolean greenHasRectangle) {
		this.greenHasRectangle = greenHasRectangle;
	}

	public int getGreenRectangleX() {
		return greenRectangleX;
	}

	public void setGreenRectangleX(int greenRectangleX) {
		this.greenRectangleX = greenRectangleX;
	}

	public int getGreenRectangleZ() {
		return greenRectangleZ;
	}

	public void setGreenRectangleZ(int greenRectangleZ) {
		this.greenRectangleZ = greenRectangleZ;
	}

	public int getGreenRectangleWidth() {
		return greenRectangleWidth;
	}

	public void setGreenRectangleWidth(int greenRectangleWidth) {
		this.greenRectangleWidth = greenRectangleWidth;
	}

	public int getGreenRectangleDepth() {
		return greenRectangleDepth;
	}

	public void setGreenRectangleDepth(int greenRectangleDepth) {
		this.greenRectangleDepth = greenRectangleDepth;
	}

	public boolean isFriendlyFire() {
		return friendlyFire;
	}

	public void setFriendlyFire(boolean friendlyFire) {
		this.friendlyFire = friendlyFire;
	}

	public HashMap<String, File> getBackups() {
		return Backups;
	}

	public void setBackups(HashMap<String, File> backups) {
		Backups = backups;
	}

	public Boolean isSingleJukebox() {
		return singleJukebox;
	}

	public void setSingleJukebox(Boolean singleJukebox) {
		this.singleJukebox = singleJukebox;
	}

	public long getLastRestore() {
		return lastRestore;
	}
	public void setLastRestore(long lastRestore) {
		this.lastRestore = lastRestore;
	}

	public int getGoldRectangleZ() {
		return goldRectangleZ;
	}

	public void setGoldRectangleZ(int goldRectangleZ) {
		this.goldRectangleZ = goldRectangleZ;
	}

	public boolean isPvpInBuildTime() {
		return pvpInBuildTime;
	}

	public void setPvpInBuildTime(boolean pvpInBuildTime) {
		this.pvpInBuildTime = pvpInBuildTime;
	}

	public ItemStack getGoldWool() {
		return goldWool;
	}

	public ItemStack getGreenWool() {
		return greenWool;
	}

	public boolean isWoolHelmet() {
		return woolHelmet;
	}

	public void setWoolHelmet(boolean woolHelmet) {
		this.woolHelmet = woolHelmet;
	}
}
