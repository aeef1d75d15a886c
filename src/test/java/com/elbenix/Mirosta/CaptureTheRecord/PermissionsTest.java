/*
 * With the Permissions plugin added before the enable, permission nodes decide access instead of
 * op status. A non-op is refused even gametime until a node is granted. The node for joining is
 * still not enough to move another player.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.bukkit.entity.Player;
import org.junit.Test;

import com.nijikokun.bukkit.Permissions.Permissions;

public class PermissionsTest extends ServerTestBase {
    Permissions permissions;

    /**
     * Runs before the plugin enables, so the plugin finds Permissions already present.
     */
    @Override
    void beforeEnable() {
        permissions = new Permissions();
        server.getPluginManager().addPlugin(permissions);
    }

    @Test
    public void withThePermissionsPlugInItsNodesDecide() {
        Player alice = server.join("alice", false), admin = op("admin");
        String denied = "You don't have the permissions required to use this command!";
        assertEquals(Arrays.asList(denied), run(alice, "buildminutes 5"));
        assertEquals(Arrays.asList(denied), run(alice, "gametime"));
        permissions.getHandler().grant("alice", "ctr.config.buildminutes");
        assertEquals(Arrays.asList("Build minutes set to 5"), run(alice, "buildminutes 5"));
        assertEquals(Arrays.asList("5 minute/s allowed for building"), run(admin, "buildminutes"));
        // Even with this node, alice cannot put another player on a team.
        permissions.getHandler().grant("alice", "ctr.teams.joincustom");
        assertEquals(Arrays.asList("You don't have the permissions required to use this command on other players!"),
                run(alice, "joingold admin"));
    }
}
