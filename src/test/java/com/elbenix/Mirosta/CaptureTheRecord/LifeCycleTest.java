/*
 * Checks what the plugin does across enable, disable and restart. The first enable writes a
 * default config, a recipe, data folders and help pages, an older config is upgraded on start, and
 * a saved world file, stored portal origins and backups survive a restart. The config is written
 * with CRLF line ends and nested with four spaces per level.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.Test;

public class LifeCycleTest extends ServerTestBase {
    @Test
    public void firstEnableWritesDefaultsMakesFoldersAndListsHelp() throws Exception {
        String config = new String(Files.readAllBytes(dataFile("config.yml").toPath()));
        // Settings are nested eight spaces deep under their section.
        assertTrue(config.contains("        build time: 120\r\n"));
        assertTrue(config.contains("        team chest items: [265 32 true,306]\r\n"));
        assertTrue(config.contains("        - banter,true\r\n"));
        // The first recipe turns glowstone dust laid out in a T shape into sulphur.
        ShapedRecipe recipe = server.getRecipes().get(0);
        assertEquals(Material.SULPHUR, recipe.getResult().getType());
        assertArrayEquals(new String[] {" g ", "ggg"}, recipe.getShape());
        assertEquals(Material.GLOWSTONE_DUST, recipe.getIngredientMap().get('g'));
        assertTrue(dataFile("PlayerInvents").isDirectory());
        assertTrue(dataFile("WorldBackups").isDirectory());
        assertEquals(Arrays.asList("Commands - Page 1 :",
                "startgame - Starts a game, filling the team chests and sending each team to its spawn",
                "stopgame - Ends the game and broadcasts each team's top players",
                "joingreen - Puts you, or the named player, on the green team",
                "joingold - Puts you, or the named player, on the gold team",
                "leaveteam - Takes you, or the named player, off their team"), console("ctrhelp 1"));
    }

    @Test
    public void anOldConfigIsReadAndRewrittenWithItsSettings() throws Exception {
        // The plugin is stopped first, so the hand-written file is what the next start reads.
        stop();
        // The old file is version 0.9 and indents with two spaces.
        Files.write(dataFile("config.yml").toPath(), ("ctr:\n  version: 0.9\n  defaults:\n    build time: 7\n"
                + "    compass mode: ownspawn\n  continuous mode:\n    finished options: [vote]\n"
                + "  team chest:\n    team chest items: [265 4]\n  allowed commands:\n    - gametime,true\n").getBytes());
        start();
        assertEquals(Arrays.asList("7 minute/s allowed for building"), console("buildminutes"));
        String config = new String(Files.readAllBytes(dataFile("config.yml").toPath()));
        // On start, the file is rewritten as version 1.0 in the plugin's own layout, and each old
        // setting is kept. "[vote]" comes back as "[Vote]".
        assertTrue(config.startsWith("ctr:\r\n    version: 1.0\r\n"));
        assertTrue(config.contains("        build time: 7\r\n"));
        assertTrue(config.contains("        compass mode: ownspawn\r\n"));
        assertTrue(config.contains("        finished options: [Vote]\r\n"));
        assertTrue(config.contains("        team chest items: [265 4]\r\n"));
        assertTrue(config.contains("    allowed commands:\r\n        - gametime,true\r\n"));
    }

    @Test
    public void disableSavesTheGameWorldAndTheNextEnableLoadsIt() throws Exception {
        Player alice = setUpTeams()[0];
        console("worldbackup 1 start");
        Location portal = at(7, 64, 7);
        // Leaving the arena through a portal records where alice left. After the restart she is
        // put back there.
        fire(new PlayerPortalEvent(alice, portal, server.getWorld("world").getSpawnLocation()));
        alice.setLocation(server.getWorld("world").getSpawnLocation());
        restart();
        assertEquals(portal, alice.getLocation());
        // The world file holds the arena name, then the green spawn, gold spawn, green chest and
        // gold chest as x,y,z triples, then twelve null fields.
        assertEquals("arena,0,63,100,0,63,0,-2,64,98,-2,64,-2,null,null,null,null,null,null,null,null,null,null,null,null",
                new String(Files.readAllBytes(dataFile("world.dat").toPath())));
        assertEquals(Arrays.asList("Backups:", "start"), console("listbackups"));
        // Wall protection is not on after the restart, so DTR cannot be chosen.
        assertEquals(Arrays.asList("Wall protection must be on for DTR!"), console("setgametype dtr"));
        assertEquals("CTR game starting!", console("startgame").get(0));
    }
}
