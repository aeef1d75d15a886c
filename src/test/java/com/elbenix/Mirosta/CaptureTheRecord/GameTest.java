/*
 * Drives a running CaptureTheRecord plugin through console commands, player commands and fired
 * events, then compares the exact lines the console or a player was told. The tests cover game
 * start and stop, kill/death ranking, voting, continuous mode, the build and capture timers,
 * record detection and the parsing of config values. Each test builds its own world and teams
 * through base-class helpers such as setUpTeams, joinTeams and reconfigure. Several tests note the
 * console line count before an action and read only the lines after it, so output from earlier
 * steps cannot match. Timed tests call mainThreadHeartbeat themselves, so scheduled tasks only run
 * while a test is ticking the scheduler.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class GameTest extends ServerTestBase {
    /**
     * Adds up the stack amounts of one material over every slot. Empty slots come back as null and
     * add 0, so two stacks of 32 iron count as 64.
     */
    int count(Inventory inv, Material type) {
        int n = 0;
        for (ItemStack s : inv.getContents()) {
            n += s != null && s.getType() == type ? s.getAmount() : 0;
        }
        return n;
    }

    /** Waits up to the seconds given for the console to be told the text. */
    void awaitConsole(String text, int seconds) throws InterruptedException {
        // Polls every 100 ms for up to seconds × 10 rounds, so 70 seconds allows 700 rounds. It
        // stops early once the text has been sent.
        for (int i = 0; i < seconds * 10 && !told(server.getConsoleSender()).contains(text); i++) {
            Thread.sleep(100);
            // Ticks the scheduler after each sleep. Scheduled game tasks only run here, so without
            // this the awaited message would never be sent.
            server.getScheduler().mainThreadHeartbeat();
        }
        // Checks once more after the loop, so a timeout fails with the awaited text as its
        // message.
        assertTrue(text, told(server.getConsoleSender()).contains(text));
    }

    @Test
    public void startGameFillsTheTeamChestsAndSendsTheTeamsToTheirSpawns() throws Exception {
        // Before setUpTeams there is no game world, so the start is refused.
        assertEquals(Arrays.asList("Game world not set yet!"), console("startgame"));
        Player[] p = setUpTeams();
        Player carol = server.join("carol", false);
        console("joingold carol");
        p[0].getInventory().addItem(new ItemStack(Material.SULPHUR, 3));
        assertEquals(Arrays.asList("CTR game starting!", "Build time remaining: 120 min/s"), console("startgame"));
        // Each team chest sits two blocks off its spawn on x and z. The gold spawn at 0,64,0 gives
        // a chest at -2,64,-2, and the green spawn at 0,64,100 gives one at -2,64,98.
        Inventory gold = chest(-2, 64, -2), green = chest(-2, 64, 98);
        assertEquals(1, count(gold, Material.GOLD_RECORD));
        // Gold gets 64 iron and green only 32, because the default entry "265 32 true" is
        // multiplied by team size. Gold has two players, alice and carol, so 2 × 32 = 64, while
        // green has one. The helmet has no flag, so each chest gets one.
        assertEquals(64, count(gold, Material.IRON_INGOT));
        assertEquals(1, count(gold, Material.IRON_HELMET));
        assertEquals(1, count(green, Material.GREEN_RECORD));
        assertEquals(32, count(green, Material.IRON_INGOT));
        assertEquals(new Location(arena(), 0, 64, 0), carol.getLocation());
        assertEquals(new Location(arena(), 0, 64, 100), p[1].getLocation());
        assertFalse(p[0].getInventory().contains(Material.SULPHUR));
        // Helmets are swapped for team wool. Gold wool has durability 4 and green wool has
        // durability 5.
        assertEquals(Material.WOOL, p[0].getInventory().getHelmet().getType());
        assertEquals(5, p[1].getInventory().getHelmet().getDurability());
        assertTrue(dataFile("PlayerInvents/alice.inv").exists());
        // PVP stays off while the build time is running.
        assertFalse(arena().getPVP());
        assertEquals(Arrays.asList("Game already started!"), console("startgame"));

        console("stopgame");
        // In this chest list, the test expects "4 5" to give five cobblestone and "20 1" to give
        // one glass. The entry "xyz 2" cannot be read and adds nothing.
        reconfigure("ctr:\n  version: 1.0\n  team chest:\n    team chest items: [4 5, xyz 2, 20 1]\n");
        joinTeams();
        assertEquals("CTR game starting!", console("startgame").get(0));
        // Neither entry carries the per-player flag, so both chests get the same amounts even
        // though gold has two players and green has one.
        for (Inventory chest : new Inventory[] {chest(-2, 64, -2), chest(-2, 64, 98)}) {
            assertEquals(5, count(chest, Material.COBBLESTONE));
            assertEquals(1, count(chest, Material.GLASS));
        }
    }

    @Test
    public void stopGameTellsEachPlayerTheirRatioEvenWithoutKillsOrDeaths() {
        // With no game running, stopgame is refused.
        assertEquals(Arrays.asList("Game already finished!"), console("stopgame"));
        Player[] p = setUpTeams();
        // Zero build minutes skips the build stage, so PVP kills count at once.
        console("buildminutes 0");
        console("startgame");
        kill(p[0], p[1]);
        // With zero deaths the K/D shows the kill count, so 1 kill and 0 deaths gives 1 rather
        // than a division by zero. No kills gives 0.
        assertEquals(Arrays.asList("CTR game is over!", "Top Gold Players:", "1 - alice Kills: 1 Deaths: 0 K/D: 1",
                "Top Green Players:", "1 - bob Kills: 0 Deaths: 1 K/D: 0"), console("stopgame"));
        // Each player is also told their own score line.
        assertTrue(told(p[0]).contains("Kills: 1 Deaths: 0 K/D: 1"));
        assertTrue(told(p[1]).contains("Kills: 0 Deaths: 1 K/D: 0"));
    }

    @Test
    public void topPlayersComeOutHighestRatioFirst() {
        Player[] p = setUpTeams();
        Player carol = server.join("carol", false);
        Player dave = server.join("dave", false);
        Player erin = server.join("erin", false);
        console("joingold carol");
        console("joingold dave");
        console("joingreen erin");
        console("buildminutes 0");
        console("startgame");
        // The tallies come to: dave 3 kills and 1 death (K/D 3), alice 2/0 (2), carol 0/1 (0), bob
        // 2/0 (2), and erin 0/5 (0). Erin's five deaths are three to dave and two to alice. Each
        // team list is therefore ordered by K/D, highest first.
        for (int i = 0; i < 3; i++) {
            kill(dave, erin);
        }
        kill(p[1], dave);
        kill(p[0], erin);
        kill(p[0], erin);
        kill(p[1], carol);
        // Lines sent before the mark are ignored, so only this stopgame's output is read.
        int mark = told(server.getConsoleSender()).size();
        console("stopgame");
        List<String> said = consoleSince(mark);
        // The six lines after the gold header hold three gold players, the green header and two
        // green players.
        int gold = said.indexOf("Top Gold Players:");
        assertEquals(Arrays.asList("1 - dave Kills: 3 Deaths: 1 K/D: 3", "2 - alice Kills: 2 Deaths: 0 K/D: 2",
                "3 - carol Kills: 0 Deaths: 1 K/D: 0", "Top Green Players:", "1 - bob Kills: 2 Deaths: 0 K/D: 2",
                "2 - erin Kills: 0 Deaths: 5 K/D: 0"), said.subList(gold + 1, gold + 7));
    }

    @Test
    public void startGameRemovesTheCreepersOfTheGameWorld() {
        setUpTeams();
        // The creeper is added before the start. Afterwards no creeper may be left in the arena.
        arena().addEntity(new Creeper(at(5, 64, 5)));
        console("startgame");
        for (Entity e : arena().getEntities()) {
            assertFalse(e instanceof Creeper);
        }
    }

    @Test
    public void enoughYesVotesStartAGame() throws Exception {
        // Voting needs at least 2 yes votes.
        reconfigure("ctr:\n  version: 1.0\n  continuous mode:\n    minimum votes: 2\n    maximum votes: 0.5\n");
        setUpTeams();
        Player admin = server.getPlayer("admin"), carl = op("carl");
        // Accepting with no vote running is refused.
        assertEquals(Arrays.asList("No vote in progress!"), run(admin, "ctraccept"));
        run(admin, "ctrrequest");
        // Another op can cancel a running vote, after which a new request is accepted.
        assertEquals("Voting Cancelled!", run(carl, "ctrcancel").get(0));
        assertTrue(run(admin, "ctrrequest").contains("CTR Voting has started, use /ctraccept or /ctrreject!"));
        assertEquals(Arrays.asList("Vote already in progress!"), run(carl, "ctrrequest"));
        // bob is not an op, so his vote is refused.
        assertEquals(Arrays.asList("Only ops can use this command!"), run(server.getPlayer("bob"), "ctraccept"));
        assertEquals(Arrays.asList("You voted: Yes"), run(admin, "ctraccept"));
        assertEquals(Arrays.asList("You voted: No"), run(carl, "ctrreject"));
        // carl's earlier reject is replaced by his accept, so the tally reads 2 for and 0 against.
        // That meets the minimum of 2, and the game starts at once. alice and bob are the 2 who
        // did not vote.
        assertEquals(Arrays.asList("You voted: Yes", "Voting over!", "Voted For: 2", "Voted Against: 0", "Didn't Vote: 2",
                "CTR game starting!", "Build time remaining: 120 min/s"), run(carl, "ctraccept").subList(0, 7));
    }

    @Test
    public void playingTheOtherTeamsRecordInAnOwnJukeboxWins() throws Exception {
        // The finished options reload a backup named "gone" that was never made, then open a
        // 2-second vote.
        reconfigure("ctr:\n  version: 1.0\n  continuous mode:\n    enabled: true\n    vote seconds: 2\n    finished options: [reloadbackup gone, vote]\n");
        Player[] p = setUpTeams();
        console("buildminutes 0");
        console("startgame");
        arena().getBlockAt(3, 64, 100).setType(Material.JUKEBOX);
        arena().getBlockAt(3, 64, 0).setType(Material.JUKEBOX);
        ItemStack record = new ItemStack(Material.GOLD_RECORD);
        // The jukebox at 3,64,0 is in the gold spawn, so bob's click is cancelled.
        PlayerInteractEvent far = fire(new PlayerInteractEvent(p[1], Action.RIGHT_CLICK_BLOCK, record, arena().getBlockAt(3, 64, 0)));
        assertTrue(far.isCancelled());
        assertTrue(told(p[1]).contains("You must use a jukebox within your spawn!"));
        int mark = told(server.getConsoleSender()).size();
        // Playing the gold record in a jukebox in the green spawn ends the game with a green win.
        fire(new PlayerInteractEvent(p[1], Action.RIGHT_CLICK_BLOCK, record, arena().getBlockAt(3, 64, 100)));
        assertEquals(Arrays.asList("Green team won!", "bob captured the record!", "Top Gold Players:"), consoleSince(mark).subList(0, 3));
        // The vote still opens even though the backup it tried to reload does not exist.
        assertTrue(consoleSince(mark).contains("CTR Voting has started, use /ctraccept or /ctrreject!"));
        assertEquals(Arrays.asList("Game not in progress!"), console("gametime"));
        assertFalse(p[0].getMessages().isEmpty());
        // This sleep is longer than the 2 vote seconds, but the scheduler is not ticked, so the
        // vote must still be open.
        Thread.sleep(2500);
        assertFalse("the countdown runs on the main thread", told(server.getConsoleSender()).contains("Voting over!"));
        // Once the scheduler is ticked, the vote ends with 3 players who did not vote.
        awaitConsole("Didn't Vote: 3", 5);
    }

    @Test
    public void theEndOfAGameInContinuousModeRunsTheFinishedOptions() throws Exception {
        Player[] p = setUpTeams();
        // The backup is taken before the TNT is placed, so restoring it removes the TNT.
        console("worldbackup 1 base");
        reconfigure("ctr:\n  version: 1.0\n  continuous mode:\n    enabled: true\n    finished options: [reloadbackup base, vote]\n");
        p = joinTeams();
        console("buildminutes 0");
        console("startgame");
        arena().getBlockAt(5, 64, 5).setType(Material.TNT);
        List<String> said = console("stopgame");
        assertTrue(said.contains("Restore Complete"));
        // The vote is the last thing said, after the restore.
        assertEquals("CTR Voting has started, use /ctraccept or /ctrreject!", said.get(said.size() - 1));
        assertEquals(Material.AIR, arena().getBlockAt(5, 64, 5).getType());
        // The vote started by the finished options is still running.
        assertEquals(Arrays.asList("Vote already in progress!"), console("ctrrequest"));
    }

    /**
     * The timeout leaves room for two waits of up to 70 seconds each.
     */
    @Test(timeout = 150000)
    public void theBuildTimeRunsOutIntoTheCaptureTimeWhichRunsOutInADraw() throws Exception {
        setUpTeams();
        console("buildminutes 1");
        console("captureminutes 1");
        console("startgame");
        awaitConsole("Build time over! You can now attack the other side!", 70);
        // Capture-time checks wait on the capture timer before reading the remaining time.
        afterFirstRun(plugin.captureTimer);
        assertTrue(arena().getPVP());
        // With one capture minute set, the remaining time shows as under a minute.
        assertEquals(Arrays.asList("Capture time remaining: < 1 min"), console("gametime"));
        awaitConsole("It's a draw!", 70);
        // When the capture time runs out, PVP is switched off again.
        assertFalse(arena().getPVP());
        assertEquals(Arrays.asList("Game not in progress!"), console("gametime"));
    }

    @Test
    public void aSpawnContainsItsRecordOnlyInAChestWithinTheBuildArea() {
        setUpTeams();
        console("startgame");
        // true checks the gold spawn: removing the gold record from the gold chest turns it false.
        assertTrue(plugin.SpawnContainsRecord(true));
        assertTrue(plugin.SpawnContainsRecord(false));
        chest(-2, 64, -2).remove(Material.GOLD_RECORD);
        assertFalse(plugin.SpawnContainsRecord(true));
        // A chest 20 blocks from the gold spawn still counts.
        arena().getBlockAt(20, 64, 0).setType(Material.CHEST);
        chest(20, 64, 0).addItem(new ItemStack(Material.GOLD_RECORD));
        assertTrue(plugin.SpawnContainsRecord(true));
        // The chest at x 20 is cleared first, so only the chest at x 21, outside the build area,
        // holds a record.
        arena().getBlockAt(20, 64, 0).setType(Material.AIR);
        arena().getBlockAt(21, 64, 0).setType(Material.CHEST);
        chest(21, 64, 0).addItem(new ItemStack(Material.GOLD_RECORD));
        assertFalse(plugin.SpawnContainsRecord(true));
    }

    @Test
    public void configValuesAreParsedEntryByEntry() {
        // Entries are read one by one. "265 4" gives 4 iron without the per-player flag, and "35:4
        // 2 true" gives 2 wool with the flag. "x" and the four-number "1 2 3 4" become null slots,
        // and "306" with no amount gives 1.
        plugin.LoadGameItems("[265 4, 35:4 2 true, x, 1 2 3 4, 306]", "false");
        assertEquals(5, plugin.gameStartItems.length);
        assertEquals(Material.IRON_INGOT, plugin.gameStartItems[0].getType());
        assertEquals(4, plugin.gameStartItems[0].getAmount());
        assertFalse(plugin.itemsPerPlayer[0]);
        assertEquals(Material.WOOL, plugin.gameStartItems[1].getType());
        assertEquals(2, plugin.gameStartItems[1].getAmount());
        assertTrue(plugin.itemsPerPlayer[1]);
        assertNull(plugin.gameStartItems[2]);
        assertNull(plugin.gameStartItems[3]);
        assertEquals(1, plugin.gameStartItems[4].getAmount());
        // An empty list leaves the array at five entries.
        plugin.LoadGameItems("[ ]", "true");
        assertEquals(5, plugin.gameStartItems.length);

        // The first word names the option and the rest, spaces included, is its parameter.
        FinishedAction backup = new FinishedAction("ReloadBackup my base");
        assertEquals(CaptureTheRecord.FinishedOption.ReloadBackup, backup.getOption());
        assertEquals("my base", backup.getParameter());
        // An unknown name gives None.
        assertEquals(CaptureTheRecord.FinishedOption.None, new FinishedAction("bogus").getOption());
        // Option names are matched whatever their case, written back in their own case, and joined
        // by commas without spaces.
        assertEquals("ReloadBackup my base,Vote",
                plugin.GetOptionString(plugin.LoadFinishedOptions(new java.util.ArrayList<String>(Arrays.asList("reloadbackup my base", "VOTE")))));

        // Mode names are matched whatever their case, and null or unknown text gives Normal.
        assertEquals(CaptureTheRecord.CompassMode.OwnSpawn, plugin.LoadCompassMode("OwnSpawn"));
        assertEquals(CaptureTheRecord.CompassMode.OtherSpawn, plugin.LoadCompassMode("otherspawn"));
        assertEquals(CaptureTheRecord.CompassMode.Normal, plugin.LoadCompassMode(null));
        assertEquals(CaptureTheRecord.CompassMode.Normal, plugin.LoadCompassMode("north"));

        // Entries are "command,flag" pairs. "nope" reads as false, and the map ends up holding
        // only banter and stopgame.
        CTRPlayerListener listener = new CTRPlayerListener(plugin, Arrays.asList("banter,true", "stopgame,nope", "broken", "gametime,true"));
        assertEquals(Boolean.TRUE, listener.allowedCommands.get("banter"));
        assertEquals(Boolean.FALSE, listener.allowedCommands.get("stopgame"));
        assertEquals(2, listener.allowedCommands.size());
    }

    @Test
    public void withoutThePermissionsPlugInOnlyOpsPassOpOnlyCommands() {
        // Only the arena is added here, with no teams or Permissions plugin.
        addArena();
        Player alice = server.join("alice", false), admin = op("admin");
        // buildminutes is for ops only, while gametime is open to everyone.
        assertEquals(Arrays.asList("Only ops can use this command!"), run(alice, "buildminutes 5"));
        assertEquals(Arrays.asList("Build minutes set to 5"), run(admin, "buildminutes 5"));
        assertEquals(Arrays.asList("Game not in progress!"), run(alice, "gametime"));
        // Naming another player needs op.
        assertEquals(Arrays.asList("Only ops can use this command on other players!"), run(alice, "joingold admin"));
    }
}
