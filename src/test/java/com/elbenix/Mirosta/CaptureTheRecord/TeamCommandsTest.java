package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class TeamCommandsTest extends ServerTestBase {
    @Test
    public void whoHasRecordListsTheNamedTeamsHolders() {
        Player[] p = setUpTeams();
        p[0].setLocation(at(3, 64, 3));
        p[0].getInventory().addItem(new ItemStack(Material.GOLD_RECORD));
        assertEquals(Arrays.asList("alice has a gold record"), console("whohasrecord gold"));
        assertEquals(Arrays.asList("No one has been found with a green record"), console("whohasrecord green"));
        assertEquals(Arrays.asList("Expecting gold or green for team!"), console("whohasrecord red"));
    }
}
