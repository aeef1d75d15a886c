package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LifeCycleTest extends ServerTestBase {
    @Test
    public void firstEnableWritesDefaultsMakesFoldersAndListsHelp() throws Exception {
        String config = new String(Files.readAllBytes(dataFile("config.yml").toPath()));
        assertTrue(config.contains("        build time: 120\r\n"));
        assertTrue(config.contains("        team chest items: [265 32 true,306]\r\n"));
        assertTrue(config.contains("        - banter,true\r\n"));
        assertTrue(dataFile("PlayerInvents").isDirectory());
        assertTrue(dataFile("WorldBackups").isDirectory());
        assertEquals(Arrays.asList("Commands - Page 1 :",
                "startgame - Starts a game, filling the team chests and sending each team to its spawn",
                "stopgame - Ends the game and broadcasts each team's top players",
                "joingreen - Puts you, or the named player, on the green team",
                "joingold - Puts you, or the named player, on the gold team",
                "leaveteam - Takes you, or the named player, off their team"), console("ctrhelp 1"));
    }
}
