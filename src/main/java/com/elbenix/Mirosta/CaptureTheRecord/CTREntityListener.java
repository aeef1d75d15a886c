/*
 * Enforces game rules on entity events inside the plugin's game world. It blocks creeper spawns
 * when creepers are off, and on a death it counts deaths and kills and strips record or wool
 * drops. It cancels player-versus-player damage by stage, team and spawn area, and cancels
 * explosions that would hit a chest holding a record or that happen outside the combat stage.
 * Every handler reads its state from the shared plugin instance and compares worlds by name.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CTREntityListener implements Listener {
    /**
     * Shared game state: the stage flags, team maps, spawns and the kill and death counters are
     * all reached through it.
     */
    private final CaptureTheRecord plugin;
    public CTREntityListener(final CaptureTheRecord instance) {
        plugin = instance;
    }
    
    /**
     * HIGHEST runs after lower priorities in Bukkit, so this cancel has the final say over them;
     * the null check guards the world name lookup until a game world is set.
     */
    @EventHandler (priority = EventPriority.HIGHEST)
    public void onCreatureSpawn(CreatureSpawnEvent event){
    	if ((!plugin.isCreepersOn())
    			&& (plugin.getGameWorld() != null)
    			&& (event.getLocation().getWorld().getName().equals(plugin.getGameWorld().getName()))
    			&& (event.getCreatureType() == CreatureType.CREEPER)){
        	event.setCancelled(true);
        }
    }
    
    @EventHandler (priority = EventPriority.NORMAL)
    public void onEntityDeath(EntityDeathEvent event){
    	// The entity's last damage event decides the branch below; when it is null, only a log
    	// line is printed.
    	EntityDamageEvent evnt = event.getEntity().getLastDamageCause();
    	
    	if (plugin.isGameStarted() 
    			&& (event.getEntity().getLocation().getWorld().getName().equals(plugin.getGameWorld().getName()))){
        	
	    	if (evnt == null)
	    		System.out.println("Null damage");
	    	else if (evnt.getEntity() instanceof Creeper) {
	    		List<ItemStack> items = event.getDrops();
	    		// creepers must not drop the team records
	    		for (int i=0; i<items.size(); i++){
	    			Material type = items.get(i).getType();
	    			if ((type == Material.GREEN_RECORD) || (type == Material.GOLD_RECORD)){
	    				items.remove(i);
	    				// Removing shifts later drops down by one, so i steps back to test the
	    				// item that moved into slot i.
	    				i--;
	    			}
	    		}
	    	} else if (evnt.getEntity() instanceof Player){
	    		Player plyr = (Player)event.getEntity();
	    		// A death counts in combat, or during the build stage only when PvP is on then;
	    		// the kill below is counted in either case.
	    		if (!plugin.isBuildStage() || plugin.isPvpInBuildTime()){
	    			plugin.AddDeath(plyr);
	    		}
	    		if (evnt instanceof EntityDamageByEntityEvent){
	    			EntityDamageByEntityEvent eEvent = (EntityDamageByEntityEvent)evnt;
	    			// Only a player damager earns a kill; any other kind of damager gives none.
	    			if (eEvent.getDamager() instanceof Player){ //kill
	    				Player dmgr = (Player)eEvent.getDamager();
	    				plugin.AddKill(dmgr);
	    				dmgr.sendMessage(ChatColor.BLUE + "You've got " + plugin.getKills(dmgr) + " kill(s)");
	    				System.out.println(dmgr.getName() + " killed " + plyr.getName());
	    				System.out.println(dmgr.getName() + " has got " + plugin.getKills(dmgr) + " kill(s)!");
	    			}
	    		}
	    		// yellow and lime wool are not dropped on death
	    		for (int i=0; i<event.getDrops().size();){
	    			ItemStack item = event.getDrops().get(i);
	    			if (item.getType() == Material.WOOL){
	    				if ((item.getDurability() == 4) || (item.getDurability() == 5)){
	    					event.getDrops().remove(i);
	    					i--;
	    				}
	    			}
	    			i++;
	    		}
	    	}
    	}
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageEvent event){
    	// Only player victims hit by another entity in the game world reach the checks; damage
    	// from falls, fire and similar causes passes untouched.
    	if ((plugin.getGameWorld() != null) && (event.getEntity() instanceof Player) 
    			&& (plugin.getGameWorld().getName().equals(event.getEntity().getLocation().getWorld().getName()))
    			&& (event instanceof EntityDamageByEntityEvent)) {
            EntityDamageByEntityEvent eEvent = (EntityDamageByEntityEvent)event;
            // A hit from a non-player damager skips every check below.
            if (eEvent.getDamager() instanceof Player){
    	    // PvP is allowed once the game has started and either the build stage is over or PvP
    	    // in build time is on; every other case, including any hit before the game starts,
    	    // goes to the cancel in the else.
    	    if ((!plugin.isBuildStage() && plugin.isGameStarted()) //if it's combat
        			|| (plugin.isGameStarted() && plugin.isPvpInBuildTime())){
                    String name = ((Player)event.getEntity()).getName();
                    String otherName = ((Player)eEvent.getDamager()).getName();
                    if (!plugin.isFriendlyFire()){
                            // Teams are maps keyed by player name; a hit between two names in the
                            // same map is cancelled.
                            if ((plugin.getGoldTeam().containsKey(name) && plugin.getGoldTeam().containsKey(otherName))
                                            || (plugin.getGreenTeam().containsKey(name) && plugin.getGreenTeam().containsKey(otherName))){
                                    event.setCancelled(true);
                                    ((Player)eEvent.getDamager()).sendMessage(ChatColor.DARK_RED + "Friendly fire is off!");
                            }
                    }
                    // This runs after the friendly fire check and does not depend on it: a victim
                    // within the spawn build distance of their own team's spawn, where
                    // FailsBuildPermission returns true, cannot be hit, and gold players are
                    // measured from the yellow spawn.
                    if (plugin.isDefendTheRecord()){
                            //gold
                            if (plugin.getGoldTeam().containsKey(name)){
                                    // Both conditions must hold, and the distance is compared
                                    // squared on both sides, so no square root is taken.
                                    if (plugin.playerListener.FailsBuildPermission(event.getEntity().getLocation(), true, true)
                                            && (plugin.playerListener.TwoDDistanceSquared(plugin.getYellowSpawn(), event.getEntity().getLocation()) <= plugin.getSpawnBuildDistanceSquared())
                                    )
                                    {
                                            event.setCancelled(true);
                                            ((Player)eEvent.getDamager()).sendMessage(ChatColor.DARK_RED + "You can't attack someone in their spawn!");
                                    }
                            } //green
                            else if (plugin.getGreenTeam().containsKey(name)){
                                    if (plugin.playerListener.FailsBuildPermission(event.getEntity().getLocation(), false, true)
                                            && (plugin.playerListener.TwoDDistanceSquared(plugin.getGreenSpawn(), event.getEntity().getLocation()) <= plugin.getSpawnBuildDistanceSquared())
                                    )
                                    {
                                            event.setCancelled(true);
                                            ((Player)eEvent.getDamager()).sendMessage(ChatColor.DARK_RED + "You can't attack someone in their spawn!");
                                    }
                            }
                    }
    			
    		} else { //build stage and pvp is disabled for now
    			event.setCancelled(true);
    			((Player)eEvent.getDamager()).sendMessage(ChatColor.DARK_RED + "PVP is disabled for now!");
    		}
            }
    	}
    }
    
    @EventHandler (priority = EventPriority.HIGH)
    public void onEntityExplode(EntityExplodeEvent event){
    	// Explosions in other worlds, or before any game world is set, are left alone.
    	if (plugin.getGameWorld() == null)
    		return;
    	if (!event.getLocation().getWorld().getName().equals(plugin.getGameWorld().getName()))
    		return;
    	
    	// While a game runs, one chest anywhere in the blast that holds either record cancels the
    	// whole explosion, so no block breaks, not just the chest.
    	if (plugin.isGameStarted()){
			for (int i=0; i<event.blockList().size(); i++){
				Block b = event.blockList().get(i);
				if (b.getType() == Material.CHEST){
					Chest cc = (Chest)b.getState();
					Inventory invent = cc.getInventory();
					if (invent.contains(Material.GREEN_RECORD) || (invent.contains(Material.GOLD_RECORD))){
						event.setCancelled(true);
						return;
					}
				} 
			}
		}
    
    	// Reached when no record chest was hit: before the game starts or during the build stage,
    	// explosions never break blocks.
    	if (!plugin.isGameStarted() || plugin.isBuildStage()){
			event.setCancelled(true);
			return;
		}
    }
}
