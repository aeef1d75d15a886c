// Stand-in for the Bukkit server (the real server can't be had here): worlds, players, plug-ins and commands
// held in memory. The first world, "world", is always there; plug-ins keep their files under
// plugins/ in the server's folder.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    static Server current;

    private final File pluginsFolder;
    private final Map<String, World> worlds = new LinkedHashMap<String, World>();
    private final List<Player> players = new CopyOnWriteArrayList<Player>();
    private final List<ShapedRecipe> recipes = new ArrayList<ShapedRecipe>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
    private final List<Plugin> loaded = new ArrayList<Plugin>();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(File folder) {
        current = this;
        pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        createWorld("world");
    }

    synchronized World createWorld(String name) {
        World w = worlds.get(name);
        if (w == null) {
            w = new World(this, name);
            worlds.put(name, w);
        }
        return w;
    }

    public synchronized World getWorld(String name) {
        return worlds.get(name);
    }

    public synchronized List<World> getWorlds() {
        return new ArrayList<World>(worlds.values());
    }

    /**
     * Only a full name matches here, case ignored; Bukkit's getPlayer also matches a player by the
     * start of the name.
     */
    public Player getPlayer(String name) {
        for (Player p : players) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public Player[] getOnlinePlayers() {
        return players.toArray(new Player[0]);
    }

    public int broadcastMessage(String message) {
        for (Player p : players) {
            p.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    public boolean addRecipe(ShapedRecipe recipe) {
        return recipes.add(recipe);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Only a command's own name is registered, so plugin.yml aliases are never found here, unlike
     * Bukkit's lookup.
     */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    // The host's part: what the server does for itself and what tests do in its place.

    public List<ShapedRecipe> getRecipes() {
        return recipes;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Makes every plug-in named by a plugin.yml on the class path and gives it its commands. */
    @SuppressWarnings("unchecked")
    public void loadPlugins() throws IOException, ReflectiveOperationException {
        Enumeration<URL> ymls = getClass().getClassLoader().getResources("plugin.yml");
        while (ymls.hasMoreElements()) {
            Map<String, Object> yaml;
            try (InputStream in = ymls.nextElement().openStream()) {
                yaml = (Map<String, Object>) new Yaml().load(in);
            }
            PluginDescriptionFile description = new PluginDescriptionFile(yaml);
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.initialize(this, description, new File(pluginsFolder, description.getName()));
            for (Map.Entry<String, Map<String, Object>> c : description.getCommands().entrySet()) {
                Map<String, Object> settings = c.getValue() == null ? new LinkedHashMap<String, Object>() : c.getValue();
                commands.put(c.getKey().toLowerCase(), new PluginCommand(c.getKey(), (String) settings.get("description"), (String) settings.get("usage")));
            }
            pluginManager.addPlugin(plugin);
            loaded.add(plugin);
        }
    }

    public void enablePlugins() {
        for (Plugin p : loaded) {
            p.onEnable();
        }
    }

    /** Disables the loaded plug-ins, as the server does when it stops. */
    public void shutdown() {
        for (Plugin p : loaded) {
            p.onDisable();
        }
    }

    /** A player logs in at the first world's spawn. */
    public Player join(String name, boolean op) {
        Player p = new Player(this, name, getWorlds().get(0).getSpawnLocation());
        p.setOp(op);
        players.add(p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /**
     * Runs one command line ("name args...") as the sender. A player's line first goes through
     * PlayerCommandPreprocessEvent and is dropped when that is cancelled.
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        if (sender instanceof Player) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent((Player) sender, "/" + line);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
        }
        String[] words = line.trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"help\" for help.");
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        // The executor's result is returned, so a known command that shows its usage gives false;
        // Bukkit's dispatch gives true whenever the command exists.
        return command.execute(sender, words[0], args);
    }
}
