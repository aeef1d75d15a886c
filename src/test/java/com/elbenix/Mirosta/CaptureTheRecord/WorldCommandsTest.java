/*
 * Drives the world and arena commands: making and choosing the game world, team spawns with their
 * chests, bedrock walls and the team rectangles worked out from them, build permission, chunk
 * regeneration and world backups. Tests run commands as the console or an op and then check arena
 * blocks, plug-in getters and files under the plug-in's data folder. Some call plug-in and
 * listener methods directly to pin down edge values. The private helpers expect the player "admin"
 * to exist already, made by setUpTeams or op.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.junit.Test;

public class WorldCommandsTest extends ServerTestBase {
    private Player admin() {
        // Returns the player made by op("admin") or setUpTeams; the helpers below need one of
        // these to have run first.
        return server.getPlayer("admin");
    }

    /** Bedrock walls from (-3, 63, -5) to (3, 63, 105) round both spawns of setUpTeams. */
    private void wallRoundSpawns() {
        // The left click sets the first corner and the right click the second; with only right
        // clicks, bedrockwall answers that the first point is not set.
        select(admin(), Action.LEFT_CLICK_BLOCK, -3, 63, -5);
        select(admin(), Action.RIGHT_CLICK_BLOCK, 3, 63, 105);
        assertEquals(asList("Wall set!"), run(admin(), "bedrockwall"));
    }

    private Material type(int x, int y, int z) {
        return arena().getBlockAt(x, y, z).getType();
    }

    private String rect(boolean gold) {
        // Joins x, z, width and depth into one string so a test can check a whole rectangle with a
        // single assertion.
        return gold ? plugin.getGoldRectangleX() + " " + plugin.getGoldRectangleZ() + " " + plugin.getGoldRectangleWidth() + " " + plugin.getGoldRectangleDepth()
                : plugin.getGreenRectangleX() + " " + plugin.getGreenRectangleZ() + " " + plugin.getGreenRectangleWidth() + " " + plugin.getGreenRectangleDepth();
    }

    @Test
    public void addGameWorldCreatesANewPeacefulGameWorld() {
        assertEquals(asList("Creating world...", "World created and set as game world"), console("addgameworld arena"));
        // A newly made game world starts with PvP off.
        assertFalse(arena().getPVP());
        server.join("alice", false);
        console("telegameworld alice");
        assertEquals(arena(), server.getPlayer("alice").getWorld());
        assertEquals(asList("World already exists"), console("addgameworld world"));
        assertEquals(asList("Only ops can use this command!"), run(server.getPlayer("alice"), "addgameworld other"));
        // The non-op's addgameworld is refused, and no world called "other" is created.
        assertEquals(null, server.getWorld("other"));
    }

    @Test
    public void setGameWorldMakesAnExistingWorldTheGameWorld() {
        addArena();
        console("addgameworld second");
        // PvP is switched on first, so the next assertion shows that setgameworld turns it off
        // again.
        arena().setPVP(true);
        assertEquals(asList("Game world set!"), console("setgameworld arena"));
        assertFalse(arena().getPVP());
        server.join("alice", false);
        console("telegameworld alice");
        assertEquals(arena(), server.getPlayer("alice").getWorld());
        assertEquals(asList("World doesn't exist!"), console("setgameworld nowhere"));
    }

    @Test
    public void setGameTypeTakesDtrOnlyOnceWallsAreSet() {
        setUpTeams();
        // DTR is refused with no walls, and also at 524 with walls set, until wall protection is
        // switched on at 525.
        assertEquals(asList("Wall protection must be on for DTR!"), console("setgametype dtr"));
        assertEquals(asList("Expecting CTR or DTR!"), console("setgametype ktr"));
        wallRoundSpawns();
        assertEquals(asList("Wall protection must be on for DTR!"), console("setgametype dtr"));
        plugin.setUseWallProtection(true);
        // The game type is accepted in uppercase here and in lowercase above, so case does not
        // matter.
        assertEquals(asList("Game type set!"), console("setgametype DTR"));
        assertEquals("DTR game starting!", console("startgame").get(0));
    }

    @Test
    public void teamSpawnsAreSetFromTheSelectionWithTheirChests() {
        addArena();
        Player admin = op("admin");
        assertEquals(asList("Please make a selection by right clicking with an iron bar first!"), run(admin, "goldspawn"));
        select(admin, Action.RIGHT_CLICK_BLOCK, 0, 63, 0);
        assertEquals(asList("Gold spawn set!"), run(admin, "goldspawn"));
        select(admin, Action.RIGHT_CLICK_BLOCK, 0, 63, 30);
        // At z 30 the spawns are 30 blocks apart, under 40, so both checks fail; with a build
        // radius of 20, the two spawn areas would overlap.
        assertEquals(asList("Cannot have overlapping spawn build areas!", "The spawns must be 40 blocks from each other!"), run(admin, "greenspawn"));
        // Nothing was built for the refused spawn: the chest spot next to it stays air.
        assertEquals(Material.AIR, type(-2, 64, 28));
        select(admin, Action.RIGHT_CLICK_BLOCK, 0, 63, 100);
        assertEquals(asList("Green spawn set!"), run(admin, "greenspawn"));
        // Each spawn's chest is built two blocks back on x and z and one block up from the
        // selected block.
        assertEquals(Material.CHEST, type(-2, 64, -2));
        assertEquals(Material.CHEST, type(-2, 64, 98));
        run(admin, "telegold");
        assertEquals(at(0, 64, 0), admin.getLocation());
        run(admin, "telegreen");
        assertEquals(at(0, 64, 100), admin.getLocation());
    }

    @Test
    public void bedrockWallBuildsWallsAndCentreClearsInsideAndSplitsTheHalves() {
        setUpTeams();
        // resetbedrockwall needs walls made earlier by bedrockwall.
        assertEquals(asList("Walls haven't yet been set!"), console("resetbedrockwall"));
        assertEquals(asList("First point not set!"), run(admin(), "bedrockwall"));
        // This cobblestone lies inside the walls, so it shows that building the walls clears the
        // space within them.
        arena().getBlockAt(1, 64, 10).setType(Material.COBBLESTONE);
        wallRoundSpawns();
        // The outer walls run from y 63 up to at least 127, and a centre wall at z 50 splits the
        // two spawns.
        for (int[] b : new int[][] {{-3, 70, 20}, {3, 127, 80}, {0, 63, -5}, {0, 70, 105}, {-2, 90, 50}}) {
            assertEquals(Material.BEDROCK, type(b[0], b[1], b[2]));
        }
        for (int[] b : new int[][] {{1, 64, 10}, {0, 70, 49}, {0, 70, 51}, {-4, 70, 20}}) {
            assertEquals(Material.AIR, type(b[0], b[1], b[2]));
        }
        // The centre wall row leaves the ground below y 63 as it was.
        assertEquals(Material.STONE, type(0, 62, 50));
        assertEquals(Material.CHEST, type(-2, 64, -2));
        assertEquals(Material.CHEST, type(-2, 64, 98));
        // Gold's rectangle covers x -2 to 2 and z -4 to 49, and green's covers z 51 to 104:
        // everything strictly inside the outer walls at x ±3 and z -5 and 105, minus the centre
        // row at z 50.
        assertEquals("-2 -4 5 54", rect(true));
        assertEquals("-2 51 5 54", rect(false));
        arena().getBlockAt(0, 70, -5).setType(Material.AIR);
        arena().getBlockAt(1, 64, 10).setType(Material.OBSIDIAN);
        // With true, the reset puts back the removed wall block and clears the inside again,
        // taking out the obsidian.
        assertEquals(asList("Wall set!"), console("resetbedrockwall true"));
        assertEquals(Material.BEDROCK, type(0, 70, -5));
        assertEquals(Material.AIR, type(1, 64, 10));
    }

    @Test
    public void regenGameWorldRegeneratesTheChunksRoundThePlayer() {
        addArena();
        Player admin = op("admin");
        // At (5, 64, 5) the admin stands in chunk (0, 0); a distance of 1 covers chunks -1 to 1,
        // that is blocks -16 to 31 on x and on z.
        admin.setLocation(at(5, 64, 5));
        arena().getBlockAt(-10, 64, 30).setType(Material.GLASS);
        arena().getBlockAt(5, 40, 5).setType(Material.AIR);
        arena().getBlockAt(40, 64, 5).setType(Material.GLASS);
        // A distance of 0 is refused and leaves the glass at 580 untouched.
        assertEquals(asList("ChunkDistance must be an integer greater than 0!"), run(admin, "regengameworld 0"));
        assertEquals(Material.GLASS, type(-10, 64, 30));
        assertEquals(asList("World regenerated!"), run(admin, "regengameworld 1"));
        // (-10, 30) lies in chunk (-1, 1), inside the radius, so it is regenerated, and the
        // dug-out block at (5, 40, 5) comes back as stone.
        assertEquals(Material.AIR, type(-10, 64, 30));
        assertEquals(Material.STONE, type(5, 40, 5));
        // (40, 5) lies in chunk (2, 0), outside the radius, so its glass stays.
        assertEquals(Material.GLASS, type(40, 64, 5));
    }

    @Test
    public void worldBackupIsListedRestoredBlockForBlockAndRemoved() throws IOException {
        addArena();
        Player admin = op("admin");
        // (-20, -20) lies in chunk (-2, -2); a distance of 1 covers x and z from -48 to -17.
        admin.setLocation(at(-20, 64, -20));
        World w = arena();
        w.getBlockAt(-40, 64, -30).setType(Material.WOOL);
        w.getBlockAt(-40, 64, -30).setData((byte) 4);
        // The chunk distance must be from 1 to 6.
        assertEquals(asList("chunkDistance must be an integer greater than 0 and less than 7"), run(admin, "worldbackup 7 base"));
        assertEquals(asList("Server lag imminent, saving a world backup", "Saving...", "Saved!"), run(admin, "worldbackup 1 base"));
        assertTrue(dataFile("WorldBackups/base.bkp").isFile());
        // A name that climbs out of the backup folder makes the save fail.
        assertEquals(asList("Server lag imminent, saving a world backup", "Saving...", "Save failed!"), run(admin, "worldbackup 1 ../x"));
        w.getBlockAt(-40, 64, -30).setType(Material.GLASS);
        // (-17, -48) lies inside the saved area and (-49, -30) lies just outside it, so only the
        // first comes back as stone.
        w.getBlockAt(-17, 10, -48).setType(Material.AIR);
        w.getBlockAt(-49, 10, -30).setType(Material.AIR);
        assertEquals(asList("Backups:", "base"), console("listbackups"));
        assertEquals(asList("Couldn't find that backup!"), console("worldrestore other"));
        assertEquals(asList("Restoring...", "Server lag imminent, restoring a world backup", "Restored!", "Restore Complete"), console("worldrestore base"));
        assertEquals(Material.WOOL, type(-40, 64, -30));
        // Block data is restored along with the type: the wool gets its data value 4 back.
        assertEquals(4, w.getBlockAt(-40, 64, -30).getData());
        assertEquals(Material.STONE, type(-17, 10, -48));
        assertEquals(Material.AIR, type(-49, 10, -30));
        // lastRestore is set to -1 first, so the check after the failed restore shows that a
        // failure leaves it unchanged.
        plugin.setLastRestore(-1);
        // An empty file makes the restore fail.
        Files.write(dataFile("WorldBackups/base.bkp").toPath(), new byte[0]);
        assertEquals(asList("Restoring...", "Server lag imminent, restoring a world backup", "Restore Failed"), console("worldrestore base"));
        assertEquals(-1, plugin.getLastRestore());
        assertEquals(asList("Couldn't find that backup!"), console("removebackup other"));
        assertEquals(asList("Backup removed"), console("removebackup base"));
        assertFalse(dataFile("WorldBackups/base.bkp").exists());
        assertEquals(asList("No backups found!"), console("listbackups"));
        w.getBlockAt(5, 64, 5).setType(Material.WOOL);
        // A name with a non-ASCII letter survives saving, reading back and restoring.
        assertEquals(asList("Server lag imminent, saving a world backup", "Saving...", "Saved!"), console("worldbackup 1 bäse"));
        assertEquals("bäse", plugin.getBackupName(dataFile("WorldBackups/bäse.bkp")));
        w.getBlockAt(5, 64, 5).setType(Material.GLASS);
        console("worldrestore bäse");
        assertEquals(Material.WOOL, type(5, 64, 5));
    }

    @Test
    public void setJukeboxMakesTheSelectedJukeboxTheSharedOne() throws Exception {
        stop();
        File config = dataFile("config.yml");
        // config.yml is edited while the server is stopped, so the plug-in reads single jukebox as
        // true when it starts.
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath())).replace("single jukebox: false", "single jukebox: true").getBytes());
        start();
        setUpTeams();
        Player admin = admin();
        assertEquals(asList("Shared jukebox not set!"), console("startgame"));
        // The admin's last selection is the green spawn at (0, 63, 100), which is not a jukebox.
        assertEquals(asList("Block must be a jukebox!"), run(admin, "setjukebox"));
        arena().getBlockAt(5, 64, 5).setType(Material.JUKEBOX);
        select(admin, Action.RIGHT_CLICK_BLOCK, 5, 64, 5);
        assertEquals(asList("Jukebox set!"), run(admin, "setjukebox"));
        assertEquals("CTR game starting!", console("startgame").get(0));
    }

    @Test
    public void playersJoiningATeamGoToTheJoinLocationUntilItIsCleared() {
        addArena();
        Player admin = op("admin");
        // setjoinlocation needs a selection first.
        assertEquals(asList("Nothing selected!"), run(admin, "setjoinlocation"));
        select(admin, Action.RIGHT_CLICK_BLOCK, 5, 63, 5);
        assertEquals(asList("Join location set!"), run(admin, "setjoinlocation"));
        Player alice = server.join("alice", false);
        Player bob = server.join("bob", false);
        Player carol = server.join("carol", false);
        console("joingold alice");
        console("joingreen bob");
        assertEquals(at(5, 64, 5), alice.getLocation());
        assertEquals(at(5, 64, 5), bob.getLocation());
        assertEquals(asList("Join location cleared!"), run(admin, "clearjoinlocation"));
        console("joingold carol");
        // After the clear, joiners stay where they were, here the home world's spawn.
        assertEquals(server.getWorld("world").getSpawnLocation(), carol.getLocation());
    }

    @Test
    public void buildPermissionFollowsTheSpawnRadiusOrTheTeamRectangle() {
        setUpTeams();
        CTRPlayerListener l = plugin.playerListener;
        // Gold spawn is at (0, 0) with radius 20: (20, 0) is exactly 20 away and passes, while
        // (20, 1) is √401 away and fails.
        assertFalse(l.FailsBuildPermission(at(20, 64, 0), true));
        assertTrue(l.FailsBuildPermission(at(20, 64, 1), true));
        // Green spawn is at (0, 100): (-12, 116) is √(144+256) = 20 away and passes, while (0,
        // 121) is 21 away and fails.
        assertFalse(l.FailsBuildPermission(at(-12, 64, 116), false));
        assertTrue(l.FailsBuildPermission(at(0, 64, 121), false));
        assertFalse(l.FailsBuildPermission(at(0, 64, 90), true, true));
        // A rectangle at x 10, z 20, width 5 and depth 3 holds x 10 to 14 and z 20 to 22; each of
        // the four edges is checked one block inside and one block past.
        assertFalse(l.OutsideRectangle(at(10, 64, 20), 10, 20, 5, 3));
        assertFalse(l.OutsideRectangle(at(14, 64, 22), 10, 20, 5, 3));
        assertTrue(l.OutsideRectangle(at(15, 64, 22), 10, 20, 5, 3));
        assertTrue(l.OutsideRectangle(at(14, 64, 23), 10, 20, 5, 3));
        assertTrue(l.OutsideRectangle(at(9, 64, 20), 10, 20, 5, 3));
        assertTrue(l.OutsideRectangle(at(10, 64, 19), 10, 20, 5, 3));
        wallRoundSpawns();
        plugin.setUseWallProtection(true);
        // With wall protection on, gold is bound by its rectangle (z -4 to 49): z 49 passes and z
        // 50, the centre row, fails.
        assertFalse(l.FailsBuildPermission(at(2, 64, 49), true));
        assertTrue(l.FailsBuildPermission(at(2, 64, 50), true, true));
        assertTrue(l.FailsBuildPermission(at(2, 64, 50), true));
        // x 3 is the wall column, yet (3, 0) passes with the two-argument call, while the
        // three-argument call fails at (3, 1).
        assertFalse(l.FailsBuildPermission(at(3, 64, 0), true));
        assertTrue(l.FailsBuildPermission(at(3, 64, 1), true, true));
        // Green's rectangle starts at z 51, so (2, 51) passes; with the third argument true, (2,
        // 49) fails for green.
        assertFalse(l.FailsBuildPermission(at(2, 64, 51), false));
        assertTrue(l.FailsBuildPermission(at(2, 64, 49), false, true));
        assertFalse(l.FailsBuildPermission(at(0, 64, 60), false));
    }

    /**
     * Walls whose longer side has odd and even lengths, along z and along x: each team's rectangle
     * must be all air and bounded on every side by a wall row (outer or centre).
     */
    @Test
    public void eachTeamRectangleFillsExactlyItsHalfBetweenTheWalls() {
        addArena();
        // Each row holds the far wall corner (x, z) followed by a point on green's side; gold's
        // point is always (3, 3). The rows give odd and even lengths along z and along x.
        int[][] layouts = {{6, 20, 3, 17}, {6, 19, 3, 16}, {20, 6, 17, 3}, {19, 6, 16, 3}};
        for (int[] s : layouts) {
            Location l1 = at(0, 63, 0), l2 = at(s[0], 63, s[1]);
            plugin.setWallL1(l1);
            plugin.setWallL2(l2);
            // The walls are built directly, and both has-rectangle flags are reset so that each
            // layout works out fresh rectangles.
            plugin.SetWalls(l2, l1, Material.BEDROCK, true, false);
            plugin.setGoldHasRectangle(false);
            plugin.setGreenHasRectangle(false);
            plugin.CalculateWallRectangle(true, at(3, 64, 3));
            plugin.CalculateWallRectangle(false, at(s[2], 64, s[3]));
            for (boolean gold : new boolean[] {true, false}) {
                String[] r = rect(gold).split(" ");
                int x = Integer.parseInt(r[0]), z = Integer.parseInt(r[1]), w = Integer.parseInt(r[2]), d = Integer.parseInt(r[3]);
                String where = asList(s[0], s[1]) + (gold ? " gold " : " green ") + rect(gold);
                // The team's chosen point must lie inside its own rectangle.
                assertFalse(where, plugin.playerListener.OutsideRectangle(gold ? at(3, 64, 3) : at(s[2], 64, s[3]), x, z, w, d));
                for (int i = x; i < x + w; i++) {
                    for (int k = z; k < z + d; k++) {
                        assertEquals(where, Material.AIR, type(i, 70, k));
                    }
                    // The wall rows just past each edge must be bedrock, so the rectangle leaves
                    // no gap and does not eat into any wall.
                    assertEquals(where, Material.BEDROCK, type(i, 70, z - 1));
                    assertEquals(where, Material.BEDROCK, type(i, 70, z + d));
                }
                for (int k = z; k < z + d; k++) {
                    assertEquals(where, Material.BEDROCK, type(x - 1, 70, k));
                    assertEquals(where, Material.BEDROCK, type(x + w, 70, k));
                }
            }
        }
        int mark = told(server.getConsoleSender()).size();
        // Both points lie outside the last layout's walls, so the calls fail with one console
        // message, and gold keeps the last layout's rectangle (x 1 to 8, z 1 to 5).
        plugin.CalculateWallRectangle(true, at(3, 64, -5));
        plugin.CalculateWallRectangle(false, at(3, 64, -8));
        assertEquals("1 1 8 5", rect(true));
        assertEquals(asList("Couldn't set walls"), consoleSince(mark));
    }

    @Test
    public void backupFilesKeepNumbersAndNamesInBothLayouts() throws IOException {
        for (int n : new int[] {0, 1, 258, 16777216, Integer.MAX_VALUE, -1, -256, -300, Integer.MIN_VALUE}) {
            // Round trips through IntToByte and ByteToInt cover zero, the largest and smallest
            // ints, and negatives.
            assertEquals(n, BackupThread.ByteToInt(BackupThread.IntToByte(n)));
        }
        assertArrayEquals(new byte[] {0, 0, 0, 0}, BackupThread.IntToByte(0));
        // The bytes are big-endian: 258 gives 0, 0, 1, 2, and -300 gives -1, -1, -2, -44.
        assertArrayEquals(new byte[] {0, 0, 1, 2}, BackupThread.IntToByte(258));
        assertArrayEquals(new byte[] {-1, -1, -1, -1}, BackupThread.IntToByte(-1));
        assertArrayEquals(new byte[] {-1, -1, -2, -44}, BackupThread.IntToByte(-300));
        File versioned = folder.newFile("v.bkp"), old = folder.newFile("o.bkp");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(versioned))) {
            out.write(new byte[] {4, 1, 'b', 'a', 's', 'e', 0, 0, 0, 0, -1, -1, -1, -1, 1});
        }
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(old))) {
            out.write(new byte[] {3, 'o', 'l', 'd', 1});
            // Two bytes per block for a 32 by 128 by 32 area, with every even byte set to the
            // glass id.
            byte[] glass = new byte[32 * 128 * 32 * 2];
            for (int i = 0; i < glass.length; i += 2) {
                glass[i] = (byte) Material.GLASS.getId();
            }
            out.write(glass);
        }
        // getBackupName reads the name from both file layouts.
        assertEquals("base", plugin.getBackupName(versioned));
        assertEquals("old", plugin.getBackupName(old));
        addArena();
        plugin.RestoreBackup(old, arena(), server.getConsoleSender());
        // The old-layout restore fills x and z from -16 to 15 and y from 1 to 127 with glass.
        assertEquals(Material.GLASS, type(-16, 1, -16));
        assertEquals(Material.GLASS, type(15, 127, 15));
        // Blocks just past the restored area on x and on z stay stone.
        assertEquals(Material.STONE, type(16, 1, 0));
        assertEquals(Material.STONE, type(0, 1, -17));
    }
}
