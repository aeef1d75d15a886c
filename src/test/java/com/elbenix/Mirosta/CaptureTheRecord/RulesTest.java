/*
 * Fires Bukkit events and commands at the plugin, then reads whether each event was cancelled or
 * changed and what players were told. The tests check the rules it enforces: point selection,
 * block edits by stage and distance, movement limits, combat and scoring, defend-the-record mode,
 * team chat and barred commands, per-world inventories, portals, autosort, explosions, wool
 * helmets, kicks after a restore, inventory strings and the redstone cannon. The small helpers
 * turn an event's cancellation into a plain result.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.Test;

public class RulesTest extends ServerTestBase {
    /**
     * The block type is set before the event fires, so callers check for null rather than reading
     * the block.
     */
    private Block place(Player p, Material type, int x, int y, int z) {
        Block b = arena().getBlockAt(x, y, z);
        b.setType(type);
        return fire(new BlockPlaceEvent(b, p)).isCancelled() ? null : b;
    }

    /**
     * Returns true when the break event is not cancelled.
     */
    private boolean breaks(Player p, int x, int y, int z) {
        return !fire(new BlockBreakEvent(arena().getBlockAt(x, y, z), p)).isCancelled();
    }

    /**
     * Right-clicks the block with an empty hand.
     */
    private PlayerInteractEvent open(Player p, int x, int y, int z) {
        return fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, null, arena().getBlockAt(x, y, z)));
    }

    /**
     * Corners at -30,63,-30 and 30,63,130 enclose both spawns, which are at z 0 and z 100.
     */
    private List<String> wallAroundBothSpawns() {
        Player admin = server.getPlayer("admin");
        select(admin, Action.LEFT_CLICK_BLOCK, -30, 63, -30);
        select(admin, Action.RIGHT_CLICK_BLOCK, 30, 63, 130);
        return run(admin, "bedrockwall");
    }

    private String last(Player p) {
        List<String> all = told(p);
        return all.get(all.size() - 1);
    }

    @Test
    public void ironIngotClicksSelectPointsUsedByLaterCommandsButNotDuringAGame() {
        setUpTeams();
        Player admin = server.getPlayer("admin");
        select(admin, Action.LEFT_CLICK_BLOCK, 5, 63, 5);
        assertEquals("CTR> 1st Block selected", last(admin));
        select(admin, Action.RIGHT_CLICK_BLOCK, 0, 63, 200);
        assertEquals("CTR> 2nd Block selected (used for selecting)", last(admin));
        // The green spawn is taken from the 2nd point, 0,63,200. Its chest goes two blocks off on
        // x and z and one block up, at -2,64,198.
        assertEquals(Arrays.asList("Green spawn set!"), run(admin, "greenspawn"));
        assertEquals(Material.CHEST, arena().getBlockAt(-2, 64, 198).getType());
        console("startgame");
        // Once the game has started, these clicks select nothing, so admin is told nothing more.
        int before = told(admin).size();
        select(admin, Action.LEFT_CLICK_BLOCK, 7, 63, 7);
        select(admin, Action.RIGHT_CLICK_BLOCK, 0, 63, 300);
        assertEquals(before, told(admin).size());
    }

    @Test
    public void teamSignsAreColouredWhenWritten() {
        // Gold and green team signs get their colour, and any other first line is left as written.
        assertEquals(ChatColor.GOLD + "[Gold]", fire(new SignChangeEvent("[Gold]", "", "", "")).getLine(0));
        assertEquals(ChatColor.GREEN + "[Green]", fire(new SignChangeEvent("[Green]", "join", "", "")).getLine(0));
        assertEquals("[Red]", fire(new SignChangeEvent("[Red]", "", "", "")).getLine(0));
    }

    @Test
    public void blockEditsAreLimitedBeforeAndDuringTheBuildStage() {
        Player[] p = setUpTeams();
        Player admin = server.getPlayer("admin");
        // Before the start, even bob cannot place a block.
        assertNull(place(p[1], Material.COBBLESTONE, 10, 64, 10));
        assertEquals("You don't have permission to edit blocks before the game begins!", last(p[1]));
        // Even an op cannot place TNT outside the capture stage.
        assertNull(place(admin, Material.TNT, 10, 64, 10));
        assertEquals("TNT can only be placed in the capture stage", last(admin));
        assertFalse(breaks(admin, -2, 64, -2));
        assertEquals("Team chests cannot be destroyed until the CTR game starts!", last(admin));
        assertTrue(open(admin, -2, 64, 98).isCancelled());
        assertEquals("Team chests cannot be used until the CTR game starts!", last(admin));

        console("startgame");
        // z 90 is 10 blocks from the green spawn at z 100, inside the 20-block limit.
        assertNull(place(p[0], Material.COBBLESTONE, 0, 64, 90));
        assertEquals("Blocks cannot be edited closer than 20 block/s away from the other team's spawn, during the build stage!", last(p[0]));
        // 3,63,3 is in the gold spawn, and bob is on green.
        assertFalse(breaks(p[1], 3, 63, 3));
        assertEquals("Blocks cannot be edited in the other team's spawn, during the build stage!", last(p[1]));
        // TNT is refused during the build stage even on alice's own side, while cobblestone at the
        // same spot is placed.
        assertNull(place(p[0], Material.TNT, 3, 64, 3));
        assertNotNull(place(p[0], Material.COBBLESTONE, 3, 64, 3));
        // bob may break blocks in his own spawn.
        assertTrue(breaks(p[1], 3, 63, 97));
    }

    @Test
    public void buildStageSendsIntrudersAndOwnRecordCarriersBackToTheirSpawn() {
        Player[] p = setUpTeams();
        console("startgame");
        // Moving to z 85, 15 blocks from the green spawn, sends alice back to her spawn at 0,64,0.
        // A move to z 50 is left alone.
        PlayerMoveEvent in = fire(new PlayerMoveEvent(p[0], at(0, 64, 75), at(0, 64, 85)));
        assertEquals(at(0, 64, 0), in.getTo());
        assertEquals("You can't enter that area during the build time!", last(p[0]));
        assertEquals(at(0, 64, 50), fire(new PlayerMoveEvent(p[0], at(0, 64, 45), at(0, 64, 50))).getTo());
        // Holding his own record, bob is sent back to 0,64,100 when moving to z 70, but a move to
        // z 85 is allowed.
        p[1].getInventory().addItem(new ItemStack(Material.GREEN_RECORD));
        assertEquals(at(0, 64, 100), fire(new PlayerMoveEvent(p[1], at(0, 64, 80), at(0, 64, 70))).getTo());
        assertEquals(at(0, 64, 85), fire(new PlayerMoveEvent(p[1], at(0, 64, 86), at(0, 64, 85))).getTo());
    }

    @Test
    public void combatFollowsTheStageTeamsAndCountsKillsAndDeaths() {
        Player[] p = setUpTeams();
        Player carol = server.join("carol", false);
        console("joingold carol");
        console("startgame");
        // PVP is off during the build stage.
        assertTrue(fire(new EntityDamageByEntityEvent(p[0], p[1])).isCancelled());
        assertEquals("PVP is disabled for now!", last(p[0]));
        console("stopgame");
        console("buildminutes 0");
        console("startgame");
        // carol and alice are both gold, so the hit is cancelled.
        assertTrue(fire(new EntityDamageByEntityEvent(carol, p[0])).isCancelled());
        assertEquals("Friendly fire is off!", last(carol));
        assertFalse(fire(new EntityDamageByEntityEvent(p[0], p[1])).isCancelled());

        // The last damage cause credits alice with the kill.
        p[1].setLastDamageCause(new EntityDamageByEntityEvent(p[0], p[1]));
        ItemStack iron = new ItemStack(Material.IRON_INGOT, 3);
        // Team wool is stripped from the drops, and the iron is kept.
        List<ItemStack> drops = new ArrayList<ItemStack>(Arrays.asList(plugin.getGreenWool().clone(), iron, plugin.getGoldWool().clone()));
        fire(new EntityDeathEvent(p[1], drops));
        assertEquals(Arrays.asList(iron), drops);
        assertEquals("You've got 1 kill(s)", last(p[0]));
        // The respawn goes to the green spawn rather than the world spawn.
        PlayerRespawnEvent respawn = fire(new PlayerRespawnEvent(p[1], server.getWorld("world").getSpawnLocation()));
        assertEquals(at(0, 64, 100), respawn.getRespawnLocation());
        assertEquals("You've died 1 time(s)!", last(p[1]));
    }

    @Test
    public void defendTheRecordPutsRecordChestsOnBedrockAndKeepsTeamsOffTheirOwn() {
        Player[] p = setUpTeams();
        assertEquals(Arrays.asList("Wall set!"), wallAroundBothSpawns());
        // DTR needs wall protection, so it is switched on first.
        plugin.setUseWallProtection(true);
        assertEquals(Arrays.asList("Game type set!"), console("setgametype dtr"));
        console("buildminutes 0");
        assertEquals("DTR game starting!", console("startgame").get(0));
        // In DTR, each record chest sits 10 blocks in from its spawn, at z 10 and z 90, with
        // bedrock beneath it.
        assertTrue(chest(0, 64, 10).contains(Material.GOLD_RECORD));
        assertTrue(chest(0, 64, 90).contains(Material.GREEN_RECORD));
        for (int z : new int[] {10, 90}) {
            assertEquals(Material.BEDROCK, arena().getBlockAt(0, 63, z).getType());
            assertEquals(Material.BEDROCK, arena().getBlockAt(13, 63, z).getType());
        }

        // A team cannot open its own record chest, but the other team can.
        assertTrue(open(p[0], 0, 64, 10).isCancelled());
        assertEquals("You cannot use the chest you're defending!", last(p[0]));
        assertFalse(open(p[1], 0, 64, 10).isCancelled());
        // A torch is refused inside the team's walled area, while cobblestone is allowed.
        assertNull(place(p[0], Material.TORCH, 5, 64, 20));
        assertEquals("You can't place non solid blocks in your bedrock walled area", last(p[0]));
        assertNotNull(place(p[0], Material.COBBLESTONE, 5, 64, 21));
        assertFalse(breaks(p[1], 0, 64, 90));
        assertEquals("You cannot destroy the chest you're defending!", last(p[1]));

        // The green chest is emptied and the record dropped in the middle. bob's pickup is
        // cancelled, the item is removed and the record goes back into the chest, and alice is
        // told.
        chest(0, 64, 90).clear();
        Item record = arena().dropItemNaturally(at(0, 64, 60), new ItemStack(Material.GREEN_RECORD));
        assertTrue(fire(new PlayerPickupItemEvent(p[1], record)).isCancelled());
        assertFalse(arena().getEntities().contains(record));
        assertTrue(chest(0, 64, 90).contains(Material.GREEN_RECORD));
        assertEquals("bob returned the record!", last(p[0]));
    }

    @Test
    public void duringAGameTeamsChatAmongThemselvesAndBarredCommandsAreRefused() {
        Player[] p = setUpTeams();
        Player carol = server.join("carol", false);
        console("joingold carol");
        Set<Player> everyone = new HashSet<Player>(Arrays.asList(server.getOnlinePlayers()));
        // Before the start, chat reaches all four players.
        assertEquals(4, fire(new PlayerChatEvent(p[0], new HashSet<Player>(everyone))).getRecipients().size());
        console("startgame");
        // During a game, chat reaches only the sender's team.
        assertEquals(new HashSet<Player>(Arrays.asList(p[0], carol)), fire(new PlayerChatEvent(p[0], new HashSet<Player>(everyone))).getRecipients());
        assertEquals(Collections.singleton(p[1]), fire(new PlayerChatEvent(p[1], new HashSet<Player>(everyone))).getRecipients());

        // jointeam is barred, while banter goes to everyone with the sender's team tag.
        assertEquals(Arrays.asList("This command is not allowed during a capture the record game!"), run(p[1], "jointeam"));
        assertEquals(Arrays.asList("<[Green] bob -> Everyone> hello"), run(p[1], "banter hello"));
    }

    @Test
    public void theGameWorldKeepsItsOwnInventoryAndNoRecordGoesToTheNether() {
        addArena();
        World nether = new WorldCreator("world_nether").createWorld();
        Player alice = server.join("alice", false);
        Location home = alice.getLocation();
        alice.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 5), new ItemStack(Material.TORCH, 2));
        alice.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        // Entering the arena stores and clears the inventory, armour included, in alice's
        // inventory file. Leaving restores the items and deletes the file.
        alice.teleport(at(0, 64, 0));
        assertNull(alice.getInventory().getItem(0));
        assertNull(alice.getInventory().getHelmet());
        assertTrue(dataFile("PlayerInvents/alice.inv").exists());
        alice.teleport(home);
        assertEquals(5, alice.getInventory().getItem(0).getAmount());
        assertEquals(Material.TORCH, alice.getInventory().getItem(1).getType());
        assertEquals(Material.IRON_HELMET, alice.getInventory().getHelmet().getType());
        assertFalse(dataFile("PlayerInvents/alice.inv").exists());

        alice.teleport(at(5, 64, 5));
        alice.getInventory().addItem(new ItemStack(Material.GOLD_RECORD));
        // A portal trip is refused while alice holds a record, and allowed once the record is
        // gone.
        assertTrue(fire(new PlayerPortalEvent(alice, at(5, 64, 5), new Location(nether, 0, 64, 0))).isCancelled());
        assertEquals("You can't travel to the nether from the game world, while holding a record!", last(alice));
        alice.getInventory().remove(Material.GOLD_RECORD);
        assertFalse(fire(new PlayerPortalEvent(alice, at(5, 64, 5), new Location(nether, 0, 64, 0))).isCancelled());
        alice.setLocation(new Location(nether, 0, 64, 0));
        // Coming back through a portal from the nether returns alice to where she left the arena,
        // not to her home.
        assertEquals(at(5, 64, 5), fire(new PlayerPortalEvent(alice, alice.getLocation(), home)).getTo());
    }

    @Test
    public void storedInventoriesComeBackOnLoginAndAutosortFillsTheSmallerTeam() throws Exception {
        addArena();
        Player alice = server.join("alice", false);
        alice.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 7));
        alice.teleport(at(0, 64, 0));
        // Deleting the world file makes the plugin forget the arena, and autosort is then switched
        // on.
        stop();
        assertTrue(dataFile("world.dat").delete());
        String config = new String(Files.readAllBytes(dataFile("config.yml").toPath()));
        Files.write(dataFile("config.yml").toPath(), config.replace("autosort team: false", "autosort team: true").getBytes());
        start();
        alice = server.join("alice", false);
        // The stored inventory comes back on login even though the arena is forgotten.
        assertEquals(7, alice.getInventory().getItem(0).getAmount());

        addArena();
        int mark = told(server.getConsoleSender()).size();
        server.join("carol", false);
        server.join("dave", false);
        server.join("erin", false);
        // Each new player goes to the smaller team. carol goes to green when both teams are empty,
        // then dave to gold and erin to green.
        assertEquals(Arrays.asList("carol joined the Green team", "dave joined the Gold team", "erin joined the Green team"), consoleSince(mark));
        assertEquals("[Gold] dave", ChatColor.stripColor(server.getPlayer("dave").getDisplayName()));
    }

    @Test
    public void creepersAndEarlyExplosionsAreStoppedAndRecordChestsSurviveBlasts() {
        setUpTeams();
        // Creeper spawns are cancelled only in the arena, and zombie spawns are allowed.
        assertTrue(fire(new CreatureSpawnEvent(at(5, 64, 5), CreatureType.CREEPER)).isCancelled());
        assertFalse(fire(new CreatureSpawnEvent(at(5, 64, 5), CreatureType.ZOMBIE)).isCancelled());
        assertFalse(fire(new CreatureSpawnEvent(server.getWorld("world").getSpawnLocation(), CreatureType.CREEPER)).isCancelled());
        List<Block> ground = Arrays.asList(arena().getBlockAt(30, 63, 50), arena().getBlockAt(31, 63, 50));
        // Explosions are cancelled before the game starts, and allowed once it has.
        assertTrue(fire(new EntityExplodeEvent(at(30, 64, 50), new ArrayList<Block>(ground))).isCancelled());
        console("buildminutes 0");
        console("startgame");
        assertFalse(fire(new EntityExplodeEvent(at(30, 64, 50), new ArrayList<Block>(ground))).isCancelled());
        List<Block> byChest = Arrays.asList(arena().getBlockAt(-2, 63, -2), arena().getBlockAt(-2, 64, -2));
        // A blast that reaches the gold team chest at -2,64,-2 is cancelled.
        assertTrue(fire(new EntityExplodeEvent(at(-2, 64, -3), new ArrayList<Block>(byChest))).isCancelled());
    }

    @Test
    public void playersWearTheirTeamWoolAndKeepItWhileBareHeaded() {
        Player[] p = setUpTeams();
        console("startgame");
        PlayerInventory gold = p[0].getInventory();
        // alice is bare-headed with gold wool in slot 4, and dropping that wool is cancelled.
        gold.setHelmet(null);
        gold.setItem(4, plugin.getGoldWool().clone());
        assertTrue(fire(new PlayerDropItemEvent(p[0], new Item(at(0, 64, 0), plugin.getGoldWool().clone()))).isCancelled());
        p[1].getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        // A move puts the slot-4 wool on alice's head and empties the slot. bob's iron helmet is
        // replaced by green wool.
        fire(new PlayerMoveEvent(p[0], at(0, 64, 0), at(1, 64, 0)));
        fire(new PlayerMoveEvent(p[1], at(0, 64, 100), at(1, 64, 100)));
        assertEquals(Material.WOOL, gold.getHelmet().getType());
        assertEquals(4, gold.getHelmet().getDurability());
        assertNull(gold.getItem(4));
        assertEquals(Material.WOOL, p[1].getInventory().getHelmet().getType());
        assertEquals(5, p[1].getInventory().getHelmet().getDurability());
        // Wool of the other team is swapped back for the wearer's own colour on the next move.
        gold.setHelmet(plugin.getGreenWool().clone());
        p[1].getInventory().setHelmet(plugin.getGoldWool().clone());
        fire(new PlayerMoveEvent(p[0], at(0, 64, 0), at(1, 64, 0)));
        fire(new PlayerMoveEvent(p[1], at(0, 64, 100), at(1, 64, 100)));
        assertEquals(4, gold.getHelmet().getDurability());
        assertEquals(5, p[1].getInventory().getHelmet().getDurability());
        // Once alice wears her wool, a spare one may be dropped.
        assertFalse(fire(new PlayerDropItemEvent(p[0], new Item(at(0, 64, 0), plugin.getGoldWool().clone()))).isCancelled());
    }

    @Test
    public void aLeaveRightAfterARestoreDoesNotKickFromTheGame() {
        addArena();
        Player alice = server.join("alice", false);
        Player bob = server.join("bob", false);
        alice.teleport(at(0, 64, 0));
        // The cancelled kick also resets this fall distance of 12 to 0.
        alice.setFallDistance(12);
        console("worldbackup 1 quick");
        console("worldrestore quick");
        // A leave kick right after a restore is cancelled for alice, who is in the arena. bob is
        // not in the arena, so his leave kick passes, and other kick reasons pass too.
        assertTrue(fire(new PlayerKickEvent(alice, "Player left the game.")).isCancelled());
        assertEquals(0.0f, alice.getFallDistance(), 0);
        assertFalse(fire(new PlayerKickEvent(bob, "Player left the game.")).isCancelled());
        assertFalse(fire(new PlayerKickEvent(alice, "Kicked for flying")).isCancelled());
    }

    @Test
    public void defendTheRecordAfterARestartStillPutsEachRecordInItsOwnHalf() throws Exception {
        setUpTeams();
        wallAroundBothSpawns();
        // Wall protection comes from the config here, and the wall is rebuilt from the saved
        // selection.
        reconfigure("ctr:\n  version: 1.0\n  defaults:\n    wall protection: true\n");
        assertEquals(Arrays.asList("Wall set!"), console("resetbedrockwall"));
        console("setgametype dtr");
        console("buildminutes 0");
        console("startgame");
        assertEquals(Material.CHEST, arena().getBlockAt(0, 64, 10).getType());
        assertEquals(Material.CHEST, arena().getBlockAt(0, 64, 90).getType());
        assertTrue(chest(0, 64, 10).contains(Material.GOLD_RECORD));
        // The chest in the gold half at z 10 holds the gold record and not the green one.
        assertFalse(chest(0, 64, 10).contains(Material.GREEN_RECORD));
    }

    @Test
    public void theDefaultCommandListLetsPlayersLeaveTheirTeamDuringAGame() {
        Player[] p = setUpTeams();
        console("startgame");
        // telegameworld is barred, while leaveteam is allowed and sends bob back to the main
        // world.
        assertEquals(Arrays.asList("This command is not allowed during a capture the record game!"), run(p[0], "telegameworld"));
        assertEquals(Arrays.asList("bob deserted the Green team"), run(p[1], "leaveteam"));
        assertEquals(server.getWorld("world"), p[1].getWorld());
    }

    @Test
    public void inventoriesSurviveTheirStringForm() {
        PlayerInventory inv = server.join("alice", false).getInventory();
        inv.setItem(0, new ItemStack(Material.IRON_INGOT, 32));
        inv.setItem(2, new ItemStack(Material.WOOL, 3, (short) 0, (byte) 5));
        ItemStack helmet = new ItemStack(Material.IRON_HELMET);
        helmet.setDurability((short) 7);
        inv.setArmorContents(new ItemStack[] {null, null, null, helmet});
        // The round trip gives 40 slots: 36 main slots then 4 armour slots, with the helmet last
        // at 39.
        ItemStack[] back = plugin.InventFromString(plugin.InventToString(inv));
        assertEquals(40, back.length);
        assertEquals(Material.IRON_INGOT, back[0].getType());
        assertEquals(32, back[0].getAmount());
        // Plain items come back with null data, while the wool keeps 5 as both its durability and
        // its data.
        assertNull(back[0].getData());
        assertNull(back[1]);
        assertEquals(Material.WOOL, back[2].getType());
        assertEquals(3, back[2].getAmount());
        assertEquals(5, back[2].getDurability());
        assertEquals(5, back[2].getData().getData());
        assertNull(back[36]);
        assertEquals(Material.IRON_HELMET, back[39].getType());
        assertEquals(7, back[39].getDurability());
        // The text "null" gives a null item.
        assertNull(plugin.ItemFromString("null"));
        // This four-field string builds an item whose data value is 4.
        assertEquals(4, plugin.ItemFromString("35,4,4,1").getData().getData());
    }

    @Test
    public void poweredWireBesideAnObsidianBarrelFiresTheCannon() {
        World w = addArena();
        // The wire at x 10 sits beside cobblestone at x 11, under an obsidian barrel at x 11 to 13
        // and y 65.
        w.getBlockAt(10, 64, 0).setType(Material.REDSTONE_WIRE);
        w.getBlockAt(11, 64, 0).setType(Material.COBBLESTONE);
        for (int x = 11; x <= 13; x++) {
            w.getBlockAt(x, 65, 0).setType(Material.OBSIDIAN);
        }
        fire(new BlockRedstoneEvent(w.getBlockAt(10, 64, 0), 15));
        // The shot flies along the barrel, one block lower every 11, and hits the ground at x 37.
        assertEquals(Material.AIR, w.getBlockAt(37, 63, 0).getType());
        assertEquals(Material.AIR, w.getBlockAt(37, 60, 0).getType());
        // The blast clears down to y 60 and leaves y 58 as stone.
        assertEquals(Material.STONE, w.getBlockAt(37, 58, 0).getType());
        // The barrel itself survives the shot.
        assertEquals(Material.OBSIDIAN, w.getBlockAt(13, 65, 0).getType());
    }
}
