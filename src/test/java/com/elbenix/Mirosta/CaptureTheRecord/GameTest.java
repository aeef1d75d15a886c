package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.Test;

public class GameTest extends ServerTestBase {
    @Test
    public void stopGameTellsEachPlayerTheirRatioEvenWithoutKillsOrDeaths() {
        Player[] p = setUpTeams();
        console("buildminutes 0");
        console("startgame");
        kill(p[0], p[1]);
        assertEquals(Arrays.asList("CTR game is over!", "Top Gold Players:", "1 - alice Kills: 1 Deaths: 0 K/D: 1",
                "Top Green Players:", "1 - bob Kills: 0 Deaths: 1 K/D: 0"), console("stopgame"));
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
        for (int i = 0; i < 3; i++) {
            kill(dave, erin);
        }
        kill(p[1], dave);
        kill(p[0], erin);
        kill(p[0], erin);
        kill(p[1], carol);
        int mark = told(server.getConsoleSender()).size();
        console("stopgame");
        List<String> said = consoleSince(mark);
        int gold = said.indexOf("Top Gold Players:");
        assertEquals(Arrays.asList("1 - dave Kills: 3 Deaths: 1 K/D: 3", "2 - alice Kills: 2 Deaths: 0 K/D: 2",
                "3 - carol Kills: 0 Deaths: 1 K/D: 0", "Top Green Players:", "1 - bob Kills: 2 Deaths: 0 K/D: 2",
                "2 - erin Kills: 0 Deaths: 5 K/D: 0"), said.subList(gold + 1, gold + 7));
    }

    @Test
    public void startGameRemovesTheCreepersOfTheGameWorld() {
        setUpTeams();
        arena().addEntity(new Creeper(at(5, 64, 5)));
        console("startgame");
        for (Entity e : arena().getEntities()) {
            assertFalse(e instanceof Creeper);
        }
    }
}
