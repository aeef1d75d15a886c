/*
 * Drives the team commands end to end through the server's command dispatcher and event bus. Each
 * test sets up players with the base class helpers, runs command lines as a player or the console,
 * and checks the colour-stripped replies together with the display names, locations, inventories
 * and data files that follow. Every test gets a fresh server in its own temporary folder, so no
 * state carries over. Many tests start from setUpTeams, which leaves alice alone on gold and bob
 * alone on green, so the teams are level at one each before anyone else joins.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.block.CraftSign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class TeamCommandsTest extends ServerTestBase {
    /**
     * Reply a non-op gets for naming another player; joingold, jointeam, leaveteam and
     * telegameworld all give it.
     */
    private static final String NO_OTHERS = "Only ops can use this command on other players!";
    /**
     * Reply from jointeam when a move would not narrow the gap between the teams.
     */
    private static final String BALANCED = "Player doesn't need to move teams, teams are as close to balanced as possible";

    @Test
    public void whoHasRecordListsTheNamedTeamsHolders() {
        Player[] p = setUpTeams();
        // alice stands in the arena so that whohasrecord, which searches the game world, finds
        // her.
        p[0].setLocation(at(3, 64, 3));
        p[0].getInventory().addItem(new ItemStack(Material.GOLD_RECORD));
        assertEquals(Arrays.asList("alice has a gold record"), console("whohasrecord gold"));
        assertEquals(Arrays.asList("No one has been found with a green record"), console("whohasrecord green"));
        // Any colour other than gold or green gets its own refusal rather than an empty result.
        assertEquals(Arrays.asList("Expecting gold or green for team!"), console("whohasrecord red"));
    }

    @Test
    public void joinGoldJoinGreenAndTeamSignsPutPlayersOnTeams() {
        addArena();
        Player admin = op("admin");
        // The selected block is at y 63, and joiners arrive one block above it, at (5, 64, 5).
        select(admin, Action.RIGHT_CLICK_BLOCK, 5, 63, 5);
        run(admin, "setjoinlocation");
        Player alice = server.join("alice", false);
        Player bob = server.join("bob", false);

        assertEquals(Arrays.asList("alice joined the Gold team"), run(alice, "joingold"));
        assertEquals("[Gold] alice", ChatColor.stripColor(alice.getDisplayName()));
        assertEquals(at(5, 64, 5), alice.getLocation());
        // A console move reports the forced leave before the join, so both lines come back in that
        // order.
        assertEquals(Arrays.asList("alice was forced to leave the Gold team", "alice joined the Green team"),
                console("joingreen alice"));
        assertEquals("[Green] alice", ChatColor.stripColor(alice.getDisplayName()));

        Block sign = arena().getBlockAt(3, 64, 3);
        // A sign post whose first line reads [Gold] works as a join sign; it is clicked with a
        // torch, not the iron ingot that select uses.
        sign.setType(Material.SIGN_POST);
        ((CraftSign) sign.getState()).setLine(0, "[Gold]");
        fire(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.TORCH), sign));
        // contains, not equals, because told returns every message bob has ever had, not only
        // those from this click.
        assertTrue(told(bob).contains("bob joined the Gold team"));
        assertEquals("[Gold] bob", ChatColor.stripColor(bob.getDisplayName()));

        assertEquals(Arrays.asList("Player already in Green team!"), run(alice, "joingreen"));
        assertEquals(Arrays.asList(NO_OTHERS), run(alice, "joingold bob"));
        assertEquals(Arrays.asList("Player not found!"), console("joingold nobody"));
    }

    @Test
    public void joinTeamPutsANewPlayerOnTheSmallerTeam() {
        setUpTeams();
        Player carol = server.join("carol", false);
        // With the teams level at one each, the new player carol is put on green.
        assertEquals(Arrays.asList("carol joined the Green team"), run(carol, "jointeam"));
        assertEquals("[Green] carol", ChatColor.stripColor(carol.getDisplayName()));
        // Green now has 2 and gold 1; moving carol would only give 1 and 2, so she stays.
        assertEquals(Arrays.asList(BALANCED), run(carol, "jointeam"));
        // The uppercase name still finds carol, so the name lookup ignores case.
        assertEquals(Arrays.asList(BALANCED), console("jointeam CAROL"));
        assertEquals(Arrays.asList(NO_OTHERS), run(carol, "jointeam alice"));
        assertEquals(Arrays.asList("Player not found!"), console("jointeam nobody"));
    }

    @Test
    public void leaveTeamRestoresTheInventoryAndSendsHomeFromTheGameWorld() {
        Player[] p = setUpTeams();
        Player alice = p[0];
        give(alice);
        alice.teleport(at(5, 64, 5));
        // Teleporting into the game world leaves slot 0 empty, although give filled it before the
        // teleport.
        assertNull(alice.getInventory().getItem(0));

        assertEquals(Arrays.asList("alice deserted the Gold team"), run(alice, "leaveteam"));
        assertEquals("alice", alice.getDisplayName());
        // alice was in the game world, so leaving sends her to the home world's spawn.
        assertEquals(server.getWorld("world").getSpawnLocation(), alice.getLocation());
        assertGiven(alice);
        // The saved inventory file is deleted once it has been restored.
        assertFalse(dataFile("PlayerInvents/alice.inv").exists());

        Location bobWas = p[1].getLocation();
        assertEquals(Arrays.asList("bob was forced to leave the Green team"), console("leaveteam BOB"));
        // bob was never moved into the game world, so leaving the team does not teleport him.
        assertEquals(bobWas, p[1].getLocation());
        assertEquals(Arrays.asList("That player isn't in the game!"), console("leaveteam bob"));
        assertEquals(Arrays.asList(NO_OTHERS), run(p[1], "leaveteam alice"));
    }

    @Test
    public void teamListShowsBothTeamsOrOne() {
        Player[] p = setUpTeams();
        // With no argument, teamlist shows green before gold.
        assertEquals(Arrays.asList("Green Team:", "bob", "Gold Team:", "alice"), run(p[0], "teamlist"));
        assertEquals(Arrays.asList("Gold Team:", "alice"), console("teamlist gold"));
        // A page number can come before the colour; page 0 with green shows only green.
        assertEquals(Arrays.asList("Green Team:", "bob"), console("teamlist 0 green"));
        assertEquals(Arrays.asList("Expecting green, gold or a page no which is a positive integer!"), console("teamlist red"));
        // The error text differs depending on whether the bad colour is the first or the second
        // argument.
        assertEquals(Arrays.asList("Expecting a team colour which is green or gold!"), console("teamlist 1 red"));
    }

    @Test
    public void teleGameWorldSavesTheInventoryAndTeleHomeWorldRestoresIt() {
        Player carol = server.join("carol", false);
        // telegameworld is refused until a game world exists.
        assertEquals(Arrays.asList("No game world set yet! Please use /setgameworld or /addgameworld"),
                console("telegameworld carol"));
        addArena();
        give(carol);

        // The saved inventory covers armour as well, since the helmet is cleared and restored with
        // the items.
        assertEquals(Arrays.asList("Teleporting..."), run(carol, "telegameworld"));
        assertEquals(at(0, 65, 0), carol.getLocation());
        assertNull(carol.getInventory().getItem(0));
        assertNull(carol.getInventory().getHelmet());
        assertTrue(dataFile("PlayerInvents/carol.inv").exists());

        assertEquals(Arrays.asList("Teleporting..."), run(carol, "telehomeworld"));
        assertEquals(server.getWorld("world").getSpawnLocation(), carol.getLocation());
        assertGiven(carol);
        assertFalse(dataFile("PlayerInvents/carol.inv").exists());

        assertEquals(Arrays.asList(NO_OTHERS), run(carol, "telegameworld bob"));
        assertEquals(Arrays.asList("Player not found!"), console("telehomeworld nobody"));
    }

    @Test
    public void teleGoldAndTeleGreenSendPlayersToTheirOwnSpawnOnly() {
        Player[] p = setUpTeams();
        // Each team spawn sends its players one block above the selected block, so (0, 63, 0)
        // becomes (0, 64, 0).
        assertEquals(Arrays.asList("Teleporting..."), run(p[0], "telegold"));
        assertEquals(at(0, 64, 0), p[0].getLocation());
        assertEquals(Arrays.asList("Teleporting..."), run(p[1], "telegreen"));
        assertEquals(at(0, 64, 100), p[1].getLocation());
        // A player sent to the other team's spawn is told their own team and is not moved, as the
        // next location check confirms.
        assertEquals(Arrays.asList("You're in the gold team!"), run(p[0], "telegreen"));
        assertEquals(Arrays.asList("You're in the green team!"), run(p[1], "telegold"));
        assertEquals(at(0, 64, 0), p[0].getLocation());
        assertEquals(Arrays.asList("This command can only be used by players"), console("telegold"));
    }

    @Test
    public void banterIsBroadcastWithTheSendersTeam() {
        Player[] p = setUpTeams();
        Player carol = server.join("carol", false);
        // mark counts the console messages so far, so that consoleSince returns only the two
        // broadcasts that follow.
        int mark = told(server.getConsoleSender()).size();
        run(p[0], "banter hello all");
        run(p[1], "banter hi");
        List<String> expected = Arrays.asList("<[Gold] alice -> Everyone> hello all", "<[Green] bob -> Everyone> hi");
        assertEquals(expected, consoleSince(mark));
        assertTrue(told(carol).containsAll(expected));
        // carol is on neither team, so banter refuses her.
        assertEquals(Arrays.asList("Your not in a team, speak normally..."), run(carol, "banter hi"));
        assertEquals(Arrays.asList("This command can only be used by players! Use say for console broadcast"),
                console("banter hi"));
        assertEquals(Arrays.asList("/banter <message>"), run(p[0], "banter"));
    }

    @Test
    public void timeAndDistanceSettingsAreShownAndSet() {
        // Defaults: 120 build minutes and a spawn build radius of 20.
        assertEquals(Arrays.asList("120 minute/s allowed for building"), console("buildminutes"));
        assertEquals(Arrays.asList("Build minutes set to 5"), console("buildminutes 5"));
        assertEquals(Arrays.asList("5 minute/s allowed for building"), console("buildminutes"));
        // Build minutes accept 0 (greater than -1), but capture minutes must be at least 1, as the
        // refusal of 0 shows.
        assertEquals(Arrays.asList("setMinutes must be an integer value, greater than -1!"), console("buildminutes x"));
        assertEquals(Arrays.asList("Capture minutes set to 30"), console("captureminutes 30"));
        assertEquals(Arrays.asList("30 minute/s allowed for capturing"), console("captureminutes"));
        assertEquals(Arrays.asList("setMinutes must be an integer value, greater than 0!"), console("captureminutes 0"));
        assertEquals(Arrays.asList("20 block radius"), console("spawnbuilddistance"));
        assertEquals(Arrays.asList("Spawn build distance set to 30 block radius"), console("spawnbuilddistance 30"));
        assertEquals(Arrays.asList("30 block radius"), console("spawnbuilddistance"));
        assertEquals(Arrays.asList("setDistance must be an integer value, greater than 0!"), console("spawnbuilddistance -3"));
        assertEquals(Arrays.asList("Only ops can use this command!"), run(server.join("carol", false), "buildminutes 1"));
    }

    @Test
    public void gameTimeShowsTheBuildTimeLeft() throws Exception {
        Player[] p = setUpTeams();
        assertEquals(Arrays.asList("Game not in progress!"), run(p[0], "gametime"));
        console("buildminutes 3");
        // Build minutes are set to 3 before the start, so after the first timer run the gametime
        // reply shows 2.
        console("startgame");
        // afterFirstRun waits for buildTimer's immediate run, which takes off the first minute,
        // and then runs the handed-on main-thread task.
        afterFirstRun(plugin.buildTimer);
        assertEquals(Arrays.asList("Build time remaining: 2 min/s"), run(p[0], "gametime"));
        // An extra argument to gametime gets the usage line.
        assertEquals(Arrays.asList("/gametime"), console("gametime now"));
    }

    @Test
    public void ctrHelpShowsALaterPageAndRefusesOthers() {
        // Page 8 is the last help page and holds only two commands; any sender, op or not, may
        // read it.
        assertEquals(Arrays.asList("Commands - Page 8 :", "whohasrecord - Lists who in the game world holds a record",
                "ctrhelp - Lists the commands, five a page"), run(server.join("carol", false), "ctrhelp 8"));
        assertEquals(Arrays.asList("Page not found!"), console("ctrhelp 9"));
        assertEquals(Arrays.asList("pageNo should be an integer, greater than 0!"), console("ctrhelp two"));
    }

    @Test
    public void joinTeamMovesOnlyWhenTeamsAreTwoApartAndNewPlayersGoToTheSmallerTeam() {
        Player[] p = new Player[6];
        for (int i = 0; i < 6; i++) {
            p[i] = server.join("p" + i, false);
        }
        // Gold 3 and green 1 differ by two, so p1 is moved to green, which levels them at 2 and 2.
        console("joingold p0");
        console("joingold p1");
        console("joingold p2");
        console("joingreen p3");
        assertEquals(Arrays.asList("p1 was forced to leave the Gold team", "p1 joined the Green team"), console("jointeam p1"));
        assertEquals("[Green] p1", ChatColor.stripColor(p[1].getDisplayName()));
        // At 2 and 2, moving p0 would just swap the imbalance.
        assertEquals(Arrays.asList(BALANCED), console("jointeam p0"));
        console("joingreen p0");
        // After joingreen p0, gold 1 (p2) and green 3 (p1, p3, p0) differ by two, so p3 moves and
        // the teams are level again at 2 and 2.
        assertEquals(Arrays.asList("p3 deserted the Green team", "p3 joined the Gold team"), run(p[3], "jointeam"));
        assertEquals("[Gold] p3", ChatColor.stripColor(p[3].getDisplayName()));
        // p4 is new and the teams are level, so, as with carol, p4 goes to green, giving gold 2
        // and green 3.
        assertEquals(Arrays.asList("p4 joined the Green team"), run(p[4], "jointeam"));
        assertEquals(Arrays.asList(BALANCED), run(p[4], "jointeam"));
        // p5 goes to the smaller team, gold, giving 3 and 3.
        assertEquals(Arrays.asList("p5 joined the Gold team"), run(p[5], "jointeam"));
        // Sets are compared because the order of names within a team is not asserted.
        assertEquals(new HashSet<String>(Arrays.asList("Gold Team:", "p2", "p3", "p5")), new HashSet<String>(console("teamlist gold")));
        assertEquals(new HashSet<String>(Arrays.asList("Green Team:", "p0", "p1", "p4")), new HashSet<String>(console("teamlist green")));
    }

    @Test
    public void teamListPagesShowEveryPlayerOnceForUnevenTeams() {
        // These four input pairs pin the results of CalculateTeamNo, which the paging below relies
        // on.
        assertEquals(6, plugin.CalculateTeamNo(10, 2));
        assertEquals(3, plugin.CalculateTeamNo(3, 10));
        assertEquals(4, plugin.CalculateTeamNo(9, 4));
        assertEquals(8, plugin.CalculateTeamNo(12, 0));
        // Players a1 to a9 join gold (9) and v10 to v13 join green (4), so the teams are uneven.
        for (int i = 1; i <= 13; i++) {
            String name = (i <= 9 ? "a" : "v") + i;
            server.join(name, false);
            console((i <= 9 ? "joingold " : "joingreen ") + name);
        }
        List<String> shown = new ArrayList<String>();
        for (int page = 0; page < 2; page++) {
            List<String> names = names(console("teamlist " + page));
            // Page 0 holds 8 names and page 1 the remaining 5; since the set below has 13 entries,
            // no one is shown twice or left out.
            assertEquals(page == 0 ? 8 : 5, names.size());
            shown.addAll(names);
        }
        assertEquals(13, new HashSet<String>(shown).size());
        assertEquals(Arrays.asList("That page can't be found!"), console("teamlist 2"));
        // Gold alone has 9 players, so its page 1 holds the one name left after page 0's 8.
        assertEquals(1, names(console("teamlist 1 gold")).size());
        assertEquals(Arrays.asList("That page can't be found!"), console("teamlist 2 gold"));
    }

    private static List<String> names(List<String> lines) {
        List<String> out = new ArrayList<String>();
        for (String l : lines) {
            // Keeps only the player-name lines, dropping the team headers.
            if (l.matches("[av]\\d+")) {
                out.add(l);
            }
        }
        return out;
    }

    private static void give(Player p) {
        // Five torches land in slot 0 of an empty inventory, which assertGiven checks after the
        // restore.
        p.getInventory().addItem(new ItemStack(Material.TORCH, 5));
        p.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
    }

    private static void assertGiven(Player p) {
        // The item and its count must both survive the save and the restore.
        assertEquals(Material.TORCH, p.getInventory().getItem(0).getType());
        assertEquals(5, p.getInventory().getItem(0).getAmount());
        assertEquals(Material.IRON_HELMET, p.getInventory().getHelmet().getType());
    }
}
