package com.elbenix.Mirosta.CaptureTheRecord;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the stand-in server in an empty folder with the plug-in loaded from plugin.yml and
 * enabled, as the start does, and stops it after each test.
 */
public abstract class ServerTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Server server;
    CaptureTheRecord plugin;

    @Before
    public void start() throws Exception {
        server = new Server(folder.getRoot());
        beforeEnable();
        server.loadPlugins();
        server.enablePlugins();
        plugin = (CaptureTheRecord) server.getPluginManager().getPlugin("CaptureTheRecord");
    }

    /** Where a test puts what the server must have before the plug-in is enabled. */
    void beforeEnable() throws Exception {
    }

    @After
    public void stop() {
        server.shutdown();
    }

    /** Stops the server and starts a new one in the same folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    /** Restarts the server with this config.yml. */
    void reconfigure(String yaml) throws Exception {
        stop();
        Files.write(dataFile("config.yml").toPath(), yaml.getBytes());
        start();
    }

    File dataFile(String name) {
        return new File(folder.getRoot(), "plugins/CaptureTheRecord/" + name);
    }

    /** Runs a command line as the sender and returns what the sender was told, colours stripped. */
    List<String> run(CommandSender sender, String line) {
        List<String> before = new ArrayList<String>(told(sender));
        server.dispatchCommand(sender, line);
        List<String> after = new ArrayList<String>(told(sender));
        return after.subList(before.size(), after.size());
    }

    List<String> console(String line) {
        return run(server.getConsoleSender(), line);
    }

    static List<String> told(CommandSender sender) {
        List<String> out = new ArrayList<String>();
        List<String> raw = sender instanceof Player ? ((Player) sender).getMessages() : ((ConsoleCommandSender) sender).getMessages();
        for (String m : raw) {
            out.add(ChatColor.stripColor(m));
        }
        return out;
    }

    <T extends Event> T fire(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    Player op(String name) {
        return server.join(name, true);
    }

    World arena() {
        return server.getWorld("arena");
    }

    /** The game world "arena", made by command. */
    World addArena() {
        console("addgameworld arena");
        return arena();
    }

    /** Clicks the block at x, y, z of the game world with an iron ingot. */
    PlayerInteractEvent select(Player p, Action action, int x, int y, int z) {
        return fire(new PlayerInteractEvent(p, action, new ItemStack(Material.IRON_INGOT), arena().getBlockAt(x, y, z)));
    }

    /** The inventory of the chest at x, y, z of the game world. */
    Inventory chest(int x, int y, int z) {
        return ((Chest) arena().getBlockAt(x, y, z).getState()).getInventory();
    }

    Location at(int x, int y, int z) {
        return new Location(arena(), x, y, z);
    }

    /**
     * A ready game: the arena, gold spawn at (0, 63, 0) and green spawn at (0, 63, 100) set by
     * the op "admin", "alice" on gold and "bob" on green.
     */
    Player[] setUpTeams() {
        addArena();
        Player admin = op("admin");
        select(admin, Action.RIGHT_CLICK_BLOCK, 0, 63, 0);
        run(admin, "goldspawn");
        select(admin, Action.RIGHT_CLICK_BLOCK, 0, 63, 100);
        run(admin, "greenspawn");
        return joinTeams();
    }

    /** "alice" joins the server and gold, "bob" the server and green. */
    Player[] joinTeams() {
        Player alice = server.join("alice", false);
        Player bob = server.join("bob", false);
        console("joingold alice");
        console("joingreen bob");
        return new Player[] {alice, bob};
    }

    /** The killer deals the victim its last damage and the victim dies. */
    void kill(Player killer, Player victim) {
        victim.setLastDamageCause(new EntityDamageByEntityEvent(killer, victim));
        fire(new EntityDeathEvent(victim, new ArrayList<ItemStack>()));
    }

    /**
     * Waits for the timer's at-once run, which counts the first minute down, to be handed on, then
     * lets the main thread run it.
     */
    void afterFirstRun(Timer timer) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                done.countDown();
            }
        }, 0L);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        server.getScheduler().mainThreadHeartbeat();
    }

    /** Everything broadcast to the console since the mark, colours stripped. */
    List<String> consoleSince(int mark) {
        List<String> all = told(server.getConsoleSender());
        return all.subList(mark, all.size());
    }
}
