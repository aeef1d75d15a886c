package com.elbenix.Mirosta.CaptureTheRecord;

import com.nijiko.permissions.PermissionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.java.JavaPlugin;

public class CaptureTheRecord extends JavaPlugin {
	//In-Memory Collections

		//Holds all debugging
		private HashMap<Player, Boolean> debugees;
		// This holds all of the Players in the Nether and their respective original Locations.
		private HashMap<String, Location> netherUsers;

		//Kills and Deaths tracking
		private HashMap<String, Integer> kills;
		private HashMap<String, Integer> deaths;
		
		//Permissions 
	    private static PermissionHandler permissionHandler = null;

		//Teams data structures
		private HashMap<String, Player> goldTeam;
		private HashMap<String, Player> greenTeam;

		//Stored inventories, keyed by player name
		private HashMap<String, String> Inventories;

		//Block selections
		private HashMap<String, Location> selectedBlocks;
		//Left block selections
		private HashMap<String, Location> LeftSelectedBlocks;

		//Spawn blocks for green and gold
		private Location greenSpawn;
		private Location yellowSpawn;
		private Location joinLocation;
		private Location goldChestLoc;
		private Location greenChestLoc;
		private World gameWorld;
		
		//Radius around each spawn that is searched for record chests
		private int spawnBuildDistance = 20;
		//The two corners of the wall area
		Location WallL1 = null;
		Location WallL2 = null;
		
		//The location of the jukebox
		private Location jukeboxLocation;

		//Directory holding the player inventory files
		File playerInvents;
		File gameWorldData;
		
		private Boolean useWallProtection = true;
	
		//useful references
		CTRPlayerListener playerListener;
		/**
		 * Always writes three fields so field positions stay fixed. A null location becomes
		 * "null,null,null", which LocFromString turns back into null. Only block coordinates are
		 * kept, so fractions are dropped.
		 */
		String StringFromLoc(Location l){
			if(l==null)return "null,null,null";
			String x = String.valueOf(l.getBlockX());
			String y = String.valueOf(l.getBlockY());
			String z = String.valueOf(l.getBlockZ());
			return x+","+y+","+z;
		}
		
		//Gets a location from a string
		Location LocFromString(String[] data, int offset, World w){
			String x = data[offset+0];
			String y = data[offset+1];
			String z = data[offset+2];
			
			int X,Y,Z;
			try{
				X = Integer.parseInt(x);
				Y = Integer.parseInt(y);
				Z = Integer.parseInt(z);
			}
			catch(Exception ex){
				return null;
			}
			
			return new Location(w, X,Y,Z);
		}
		
		//Does its best to save all the gameworld location data to disk
		void SaveGameWorldData(){
			StringBuilder output = new StringBuilder();
			output.append(gameWorld.getName());
			output.append(",");
			output.append(StringFromLoc(greenSpawn));
			output.append(",");
			output.append(StringFromLoc(yellowSpawn));
			output.append(",");
			output.append(StringFromLoc(greenChestLoc));
			output.append(",");
			output.append(StringFromLoc(goldChestLoc));
			output.append(",");
			output.append(StringFromLoc(WallL1));
			output.append(",");
			output.append(StringFromLoc(WallL2));
			output.append(",");
			output.append(StringFromLoc(jukeboxLocation));
			output.append(",");
			output.append(StringFromLoc(joinLocation));
			
			SaveStringToFile(gameWorldData, output.toString());
			
			System.out.println("CTR> Game world data saved!");
		}
		
		//Gets all the text out of a file
		String GetStringFromFile(File f){
			StringBuilder output = new StringBuilder("");

			try {
				int i;
				FileReader sr = new FileReader(f);
				for(i = 0; i < f.length(); i++){
					int readVal = sr.read();
					if(readVal != -1){
						output.append((char)readVal);
					}
					else{
						System.out.println("CTR> I/O error while reading file " + f.getName());
					}
				}
				sr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return output.toString();
		}
//Puts text into a file
		void SaveStringToFile(File f, String s){
			try {
				FileWriter sw = new FileWriter(f, false);
				sw.write(s);
				sw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		//Removes and drops a given player's records
		//Then loads their inventory from memory
		//If remove is true the stored inventory and its file are deleted
		void LoadInventory(Player p, Boolean remove){

			if(p.getInventory().contains(Material.GOLD_RECORD)){
				p.getInventory().remove(Material.GOLD_RECORD);
				p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(Material.GOLD_RECORD));
			}
			if(p.getInventory().contains(Material.GREEN_RECORD)){
				p.getInventory().remove(Material.GREEN_RECORD);
				p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(Material.GREEN_RECORD));
			}

			if(Inventories.containsKey(p.getName())){
				ItemStack[] items = InventFromString(Inventories.get(p.getName()));
			
				// Slots 0-35 are the main contents and 36-39 are armor, matching the order in
				// InventToString.
				p.getInventory().setContents(GetSubArray(items, 0, 36));
				p.getInventory().setArmorContents(GetSubArray(items, 36, 4));
				
				if(remove == true){
					Inventories.remove(p.getName());
					File fileRemove = new File(playerInvents, p.getName() + ".inv");
					fileRemove.delete();
				}
			}
		}
		//Stores a player's inventory for future loading
		void SaveInventory(Player p){

			File saveFile = new File(playerInvents, p.getName() + ".inv");

			if(!saveFile.exists()){
				String inventString = InventToString(p.getInventory());
				String saveString = p.getName() + ";" + inventString;
				SaveStringToFile(saveFile, saveString);
				if(Inventories.containsKey(p.getName())){
					Inventories.remove(p.getName());
				}
				Inventories.put(p.getName(), inventString);
			}
			else{
				if(!Inventories.containsKey(p.getName())){
					Inventories.put(p.getName(), "");
				}
				System.out.println("CTR> Attempted to overwrite inventory!");
				new Exception().printStackTrace();
			}
		}
		
		/**
		 * Returns the live map, so callers' changes affect stored inventories.
		 */
		public HashMap<String, String> getInventories() {
			return Inventories;
		}
		
		ItemStack[] GetSubArray(ItemStack[] original, int start, int length){
			ItemStack[] output = new ItemStack[length];
			for(int i = 0; i < length; i++){
				output[i] = original[i+start];
			}
			return output;
		}
		//Turns a player's inventory into a string
		String InventToString(PlayerInventory inv){
			StringBuilder output = new StringBuilder("");
			ItemStack[] items = inv.getContents();
			ItemStack[] armor = inv.getArmorContents();
			for(int i = 0; i < items.length; i++){
				if(items[i] != null){
					output.append(items[i].getTypeId());
					output.append(",");
					if(items[i].getData()!= null){
						output.append(items[i].getData().getData());
					}
					else{
						output.append("null");
					}
					output.append(",");
					output.append(items[i].getDurability());
					output.append(",");
					output.append(items[i].getAmount());
				}
				else{
					output.append("null");
				}
				output.append(";");
				
			}
			for(int i = 0; i < armor.length; i++){
				if(armor[i] != null){
					output.append(armor[i].getTypeId());
					output.append(",");
					if(armor[i].getData() != null){
						output.append(armor[i].getData().getData());
					}
					else{
						output.append("null");
					}
					output.append(",");
					output.append(armor[i].getDurability());
					output.append(",");
					output.append(armor[i].getAmount());
				}
				else{
					output.append("null");
				}
				if(i!=armor.length-1)
					output.append(";");
			}
			
			return output.toString();
		}
		//Returns the string into an inventory
		ItemStack[] InventFromString(String s){	
			ItemStack[] items = new ItemStack[40];
			if(s.contains(";")){
				String[] StringItems = s.split(";");
				for(int i = 0; i < StringItems.length; i++){
					items[i] = ItemFromString(StringItems[i]);
				}
			}
			else{
				return items;
			}
			return items;
		}
		//Returns an ItemStack from a comma separated string
		ItemStack ItemFromString(String s){
			ItemStack item = null;
			if(s.equals("null")){
				item = null;
			}
			else{
				String[] parts = s.split(",");
				int itemId = Integer.parseInt(parts[0]);
				short durability = Short.parseShort(parts[2]);
				int amount = Integer.parseInt(parts[3]);
				item = new ItemStack(itemId, amount);
				item.setDurability(durability);
				// The data field is parsed last. A "null" data field fails parseByte and leaves
				// the item with no MaterialData.
				try{
					item.setData(new MaterialData(Byte.parseByte(parts[1])));
				}
				catch(Exception ex){
					item.setData(null);
				}
			}
			return item;
		}
		//Checks if the given team's spawn area has a chest holding its record
		Boolean SpawnContainsRecord(Boolean gold){
			// With wall protection, the team's own rectangle is checked first, one block wider and
			// deeper than stored. The spawn-area search below runs in either case.
			if(this.useWallProtection){
				int X, Z, width, depth;
				if(gold){
					X = goldRectangleX;
					Z = goldRectangleZ;
					width = goldRectangleWidth+1;
					depth = goldRectangleDepth+1;
				}
				else{
					X = greenRectangleX;
					Z = greenRectangleZ;
					width = greenRectangleWidth+1;
					depth = greenRectangleDepth+1;
				}
				
				for(int y = 64; y < 128; y++){
					for(int xOffset = 0; xOffset < width; xOffset++){
						for(int zOffset = 0; zOffset < depth; zOffset++){
							int x = X + xOffset;
							int z = Z + zOffset;
							Location l = new Location(gameWorld, x, y, z);
							Block blk = gameWorld.getBlockAt(l);

							if(blk.getType() == Material.CHEST){

								// Each chest is read through its block state, which exposes the
								// inventory.
								CraftBlock cBlk = (CraftBlock)blk;

								Chest chst = (Chest)cBlk.getState();
								if(gold){
									if(chst.getInventory().contains(Material.GOLD_RECORD)){
										return true;
									}
								}
								else{
									if(chst.getInventory().contains(Material.GREEN_RECORD)){
										return true;
									}
								}
							}
						}
					}
				}
			}	

			// Scans a 41 by 41 column area (spawnBuildDistance 20 each way) around the team spawn
			// from y 64 to 127. The first chest holding the team's record returns true.
			for(int y = 64; y < 128; y++){
				for(int x = -spawnBuildDistance; x <= spawnBuildDistance; x++){
					for(int z = -spawnBuildDistance; z <= spawnBuildDistance; z++){
						Location spawn = greenSpawn;
						if(gold)spawn = yellowSpawn;
						Location l = spawn.clone();
						l.setY(y);
						l.setX(l.getBlockX()+x);
						l.setZ(l.getBlockZ() +z);

						Block blk = gameWorld.getBlockAt(l);

						if(blk.getType() == Material.CHEST){

							CraftBlock cBlk = (CraftBlock)blk;

							Chest chst = (Chest)cBlk.getState();
							if(gold){
								if(chst.getInventory().contains(Material.GOLD_RECORD)){
									return true;
								}
							}
							else{
								if(chst.getInventory().contains(Material.GREEN_RECORD)){
									return true;
								}
							}
						}
					}
				}
			}
			return false;
		}
		
		//additional storage
		private int goldRectangleX, goldRectangleZ, goldRectangleWidth, goldRectangleDepth;
		private boolean goldHasRectangle = false;
		private int greenRectangleX, greenRectangleZ, greenRectangleWidth, greenRectangleDepth;
		private boolean greenHasRectangle = false;
		
		/**
		 * Splits the wall area across its longer side into one half per team and stores the half
		 * that contains l for the given team. With xLen 10 and zLen 21, z is longer and offset is
		 * 2-1=1. The centre wall sits at startZ+10, and each half is 9 deep, starting at startZ+1
		 * and startZ+11.
		 */
		void CalculateWallRectangle(boolean gold, Location l){
			int startX = WallL1.getBlockX();
			int xLen = Math.abs(WallL1.getBlockX()-WallL2.getBlockX())+1;
			
			int startZ = WallL1.getBlockZ();
			int zLen = Math.abs(WallL1.getBlockZ()-WallL2.getBlockZ())+1;

			if(WallL2.getBlockX() < startX) startX = WallL2.getBlockX();
			if(WallL2.getBlockZ() < startZ) startZ = WallL2.getBlockZ();

			Boolean set = false;
			int x = 0, z = 0, xRLen = 0, zRLen = 0;
			Boolean zLarger = xLen <= zLen;
			
			//Used to remove one from each wall side if the series is odd
			int offset = 2;
			if(zLarger) offset -= zLen%2;
			else offset -= xLen%2;

			if(zLarger){
				if(!playerListener.OutsideRectangle(l, startX+1, startZ+1, xLen-2, zLen/2 - offset)){
					x = startX+1;
					z = startZ+1;
					xRLen = xLen-2;
					zRLen = zLen/2 - offset;
					set = true;
				}
				else if(!playerListener.OutsideRectangle(l, startX+1, (((startZ+zLen/2))+1*offset), xLen-2, zLen/2-offset)){
					x = startX+1;
					z = startZ+zLen/2+offset;
					xRLen = xLen-2;
					zRLen = zLen/2-offset;
					set = true;
				}
				else{
					if(l.getBlockZ() > startZ + zLen/2){
						if(gold){
							System.out.println("Gold Greater");
							if(!greenHasRectangle || greenRectangleZ != (startZ+zLen/2)+offset){
								x = startX+1;
								z = startZ+zLen/2+offset;
								xRLen = xLen-2;
								zRLen = zLen/2-offset;
								set = true;
							}
						}
						else{
							System.out.println("Green Greater");

							if(!goldHasRectangle || goldRectangleZ != (startZ+zLen/2)+offset){
								x = startX+1;
								z = startZ+zLen/2+offset;
								xRLen = xLen-2;
								zRLen = zLen/2-offset;
								set = true;
							}
						}
					}
					else if(l.getBlockZ() < startZ + zLen/2){
						if(gold){
							System.out.println("Gold Lesser");
							if(!greenHasRectangle || greenRectangleZ != startZ+1){

								x = startX+1;
								z = startZ+1;
								xRLen = xLen-2;
								zRLen = zLen/2-offset;
								set = true;
							}
						}
						else{
							System.out.println("Green Lesser");
							if(!goldHasRectangle || goldRectangleZ != startZ+1){
									x = startX+1;
									z = startZ+1;
									xRLen = xLen-2;
									zRLen = zLen/2-offset;
									set = true;
							}
						}
					}
				}
			}
			else{
				if(!playerListener.OutsideRectangle(l, startX+1, startZ+1, xLen/2-offset, zLen-2)){
					x = startX+1;
					z = startZ+1;
					zRLen = zLen-2;
					xRLen = xLen/2-offset;
					
					set = true;
				}
				else if(!playerListener.OutsideRectangle(l, (startX+xLen/2)+offset, startZ+1, xLen/2-offset, zLen-2)){
					z = startZ+1;
					x = startX+xLen/2+offset;
					zRLen = zLen-2;
					xRLen = xLen/2-offset;
					set = true;
				}
				else{
					if(l.getBlockX() > startX + xLen/2){
						if(gold){
							if(!greenHasRectangle || greenRectangleX != (startX+xLen/2)+offset){
								z = startZ+1;
								x = startX+xLen/2+offset;
								zRLen = zLen-2;
								xRLen = xLen/2-offset;
								set = true;
							}
						}
						else{
							if(!goldHasRectangle || goldRectangleX != (startX+xLen/2)+offset){
								z = startZ+1;
								x = startX+xLen/2+offset;
								zRLen = zLen-2;
								xRLen = xLen/2-offset;
								set = true;
							}
						}
					}
					else if(l.getBlockX() < startX + xLen/2){
						if(gold){
							if(!greenHasRectangle || greenRectangleX != startX+1){
								x = startX+1;
								z = startZ+1;
								xRLen = xLen/2-offset;
								zRLen = zLen-2;
								set = true;
							}
						}
						else{
							if(!goldHasRectangle || goldRectangleX != startX+1){
								x = startX+1;
								z = startZ+1;
								xRLen = xLen/2-offset;
								zRLen = zLen-2;
								set = true;
							}
						}
					}
				}
			}
			
			if(set){
				if(gold){
					this.goldRectangleX = x;
					goldRectangleZ = z;
					goldRectangleWidth = xRLen;
					goldRectangleDepth = zRLen;
					goldHasRectangle = true;
				}
				else{
					this.greenRectangleX = x;
					greenRectangleZ = z;
					greenRectangleWidth = xRLen;
					greenRectangleDepth = zRLen;
					greenHasRectangle = true;
				}
			}
			else{
				this.getServer().broadcastMessage("Couldn't set walls");
			}
		}
		
		/**
		 * Rebuilds only the centre wall in glass. The outer walls and interior are untouched.
		 */
		void ClearWall(){
			SetWalls(WallL1, WallL2, Material.GLASS, true, true);
		}
		
		//Builds the outer walls and the dividing centre wall between two corners
		void SetWalls(Location b1, Location b2, Material m, Boolean setBlocks, Boolean centreOnly){
			int startX = b1.getBlockX();
			int xLen = Math.abs(b1.getBlockX()-b2.getBlockX())+1;
			
			int startZ = b1.getBlockZ();
			int zLen = Math.abs(b1.getBlockZ()-b2.getBlockZ())+1;

			if(b2.getBlockX() < startX) startX = b2.getBlockX();
			if(b2.getBlockZ() < startZ) startZ = b2.getBlockZ();

			Boolean zLarger = false;
			// len ends up as the shorter side, which the centre wall spans.
			int len = zLen;
			if(xLen <= zLen){
				zLarger = true;
				len = xLen;
			}

			if(setBlocks){
				if(!centreOnly){
					for(int y = 63; y < 128; y++){
						for(int xOffset = 1; xOffset < xLen-1; xOffset++){
							for(int zOffset = 1; zOffset < zLen-1; zOffset++){
								int x = startX + xOffset;
								int z = startZ + zOffset;
								Material mat = Material.AIR;
								if(y == 63){
									mat = Material.STONE;
									if(zLarger){
										
										if(zOffset == 1 || zOffset == zLen-1){
											mat = Material.COBBLESTONE;
										}
									}
									else{
										if(xOffset == 1 || xOffset == xLen-1){
											mat = Material.COBBLESTONE;
										}
									}
								}
								Block blk = gameWorld.getBlockAt(x, y, z);
								
								// Only the two team chests survive clearing. Any other chest is
								// replaced like any other block.
								if(blk.getType() == Material.CHEST){
									if(!playerListener.LocationSame(blk.getLocation(), goldChestLoc) && !playerListener.LocationSame(blk.getLocation(), greenChestLoc))blk.setType(mat);
								}
								else{
									blk.setType(mat);
								}
							}
						}
					}

					for(int y = 63; y < 128; y++){
						for(int xOffset = 0; xOffset < xLen; xOffset++){
							int x = startX + xOffset;
							int z = startZ;
							
							gameWorld.getBlockAt(x, y, z).setType(m);		
							z = startZ + zLen -1;
							gameWorld.getBlockAt(x, y, z).setType(m);	
						}
						for(int zOffset= 0; zOffset < zLen; zOffset++){
							int x = startX;
							int z = startZ + zOffset;
							
							gameWorld.getBlockAt(x, y, z).setType(m);		
							x = startX + xLen -1;
							gameWorld.getBlockAt(x, y, z).setType(m);	
						}

					}
				}

				// The centre wall is one block thick for an odd length along the longer side and
				// two for an even length. For zLen 21 it is the single row at startZ+10.
				int am = 2;
				if(zLarger) am-=zLen%2;
				else am-=xLen%2;
				
				for(int y = 63; y < 128; y++){
					for(int i = 1; i< len-1; i++){
						for(int offset = 0; offset < am; offset++){
							int x = startX;
							int z = startZ;
							if(zLarger){
								z +=zLen/2-offset;
								x +=i;
							}
							else{
								x +=xLen/2-offset;
								z +=i;
							}

							gameWorld.getBlockAt(x, y, z).setType(m);		
						}
					}
				}
			}

		}
		
		/**
		 * A first kill starts the count at 1. getKills returns 0 for unseen names.
		 */
		public void AddKill(Player p){
			String pName = p.getName();
			if(kills.containsKey(pName)){
				int val = kills.get(pName);
				val++;
				kills.put(pName,val);
			}
			else{
				kills.put(pName,1);
			}
		}
		/**
		 * A first death starts the count at 1. getDeaths returns 0 for unseen names.
		 */
		public void AddDeath(Player p){

			String pName = p.getName();
			if(deaths.containsKey(pName)){
				int val = deaths.get(pName);
				val++;
				deaths.put(pName,val);
			}
			else{
				deaths.put(pName,1);
			}
		}
		
		public int getKills(Player p){
			if(kills.containsKey(p.getName())){
				return kills.get(p.getName());
			}
			else{
				return 0;
			}
		}
		
		
		public int getDeaths(Player p){
			if(deaths.containsKey(p.getName())){
				return deaths.get(p.getName());
			}
			else{
				return 0;
			}
		}

		/**
		 * Keyed by the Player object, not by name. Unknown players count as not debugging.
		 */
		public boolean isDebugging(Player player) {
			if(debugees.containsKey(player)){
				return debugees.get(player);
			}
			else{
				return false;
			}
		}
		
		public void setDebugging(Player player, boolean value) {
			debugees.put(player, value);
		}
		
		public static PermissionHandler getPermissionHandler() {

			return permissionHandler;
		}
		

		public HashMap<String, Location> getNetherUsers() {
			return netherUsers;
		}
		public void setNetherUsers(HashMap<String, Location> netherUsers) {
			this.netherUsers = netherUsers;
		}
		public HashMap<String, Player> getGoldTeam() {
			return goldTeam;
		}
		public void setGoldTeam(HashMap<String, Player> goldTeam) {
			this.goldTeam = goldTeam;
		}
		/**
		 * Re-puts the entry so the map holds the given Player object for this name.
		 */
		public void resetGoldMember(String name, Player plyr){
			goldTeam.remove(name);
			goldTeam.put(name,plyr);
		}
		
		public HashMap<String, Player> getGreenTeam() {
			return greenTeam;
		}
		public void setGreenTeam(HashMap<String, Player> greenTeam) {
			this.greenTeam = greenTeam;
		}
		public void resetGreenMember(String name, Player plyr){
			greenTeam.remove(name);
			greenTeam.put(name,plyr);
		}
		
		
		
		public HashMap<String, Location> getSelectedBlocks() {
			return selectedBlocks;
		}
		public void setSelectedBlocks(HashMap<String, Location> selectedBlocks) {
			this.selectedBlocks = selectedBlocks;
		}
		
		public HashMap<String, Location> getLeftSelectedBlocks() {
			return LeftSelectedBlocks;
		}
		public void setLeftSelectedBlocks(
				HashMap<String, Location> leftSelectedBlocks) {
			LeftSelectedBlocks = leftSelectedBlocks;
		}
		
		public Location getGreenSpawn() {
			return greenSpawn;
		}
		public void setGreenSpawn(Location greenSpawn) {
			this.greenSpawn = greenSpawn;
		}
		public Location getYellowSpawn() {
			return yellowSpawn;
		}
		public void setYellowSpawn(Location yellowSpawn) {
			this.yellowSpawn = yellowSpawn;
		}

}
