/*
 * Runs a two-team capture-the-record game as a Bukkit plugin: onEnable reads config.yml into
 * option fields, creates the shared maps and listeners, and registers one executor per command,
 * and those executors, the listeners and the timer tasks all read and change the same fields. A
 * game goes from ValidateStart to StartGame, which fills the team chests, equips and teleports
 * both teams and starts the build timer, which hands over to the capture timer. Each timer runs on
 * its own java.util.Timer thread but posts every tick to the server's main thread. Each ending
 * shown here goes through setGameStarted(false), which runs EndGameAction for the kill/death
 * summary and, in continuous mode, the configured finished actions such as a new vote. Spawns,
 * chests, walls and the join and jukebox points persist as one comma-separated line in world.dat,
 * and saved inventories as semicolon-separated files, each written and read by a pair of methods
 * whose field order must match.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Every piece of game state lives in instance fields of this one class; the command executors
 * created in addCommands, the three listeners (each given this instance) and the timer tasks all
 * read and change them, so a field changed in one place is seen by all the others.
 */
public class CaptureTheRecord extends JavaPlugin 
{
    /**
     * Inside the anonymous classes below, this means the anonymous object rather than the plugin,
     * so they pass plugin to scheduleSyncDelayedTask instead.
     */
    final CaptureTheRecord plugin = this;      
    
    /**
     * Command names in registration order, filled by addCommands; cmd_ctrHelp pages through this
     * list five names at a time. The local list named commands in onEnable holds allowed commands
     * and does not touch this field.
     */
    private ArrayList<String> commands = new ArrayList<String>();      
           
    /**
     * Debug flags keyed by the Player object rather than by name, so a flag belongs to that Player
     * instance; isDebugging reports false for any player with no entry.
     */
    private HashMap<Player, Boolean> debugees;
    
    /**
     * Maps a player name to a Location; onDisable teleports each online player listed here to that
     * Location, and leaveteam removes the entry and treats a listed player like one standing in
     * the game world.
     */
    private HashMap<String, Location> netherUsers;
    /**
     * Per-name kill and death counts, cleared by StartGame and raised by AddKill and AddDeath;
     * EndGameAction reads them through getKills and getDeaths, which give 0 for a name with no
     * entry.
     */
    private HashMap<String, Integer> kills;
    private HashMap<String, Integer> deaths;

    /**
     * Static so the static FailedPermissions and error-message helpers can read it;
     * setupPermissions fills it only while it is null, and while it stays null the checks fall
     * back to op status.
     */
    private static PermissionHandler permissionHandler;

    /**
     * Team maps are keyed by player name with the Player as value; AddToGreen, AddToGold and
     * jointeam remove a name from one map before putting it in the other, so through those paths a
     * name sits in at most one team.
     */
    private HashMap<String, Player> goldTeam;
    private HashMap<String, Player> greenTeam;

    /**
     * Saved inventory text per player name, without the leading name field that the .inv file
     * carries; LoadInventories fills it at start-up, SaveInventory adds to it and LoadInventory
     * with remove true takes entries out.
     */
    private HashMap<String, String> Inventories;
    /**
     * Backup name, as read from each file's header by getBackupName, mapped to its file in
     * WorldBackups.
     */
    private HashMap<String, File> Backups;

    /**
     * Per-name selected locations filled outside this class; goldspawn, greenspawn, setjukebox and
     * setjoinlocation read selectedBlocks, and bedrockwall takes LeftSelectedBlocks as the first
     * wall corner and selectedBlocks as the second.
     */
    private HashMap<String, Location> selectedBlocks;
    private HashMap<String, Location> LeftSelectedBlocks;
    /**
     * yellowSpawn is the gold team's spawn: goldspawn sets it, StartGame teleports the gold team
     * to it, and GetCompassTarget returns it for gold players in OwnSpawn mode and for green
     * players in OtherSpawn mode.
     */
    private Location greenSpawn; 
    private Location yellowSpawn;
    /**
     * When set, TeamJoinEvent teleports each player who joins a team through AddToGreen or
     * AddToGold to the block GetRespawnBlock picks here.
     */
    private Location joinLocation;

    /**
     * Team chest positions, set together with the spawns by goldspawn and greenspawn or read from
     * world.dat; StartGame turns both into chests and empties them, so both must be set before a
     * game starts.
     */
    private Location goldChestLoc;
    private Location greenChestLoc;

    /**
     * Used in DTR games: StartGame places these at the middle of each team's wall rectangle at
     * height 64 and puts the team's record in them.
     */
    private Location goldRecordChestLoc;
    private Location greenRecordChestLoc;

    /**
     * The world the game runs in; the commands that build, back up or teleport check it for null
     * first. GameStarted is read through isGameStarted and written only through setGameStarted,
     * which also runs EndGameAction on false.
     */
    private World gameWorld;
    private Boolean GameStarted = false;

    /**
     * False for CTR, true for DTR; setgametype refuses true unless wall protection is on and walls
     * are set, because DTR places its record chests inside the wall rectangles.
     */
    private Boolean defendTheRecord = false;

    /**
     * spawnBuildDistance and spawnBuildDistanceSquared must be kept in step: LoadDefaults and the
     * spawnbuilddistance command set both, while setSpawnBuildDistance and
     * setSpawnBuildDistanceSquared each change only their own field, and goldspawn and greenspawn
     * compare against the squared one.
     */
    private int spawnBuildDistance = 20;
    private int spawnBuildDistanceSquared = 400; // Radius squared for spawn protection
    /**
     * EnforceMaxDist puts its bedrock square at twice this value from the origin on each axis, and
     * it runs only when enforceMaxDist is true at the moment a game world is added or set.
     */
    private int maxDistance = 320;
    private Boolean enforceMaxDist = false;
    
    /**
     * Actions EndGameAction runs in list order after each game while continuousMode is on; read
     * from the finished options list in config.yml.
     */
    private ArrayList<FinishedAction> finishedOptions = new ArrayList<FinishedAction>();

    /**
     * walls says whether WallL1 and WallL2 have been set by bedrockwall or read from world.dat;
     * the two corners bound the whole walled area, and SetWalls and CalculateWallRectangle derive
     * the same box from them.
     */
    Boolean walls = false;
    Location WallL1 = null, WallL2 = null;
    /**
     * The shared jukebox; with singleJukebox on, ValidateStart refuses to start unless this is set
     * and the block there is still a jukebox.
     */
    private Location jukeboxLocation;

    /**
     * Parallel arrays built by LoadGameItems with one slot per configured entry: the stack to add
     * to each team chest, and whether its amount counts per team member. An entry that failed to
     * parse leaves both of its slots null.
     */
    ItemStack[] gameStartItems;
    Boolean[] itemsPerPlayer;

    /**
     * Directories and file under the data folder, assigned in onEnable before LoadGameWorldData,
     * LoadInventories and LoadBackups use them.
     */
    File playerInvents;
    File worldBackups;
    File gameWorldData;

    /**
     * Listeners built in onEnable; playerListener also supplies GetRespawnBlock,
     * TwoDDistanceSquared, OutsideRectangle and LocationSame to the methods in this class.
     */
    CTRPlayerListener playerListener;
    CTREntityListener entityListener;
    CTRBlockListener blockListener;

    /**
     * True from StartGame until the build timer reaches zero, or false at once when BuildMinutes
     * is 0; gametime reads it to choose which countdown to report.
     */
    private Boolean BuildStage = false;

    /**
     * Options read by LoadDefaults; UpgradeVersion writes their current values back into
     * config.yml.
     */
    private Boolean autoSort = false;
    private Boolean useWallProtection = true;
    private Boolean creepersOn = false;
    private Boolean singleJukebox = false;
    /**
     * When true, EndGameAction runs finishedOptions after each game. voteInProgress is true while
     * a vote countdown runs; the vote commands, TeamJoinEvent, leaveteam and startgame all check
     * it.
     */
    private Boolean continuousMode = true;
    private Boolean voteInProgress = false;
    
    /**
     * Configured phase lengths in minutes; StartGame copies them into BuildTimeLeft and
     * captureTimeLeft, which the timers count down by one each minute.
     */
    private int BuildMinutes = 120;
    private int captureMinutes = 60;
    
    private int BuildTimeLeft = 120;
    private int captureTimeLeft = 60;

    /**
     * Votes by player name, true for yes, cleared when a countdown starts. A later vote from the
     * same name replaces the earlier one, so each name counts once.
     */
    private HashMap<String, Boolean> votes;
    /**
     * CheckVoting ends a vote early when the yes count reaches minimumVotesYes and the yes share
     * of online players reaches maximumVotesYes; finishVoting starts a game when the yes count
     * reaches minimumVotesYes.
     */
    private int minimumVotesYes = 6;
    private double maximumVotesYes = 0.80;
    /**
     * voteTimerTicks counts the seconds left in the running vote and is reset to voteSeconds by
     * setContinuousTimer.
     */
    private int voteTimerTicks = 300;
    private int voteSeconds = 300;
    
    /**
     * Each Timer owns one background thread; stopTimers cancels all three, and a cancelled Timer
     * cannot take new tasks, so setBuildTimer, setCaptureTimer and setContinuousTimer each make a
     * fresh one.
     */
    Timer buildTimer;
    Timer captureTimer;
    Timer continuousTimer;

    /**
     * Stored and returned only through getLastRestore and setLastRestore in this class.
     */
    private long lastRestore;

    /**
     * Each team's half of the walled area, as a corner plus width and depth in blocks, set by
     * CalculateWallRectangle; the HasRectangle flags stay false until one has been set.
     * SpawnContainsRecord, StartGame's DTR chest placement and setBedrockCircle read them.
     */
    private boolean goldHasRectangle = false;
    private int goldRectangleX;
    private int goldRectangleZ;
    private int goldRectangleWidth;
    private int goldRectangleDepth;

    private boolean greenHasRectangle = false;
    private int greenRectangleX;
    private int greenRectangleZ;
    private int greenRectangleWidth;
    private int greenRectangleDepth;
    
    /**
     * Read from config by LoadDefaults; pvpInBuildTime turns PvP on in the game world at the start
     * of the build phase, and woolHelmet makes StartGame put the team's wool on each player's
     * head.
     */
    private boolean friendlyFire;
    private boolean woolHelmet;
    private boolean pvpInBuildTime;

    /**
     * Helmet stacks built once in onEnable; StartGame sets them as helmets and getGoldWool and
     * getGreenWool return these same objects.
     */
    private ItemStack goldWool;
    private ItemStack greenWool;
    
    /**
     * Chooses what GetCompassTarget returns: the player's current world spawn, the other team's
     * spawn, or the player's own team spawn.
     */
    enum CompassMode {
        Normal,
        OtherSpawn,
        OwnSpawn
    }
    /**
     * EndGameAction switches on these values through FinishedAction.getOption; ReloadBackup and
     * Vote have cases there, and the other values reach its default branch and do nothing.
     */
    enum FinishedOption { None, ReloadBackup, ReloadChunks, Vote }

    /**
     * Set from config by LoadCompassMode, which falls back to Normal for unknown text.
     */
    private CompassMode compassMode = CompassMode.Normal;
    
    /**
     * Order matters here: the config is read and the player listener built before UpgradeVersion,
     * which reads both; the directory File fields are assigned before LoadGameWorldData,
     * LoadInventories and LoadBackups use them; and the maps are created before the listeners are
     * registered and before Inventories and Backups are filled.
     */
    @Override
    public void onEnable() 
    {        
        // Each helmet is a single wool item; the two data bytes, 4 and 5, are what tell the two
        // team helmets apart.
        goldWool = new ItemStack(Material.WOOL, 1, (short)1, (byte)4);
        greenWool = new ItemStack(Material.WOOL, 1, (short)1, (byte)5);
        
        // Registers a shaped recipe on every enable: four glowstone dust, one in the top middle
        // and three across the row below, craft into one sulphur.
        ShapedRecipe r = new ShapedRecipe(new ItemStack(Material.SULPHUR, 1));
        r.shape(new String[] {" g ", "ggg"});
        r.setIngredient('g', Material.GLOWSTONE_DUST);
        getServer().addRecipe(r); 
        
        // Done before any command can run, because FailedPermissions reads the static handler on
        // every permission check.
        setupPermissions();
        PluginDescriptionFile pdfFile = this.getDescription();        
        // Create plugin directory on first load
        if (!getDataFolder().exists())
        {
            // A failed mkdir is only logged; WriteDefaultConfig, LoadInventories and LoadBackups
            // check for the folder again and do nothing without it.
            if (!getDataFolder().mkdir())
            {
                System.out.println("CTR> Couldn't create plugin directory!");
                System.out.println("CTR> " + getDataFolder().getAbsolutePath());
            } else
            {
                System.out.println("CTR> Created plugin directory!");
            }
        }
        // Create config file on first load
        File config = new File(getDataFolder(), "config.yml");
        // Holds the allowed-command list passed to CTRPlayerListener; it shadows the commands
        // field, which keeps command names for the help pages.
        List<String> commands = null;
        // A default config is written only when none exists; getConfig then reads whichever file
        // is on disk.
        if (!config.exists())
        {
            WriteDefaultConfig();
        }
        try
        {
            FileConfiguration conf = getConfig();         
            commands = conf.getStringList("ctr.allowed commands");
            for (int i = 0; i < commands.size(); i++) 
            {
                System.out.println("CTR> Loaded allowed command: " + commands.get(i));
            }
            // The per-member flag is passed as text so LoadGameItems can use it as the fallback
            // for entries with no third word; Boolean.parseBoolean turns it back into a flag
            // there.
            String gameItems = conf.getString("ctr.team chest.team chest items");
            LoadGameItems(gameItems, conf.getBoolean("ctr.team chest.items per member", false) + "");
            // LoadDefaults runs before UpgradeVersion because UpgradeVersion writes the field
            // values, not the old file's text, back into config.yml.
            LoadDefaults();
            // Built before the version check so UpgradeVersion can read its allowedCommands map.
            playerListener = new CTRPlayerListener(this, commands);
            Object verObj = conf.get("ctr.version");
            // A missing version key gives the text "null" from String.valueOf, which differs from
            // the plugin version and so also leads to an upgrade.
            if (!pdfFile.getVersion().equalsIgnoreCase(String.valueOf(verObj))) 
            {
                System.out.println("CTR> Detected old config file version: " + conf.getString("ctr.version"));
                System.out.println("CTR> Upgrading config...");
                UpgradeVersion(conf.getString("ctr.version"), gameItems, conf.getBoolean("ctr.team chest.items per member", false));
            }
        } catch (Exception ex)
        {
            // If reading failed before the listener was built, an empty allowed list keeps
            // registerEvents below from receiving null.
            if (playerListener == null){
                playerListener = new CTRPlayerListener(this, new ArrayList<String>());
            }
            System.out.println("CTR> Error loading config file");            
            ex.printStackTrace();
        }        
                
        // A failed mkdir is logged and leaves the File field set; LoadInventories and LoadBackups
        // then return early because the directory does not exist.
        playerInvents = new File(getDataFolder(), "PlayerInvents");
        if (!playerInvents.exists())
        {
            if (!playerInvents.mkdir())
            {
                System.out.println("CTR> Couldn't create player inventory directory!");
                System.out.println("CTR> " + playerInvents.getAbsolutePath());
            } else
            {
                System.out.println("CTR> Created player inventory directory!");
            }
        }        
        worldBackups = new File(getDataFolder(), "WorldBackups");
        if (!worldBackups.exists())
        {
            if (!worldBackups.mkdir())
            {
                System.out.println("CTR> Couldn't create world backup directory!");
                System.out.println("CTR> " + worldBackups.getAbsolutePath());
            } else
            {
                System.out.println("CTR> Created world backup directory!");
            }
        }        
        // world.dat holds the last saved game setup; without it the spawns, chests and game world
        // stay null until commands set them.
        gameWorldData = new File(getDataFolder(), "world.dat");
        if (gameWorldData.exists())
        {
            LoadGameWorldData();
        }

        // The shared maps are created only here, after the config and world data are loaded, since
        // none of that loading uses them.
        debugees = new HashMap<Player, Boolean>();
        entityListener = new CTREntityListener(this);
        blockListener = new CTRBlockListener(this);

        Backups = new HashMap<String, File>();
        Inventories = new HashMap<String, String>();
        goldTeam = new HashMap<String, Player>();
        greenTeam = new HashMap<String, Player>();
        netherUsers = new HashMap<String, Location>();
        kills = new HashMap<String, Integer>();
        deaths = new HashMap<String, Integer>();
        selectedBlocks = new HashMap<String, Location>();
        LeftSelectedBlocks = new HashMap<String, Location>();
        votes = new HashMap<String, Boolean>();

        // Listeners can receive events as soon as they are registered, and every map they use
        // already exists at this point.
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(playerListener, this);
        pm.registerEvents(blockListener, this);
        pm.registerEvents(entityListener, this);
        System.out.println(pdfFile.getName() + " version " + pdfFile.getVersion() + " is enabled!");
        setDebugging(getServer().getPlayer("Halvard"), true);
 
        // Executors are registered after the listeners, and stored inventories and backups are
        // read last from the directories prepared above.
        addCommands();
        LoadInventories();
        LoadBackups();

    }

    /**
     * Stops the three timers so no countdown run fires after disable, sends each online player
     * listed in netherUsers back to the stored location, and saves the world setup only when a
     * game world is set, because SaveGameWorldData writes the world name first.
     */
    @Override
    public void onDisable() 
    {
        stopTimers();
        if (gameWorld != null)
        {            
            // Keys are copied to an array first, so the loop walks a fixed snapshot instead of the
            // live key set.
            Object[] NetherPlyr = netherUsers.keySet().toArray();
            for (int i = 0; i < NetherPlyr.length; i++) 
            {
                Player p = getServer().getPlayer((String)NetherPlyr[i]);
                if (p != null)
                {
                    p.teleport(netherUsers.get(NetherPlyr[i]));
                }
            }            
            
            // The file is overwritten each time, so the setup at disable is what the next onEnable
            // reads.
            SaveGameWorldData();
        }
        System.out.println("Stopping CaptureTheRecord");
    }

    /**
     * Looks the Permissions plugin up by name and casts it to take its handler; when it is absent
     * the handler stays null and checks fall back to op status.
     */
    private void setupPermissions() 
    {
        Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("Permissions");

        if (permissionHandler == null) 
        {
            if (permissionsPlugin != null) 
            {
                permissionHandler = ((Permissions) permissionsPlugin).getHandler();
            } else 
            {
                System.out.println("CTR> Permission system not detected, defaulting to OP");
            }
        }
    }
    
    /**
     * Each cmd_ method looks its command up by name and sets an executor, so every name here must
     * be declared for the plugin. Names are appended in the same order, which fixes the help page
     * order: 37 names give eight pages of five, the last page holding two.
     */
    void addCommands()
    {
        System.out.println("CTR> Registering commands");
        cmd_startGame(); commands.add("startgame");
        cmd_stopGame(); commands.add("stopgame"); 
        cmd_joingreen(); commands.add("joingreen");
        cmd_joingold(); commands.add("joingold");
        cmd_leaveTeam();commands.add("leaveteam");
        cmd_addGameWorld(); commands.add("addgameworld");
        cmd_setGameWorld(); commands.add("setgameworld");
        cmd_setGameType(); commands.add("setgametype");
        cmd_teleGameWorld();commands.add("telegameworld");
        cmd_teleHomeWorld(); commands.add("telehomeworld");
        cmd_banter(); commands.add("banter");
        cmd_goldspawn(); commands.add("goldspawn");
        cmd_greenspawn(); commands.add("greenspawn");
        cmd_telegreen(); commands.add("telegreen");
        cmd_telegold(); commands.add("telegold");
        cmd_buildMinutes(); commands.add("buildminutes");
        cmd_captureMinutes(); commands.add("captureminutes");
        cmd_gameTime(); commands.add("gametime");
        cmd_spawnBuildDistance(); commands.add("spawnbuilddistance");
        cmd_regenGameWorld(); commands.add("regengameworld");
        cmd_joinTeam(); commands.add("jointeam");
        cmd_teamList(); commands.add("teamlist");
        cmd_worldBackup(); commands.add("worldbackup");
        cmd_listBackups(); commands.add("listbackups");
        cmd_worldRestore(); commands.add("worldrestore");
        cmd_removeBackup(); commands.add("removebackup");
        cmd_bedrockWall(); commands.add("bedrockwall");
        cmd_resetBedrockWall(); commands.add("resetbedrockwall");
        cmd_setJukebox(); commands.add("setjukebox");
        cmd_ctrAccept(); commands.add("ctraccept");
        cmd_ctrReject(); commands.add("ctrreject");
        cmd_ctrCancel(); commands.add("ctrcancel");
        cmd_ctrRequest(); commands.add("ctrrequest");
        cmd_setJoinLocation(); commands.add("setjoinlocation");
        cmd_clearJoinLocation(); commands.add("clearjoinlocation");
        cmd_whoHasRecord(); commands.add("whohasrecord");
        cmd_ctrHelp(); commands.add("ctrhelp");
        System.out.println("CTR> Registered commands");
    }
    
    /**
     * Reads each option with a default for a missing key; an exception stops at that point,
     * leaving the options before it read and the rest at their earlier values. Example: spawn
     * radius 20 gives spawnBuildDistanceSquared 400.
     */
    private void LoadDefaults()
    {
        try
        {
            FileConfiguration conf = this.getConfig();
            ArrayList<String> optionDefault = new ArrayList<String>();
            optionDefault.add("None");
            this.autoSort = conf.getBoolean("ctr.defaults.autosort team", false);
            this.BuildMinutes = conf.getInt("ctr.defaults.build time", 120);
            this.captureMinutes = conf.getInt("ctr.defaults.capture time", 120);
            this.spawnBuildDistance = conf.getInt("ctr.defaults.spawn radius", 20);
            this.spawnBuildDistanceSquared = spawnBuildDistance * spawnBuildDistance;
            this.maxDistance = conf.getInt("ctr.defaults.max distance", 300);
            this.enforceMaxDist = conf.getBoolean("ctr.defaults.enforce max distance", false);
            this.useWallProtection = conf.getBoolean("ctr.defaults.wall protection", false);
            this.creepersOn = conf.getBoolean("ctr.defaults.creepers on", false);
            this.singleJukebox = conf.getBoolean("ctr.defaults.single jukebox", false);
            this.friendlyFire = conf.getBoolean("ctr.defaults.friendly fire", false);
            this.pvpInBuildTime = conf.getBoolean("ctr.defaults.pvp in build time", false);
            this.woolHelmet = conf.getBoolean("ctr.defaults.wool helmet", true);
            // Continuous-mode keys sit under ctr.continuous mode rather than ctr.defaults, the
            // layout that WriteDefaultConfig and UpgradeVersion write.
            this.continuousMode = conf.getBoolean("ctr.continuous mode.enabled", false);
            this.minimumVotesYes = conf.getInt("ctr.continuous mode.minimum votes", 6);
            this.maximumVotesYes = conf.getDouble("ctr.continuous mode.maximum votes", 0.80);
            this.voteSeconds = conf.getInt("ctr.continuous mode.vote seconds", 300);
            // Finished options keep their config order, which is the order EndGameAction later
            // runs them.
            this.finishedOptions = LoadFinishedOptions((ArrayList<String>)conf.getStringList("ctr.continuous mode.finished options"));
            this.compassMode = LoadCompassMode(conf.getString("ctr.defaults.compass mode"));
        } catch (Exception ex)
        {
            System.out.println("CTR> Error loading defaults");
            ex.printStackTrace();
        }
    }
    /**
     * Turns each config string into one FinishedAction, keeping the order; an empty list gives no
     * finished actions.
     */
    ArrayList<FinishedAction> LoadFinishedOptions(ArrayList<String> ConfigString){
        ArrayList<FinishedAction> actions = new ArrayList<FinishedAction>();
        Iterator<String> itr = ConfigString.iterator();
        while(itr.hasNext())
        {
            String confStr = itr.next();
            actions.add(new FinishedAction(confStr));
        }
        return actions;
    }
    /**
     * Matches case-insensitively, so "OtherSpawn" and "otherspawn" both work; null is treated as
     * empty text and, like any unknown value, logs a message and gives Normal.
     */
    CompassMode LoadCompassMode(String compassString){
        if (compassString == null) compassString = "";
        if (compassString.equalsIgnoreCase("normal")){
            return CompassMode.Normal;
        } else if (compassString.equalsIgnoreCase("otherspawn")){
            return CompassMode.OtherSpawn;
        } else if (compassString.equalsIgnoreCase("ownspawn")){
            return CompassMode.OwnSpawn;
        } else {
            System.out.println("CTR> Invalid compass mode: " + compassString + ", defaulting to normal, please check the config file");
            return CompassMode.Normal;
        }
    }
    // Each entry is "id[:data] [count] [perMember]", entries separated by ", "
    void LoadGameItems(String gameItems, String itemPerPlayer)
    {
        // Null leaves gameStartItems untouched, so StartGame adds no extra items when the key is
        // absent. Example: "[265 32 true, 306]" loses its brackets, splits into "265 32 true" and
        // "306", and gives 32 of item 265 per member plus 1 of item 306 using the itemPerPlayer
        // fallback.
        if (gameItems != null)
        {
            gameItems = gameItems.replace("[", "");
            gameItems = gameItems.replace("]", "");
            // Text that is empty apart from spaces returns here, before the arrays are made.
            if (gameItems.replace(" ", "").length() < 1) return;
            
            // Entries are separated by a comma and a space; a comma alone keeps both entries in
            // one string.
            String[] items = gameItems.split(", ");
            gameStartItems = new ItemStack[items.length];
            itemsPerPlayer = new Boolean[items.length];
            for (int i = 0; i < items.length; i++) {
                String itemToParse, number = "1";
                String itemPerMember = itemPerPlayer;
                // Two words give id and count, three words add a per-entry flag; otherwise the
                // whole entry is the id, the usual one-word case, with count 1 and the fallback
                // flag.
                if (items[i].split(" ").length == 2)
                {
                    itemToParse = items[i].split(" ")[0];
                    number = items[i].split(" ")[1];                                        
                } else if (items[i].split(" ").length == 3){
                    itemToParse = items[i].split(" ")[0];
                    number = items[i].split(" ")[1];
                    itemPerMember = items[i].split(" ")[2];
                } else {
                    itemToParse = items[i];
                }
                // Anything after a colon is dropped, so "12:3" loads as id 12 and the part after
                // the colon is not kept.
                if (itemToParse.contains(":")){
                    itemToParse = itemToParse.split(":")[0];
                }
                try {
                    // A bad id or count throws here, leaving both parallel slots null; StartGame
                    // therefore checks the stack for null before it reads itemsPerPlayer[i].
                    gameStartItems[i] = new ItemStack(Integer.parseInt(itemToParse), Integer.parseInt(number));
                    itemsPerPlayer[i] = Boolean.parseBoolean(itemPerMember);
                    System.out.println("CTR> Loaded team chest item " + gameStartItems[i].getAmount() + " of " + gameStartItems[i].getType());
                } catch (Exception ex){
                    System.out.println("CTR> Couldn't load team chest item " + (i + 1));
                }
            }
        }
    }
    /**
     * Overwrites config.yml in full from the current field values and the two team-chest
     * arguments, stamping the running plugin version; any key not written below is gone from the
     * new file. Nothing happens when the data folder is missing.
     */
    void UpgradeVersion(String curVersion, String gameItems, Boolean perPlayerItems)
    {
        if (getDataFolder().exists())
        {
            try
            {
                File config = new File(getDataFolder(), "config.yml");
                FileWriter fw = new FileWriter(config);                
                fw.write("ctr:\r\n");
                fw.write("    version: " + this.getDescription().getVersion() + "\r\n");
                fw.write("    defaults:\r\n");
                fw.write("        autosort team: " + this.autoSort + "\r\n");
                fw.write("        build time: " + this.BuildMinutes + "\r\n");
                fw.write("        capture time: " + this.captureMinutes + "\r\n");
                fw.write("        spawn radius: " + this.spawnBuildDistance + "\r\n");
                fw.write("        max distance: " + this.maxDistance + "\r\n");
                fw.write("        enforce max distance: " + this.enforceMaxDist + "\r\n");
                fw.write("        wall protection: " + this.useWallProtection + "\r\n");
                fw.write("        creepers on: " + this.creepersOn + "\r\n");
                fw.write("        single jukebox: " + this.singleJukebox + "\r\n");
                fw.write("        friendly fire: " + this.friendlyFire + "\r\n");
                fw.write("        pvp in build time: " + this.pvpInBuildTime + "\r\n");
                fw.write("        wool helmet: " + this.woolHelmet + "\r\n");
                fw.write("        compass mode: " + this.compassMode.toString().toLowerCase() + "\r\n");
                fw.write("    continuous mode:\r\n");
                fw.write("        enabled: " + this.continuousMode + "\r\n");
                fw.write("        minimum votes: " + this.minimumVotesYes + "\r\n");
                fw.write("        maximum votes: " + this.maximumVotesYes + "\r\n");
                fw.write("        vote seconds: " + this.voteSeconds + "\r\n");
                fw.write("        finished options: [" + GetOptionString(this.finishedOptions) + "]\r\n");
                fw.write("    team chest:\r\n");
                fw.write("        items per member: " + perPlayerItems + "\r\n");
                fw.write("        team chest items: " + gameItems + "\r\n");
                fw.write("    allowed commands:\r\n");
                // Each allowed command is written as name,value from the listener's map, so their
                // order follows that map's iteration order rather than the old file's.
                Object[] allowedCommands = this.playerListener.allowedCommands.keySet().toArray();
                for (int i = 0; i < allowedCommands.length; i++) {
                    String command = (String)allowedCommands[i];
                    fw.write("        - " + command + "," + playerListener.allowedCommands.get(command) + "\r\n");
                }
                fw.close();
                System.out.println("CTR> Upgraded config file");
            } catch (Exception e)
            {
                System.out.println("CTR> Couldn't upgrade default config file");
                e.printStackTrace();
            }
        }
    }
    /**
     * Joins the actions' text with commas and no trailing comma by checking hasNext after taking
     * each one: two actions A and B give "A,B", one gives "A", and none gives an empty string.
     */
    String GetOptionString(ArrayList<FinishedAction> options)
    {
        String output = "";
        Iterator<FinishedAction> itr = options.iterator();
        while(itr.hasNext())
        {
            String delim = ",";
            FinishedAction action = itr.next();
            if (!itr.hasNext()) delim = "";
            output += action.toString() + delim;
        }
        return output;
    }

	//WRITE CONFIG
	void WriteDefaultConfig(){
		// Writes only into an existing data folder; createNewFile returns false when config.yml is
		// already there, and then nothing is written.
		if (getDataFolder().exists() == true) {
			File config = new File(getDataFolder(), "config.yml");
			try{
				if(config.createNewFile()==false)
					System.out.println("CTR> Couldn't create default config file");
				else{
					FileWriter fw = new FileWriter(config);
					fw.write("ctr:\r\n");
					// The version line lets onEnable compare the file with the running plugin and
					// call UpgradeVersion on a mismatch.
					fw.write("    version: "+this.getDescription().getVersion()+"\r\n");
					fw.write("    defaults:\r\n");
					fw.write("        autosort team: false\r\n");
					fw.write("        build time: 120\r\n");
					fw.write("        capture time: 120\r\n");
					fw.write("        spawn radius: 20\r\n");
					fw.write("        max distance: 300\r\n");
					fw.write("        enforce max distance: false\r\n");
					fw.write("        wall protection: false\r\n");
					fw.write("        creepers on: false\r\n");
					fw.write("        single jukebox: false\r\n");
					fw.write("        friendly fire: false\r\n");
					fw.write("        pvp in build time: false\r\n");
					fw.write("        wool helmet: true\r\n");
                    fw.write("        compass mode: normal\r\n");
					fw.write("    continuous mode:\r\n");
					fw.write("        enabled: true\r\n");
					fw.write("        minimum votes: 6\r\n");
					fw.write("        maximum votes: 0.8\r\n");
					fw.write("        vote seconds: 300\r\n");
					fw.write("        finished options: [none]\r\n");
					fw.write("    team chest:\r\n");
					fw.write("        items per member: false\r\n");
					fw.write("        team chest items: [265 32 true,306]\r\n");
					fw.write("    allowed commands:\r\n");
					fw.write("        - banter,true\r\n");
					fw.write("        - joingold,false\r\n");
					fw.write("        - joingreen,false\r\n");
					fw.write("        - jointeam,false\r\n");
					fw.write("        - telegameworld,false\r\n");
					fw.write("        - leaveteam,true\r\n");
					fw.write("        - stopgame,false\r\n");
					fw.write("        - gametime,true\r\n");
					fw.write("        - telegold,true\r\n");
					fw.write("        - telegreen,true\r\n");
					fw.write("        - teamlist,true\r\n");
					fw.close();
					System.out.println("CTR> Created default config file");
				}
			}
			catch (IOException e) {
				System.out.println("CTR> Couldn't create default config file");
				e.printStackTrace();
			}
			
		}		
	}
	
	/**
	 * Returns true when the sender is denied. With a permission handler, ops pass and others need
	 * the node; without one, ops pass and everyone passes when opOnly is false. Example: a non-op
	 * with no handler gets false for opOnly false and true for opOnly true. The sender is cast to
	 * Player, so the callers here test instanceof first or only reach it with players.
	 */
	static Boolean FailedPermissions(String permissionNode, CommandSender sender, boolean opOnly){
		if(permissionHandler != null){
			if(((Player) sender).isOp())
				return false;
			else if (permissionHandler.has((Player)sender, permissionNode))
				return false;
			else
				return true;
		}
		else if(((Player) sender).isOp() || !opOnly)
			return false;
		else
			return true;
	}
	
	/**
	 * The wording follows the same split as FailedPermissions: a handler means a missing node, no
	 * handler means ops only.
	 */
	static void sendDefaultPermissionError(CommandSender sender){
		if(permissionHandler != null)
			sender.sendMessage(ChatColor.DARK_RED + "You don't have the permissions required to use this command!");
		else
			sender.sendMessage(ChatColor.DARK_RED + "Only ops can use this command!");
	}
	
	static void sendOtherUserPermissionError(CommandSender sender){
		if(permissionHandler != null)
			sender.sendMessage(ChatColor.DARK_RED + "You don't have the permissions required to use this command on other players!");
		else
			sender.sendMessage(ChatColor.DARK_RED + "Only ops can use this command on other players!");
	}
	
	/**
	 * Returns true when a game must not start, after telling the sender why, and false when it
	 * may. Checks run in order: game world, wall rectangles under wall protection, shared jukebox,
	 * a game already running, then both spawns. On success with wall protection on it recalculates
	 * both rectangles from the current spawns, so a spawn moved since bedrockwall gets the
	 * matching half.
	 */
	boolean ValidateStart(CommandSender sender){
		if(gameWorld == null)
		{
			sender.sendMessage(ChatColor.DARK_RED + "Game world not set yet!");
			return true;
		}
		else if(useWallProtection && (!goldHasRectangle || !greenHasRectangle))
		{
			sender.sendMessage(ChatColor.DARK_RED + "You need to have the bedrock walls set to use wall protection!");
			return true;
		}
		else if(singleJukebox){
			if(jukeboxLocation == null){
				sender.sendMessage(ChatColor.DARK_RED + "Shared jukebox not set!");
				return true;
			}
			else if(jukeboxLocation.getBlock().getType() != Material.JUKEBOX){
				sender.sendMessage(ChatColor.DARK_RED + "Shared jukebox has been removed!");
				return true;
			}
				
		}
		
		// Reached when the world, wall and jukebox checks passed; the jukebox branch falls through
		// to here when the jukebox is present.
		if(isGameStarted()){
			sender.sendMessage(ChatColor.DARK_RED + "Game already started!");
			return true;
		}
		else if(yellowSpawn != null && greenSpawn != null) {
			if(useWallProtection){
				CalculateWallRectangle(true, yellowSpawn);
				CalculateWallRectangle(false, greenSpawn);				
			}
			return false;
			}
		
		else{
			if(yellowSpawn == null && greenSpawn == null)
				sender.sendMessage(ChatColor.DARK_RED + "Neither spawn have been set!");
			else if(yellowSpawn == null)
				sender.sendMessage(ChatColor.DARK_RED + "Gold spawn hasn't been set!");
			else
				sender.sendMessage(ChatColor.DARK_RED + "Green spawn hasn't been set!");
			return true;
		}
	}
	
	/**
	 * Console senders skip the permission check. A running vote is cancelled before the game
	 * starts, so its countdown cannot reach finishVoting and start a second game on top of this
	 * one.
	 */
	void cmd_startGame(){
		getCommand("startgame").setExecutor(new CommandExecutor()
		{
			public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
			{
				if((sender instanceof Player) && FailedPermissions("ctr.game.start", sender, true))
				{
					sendDefaultPermissionError(sender);
					return true;
				}
				else
				{
					if(ValidateStart(sender))
						return true;
					else{

						if(voteInProgress){
							voteInProgress = false;
							continuousTimer.cancel();
							getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voting cancelled");
						}
						
						StartGame();				
						return true;
					}
				}
            }
        });
	}
	
	/**
	 * Starts a game without checking anything itself, so callers run ValidateStart first; it also
	 * needs goldChestLoc and greenChestLoc, which goldspawn, greenspawn or world.dat set with the
	 * spawns. It marks the game started, resets countdowns and scores, builds the chests and their
	 * contents, starts the build or capture timer, then strips, equips and teleports every team
	 * member.
	 */
	void StartGame(){
				
		setGameStarted(true);
		BuildStage = true;
		BuildTimeLeft = BuildMinutes;
		captureTimeLeft = captureMinutes;
		
		if(defendTheRecord == false)
			getServer().broadcastMessage(ChatColor.DARK_GREEN + "CTR game starting!");
		else
			getServer().broadcastMessage(ChatColor.DARK_GREEN + "DTR game starting!");
		
		// With walls set, only the centre dividing wall is rebuilt in bedrock, closing the two
		// halves off from each other for the build phase.
		if(walls)
		{
			SetWalls(WallL1, WallL2, Material.BEDROCK, true, true);
		}
		
		// Creepers in the game world are removed each time a game starts.
		List<Entity> entities = gameWorld.getEntities();
		for (int i = 0; i < entities.size(); i++)
		{
			Entity ent = entities.get(i);
	      	if (ent instanceof Creeper)
	      	{
	      		ent.remove();
	      	}
		}
		
		kills.clear();
		deaths.clear();
		
		if(defendTheRecord){
			// Centres use integer division: a rectangle at x 10 with width 21 gives a chest at x
			// 20. These rectangles come from CalculateWallRectangle, which is why setgametype ties
			// DTR to walls.
			goldRecordChestLoc = new Location(gameWorld, goldRectangleX + goldRectangleWidth / 2, 64.0, goldRectangleZ + goldRectangleDepth / 2);
			greenRecordChestLoc = new Location(gameWorld, greenRectangleX + greenRectangleWidth / 2, 64.0, greenRectangleZ + greenRectangleDepth / 2);
			
			// Each record chest then gets a bedrock disc just below it, sized from its team's
			// rectangle.
			setBedrockCircle(true);
			setBedrockCircle(false);
		}

        // Team chests are made at their stored positions, replacing whatever block is there, and
        // then emptied, so items from a previous game do not carry over.
        Block bGd = goldChestLoc.getBlock();
        Block bGn = greenChestLoc.getBlock();
        
        bGd.setType(Material.CHEST);
        bGn.setType(Material.CHEST);
        
        // The casts hold because each block was set to CHEST just above.
        Chest cGd = (Chest)bGd.getState();
        Chest cGn = (Chest)bGn.getState();
        
        cGd.getInventory().clear();
        cGn.getInventory().clear();
        
        // CTR puts each team's record in its team chest; DTR puts it in the separate chest at the
        // rectangle centre instead.
        if(defendTheRecord == false){
        	cGd.getInventory().addItem(new ItemStack[] { new ItemStack(Material.GOLD_RECORD, 1) });
        	cGn.getInventory().addItem(new ItemStack[] { new ItemStack(Material.GREEN_RECORD, 1) });
        }
        else{
        	Block bRGd = goldRecordChestLoc.getBlock();
        	Block bRGn = greenRecordChestLoc.getBlock();
        
        	bRGd.setType(Material.CHEST);
        	bRGn.setType(Material.CHEST);
        
        	Chest cRGd = (Chest)bRGd.getState();
        	Chest cRGn = (Chest)bRGn.getState();
        
        	cRGd.getInventory().clear();
        	cRGn.getInventory().clear();
        	
        	cRGd.getInventory().addItem(new ItemStack[] { new ItemStack(Material.GOLD_RECORD, 1) });
        	cRGn.getInventory().addItem(new ItemStack[] { new ItemStack(Material.GREEN_RECORD, 1) });
        }
        
        // Per-member entries multiply the configured amount by that team's size at the moment the
        // game starts. Example: 32 per member with 3 gold and 2 green players puts 96 in the gold
        // chest and 64 in the green one; an entry that is not per member puts its plain amount in
        // both.
        if(gameStartItems != null)
        {
        	int am;
        	ItemStack item;
        	for (int i = 0; i < gameStartItems.length; i++)
            {
                item = gameStartItems[i];
                // A slot whose entry failed to load stays null and is passed over.
                if (item == null) continue;
                // A per-member entry for an empty team gives 0, and that team's chest is skipped
                // for it.
                am = item.getAmount();
                if (itemsPerPlayer[i]) am = am * goldTeam.size();
                if (am > 0) {
                	cGd.getInventory().addItem(new ItemStack[] { new ItemStack(item.getType(), am) });
                	// The check comes after addItem, so the log line means the chest had no empty
                	// slot left once this entry was added.
                	if(cGd.getInventory().firstEmpty() < 0)
                		System.out.println("CTR> Gold Team Chest full!");
                }
                // am is recomputed for green only for per-member entries; otherwise it still holds
                // the plain amount used for gold.
                if (itemsPerPlayer[i]) am = item.getAmount() * greenTeam.size();
                if (am > 0) {
                	cGn.getInventory().addItem(new ItemStack[] { new ItemStack(item.getType(), am) });
                	if(cGn.getInventory().firstEmpty() < 0)
                		System.out.println("CTR> Green Team Chest full!");
                }
            }
        	
        }
        
        // A build time of 0 skips the build phase: BuildStage goes false, PvP goes on and the
        // capture timer starts at once.
        if(BuildMinutes > 0){
        	getServer().broadcastMessage(ChatColor.DARK_GREEN + "Build time remaining: " + BuildTimeLeft + " min/s");
	        setBuildTimer();
	        if(pvpInBuildTime)
	        	gameWorld.setPVP(true);
        }
        else{
        	BuildStage = false;
        	getServer().broadcastMessage(ChatColor.DARK_GREEN + "You have " + captureTimeLeft + " min/s to capture the other side's record");
        	gameWorld.setPVP(true);
        	setCaptureTimer();
        }
        // The game world's clock is set to 0 at the start of every game.
        gameWorld.setTime(0);
        
        Player p;
        Object[] goldTm = goldTeam.values().toArray();
        for (int i = 0; i < goldTm.length; i++)
        {
            p = (Player)goldTm[i];
            // Only players outside the game world have their inventory saved before it is cleared,
            // and SaveInventory keeps an existing .inv file rather than overwrite it, so a player
            // saved in an earlier game keeps that first copy.
            if(!p.getWorld().getName().equals(gameWorld.getName()))
            	SaveInventory(p);
            p.getInventory().clear();
            p.getInventory().setArmorContents(new ItemStack[4]);
            if(woolHelmet) p.getInventory().setHelmet(goldWool);
            // Players arrive at the block GetRespawnBlock picks near their spawn, at health 20,
            // with the compass set according to compassMode.
            p.teleport(playerListener.GetRespawnBlock(yellowSpawn));
            p.setHealth(20);
            p.setCompassTarget(GetCompassTarget(p, true));
            
        }
        Object[] greenTm = greenTeam.values().toArray();
        for (int i = 0; i < greenTm.length; i++)
        {
            p = (Player)greenTm[i];
            if(!p.getWorld().getName().equals(gameWorld.getName()))
            	SaveInventory(p);
            p.getInventory().clear();
            p.getInventory().setArmorContents(new ItemStack[4]);
            if(woolHelmet) p.getInventory().setHelmet(greenWool);
            p.teleport(playerListener.GetRespawnBlock(greenSpawn));
            p.setHealth(20);
            p.setCompassTarget(GetCompassTarget(p, false));            
        }
	}
	
	/**
	 * Normal returns the player's current world spawn; the other two modes return stored team
	 * spawns, both of which are set once ValidateStart has passed.
	 */
	Location GetCompassTarget(Player plyr, boolean gold){
		
		switch (compassMode) {
			case Normal:
				return plyr.getWorld().getSpawnLocation();
			case OtherSpawn:
				// point at the other team's spawn
				if(gold)
					return greenSpawn;
				else
					return yellowSpawn;
			case OwnSpawn:
				// point at the own team's spawn
				if(gold)
					return yellowSpawn;
				else
					return greenSpawn;
			default:
				return plyr.getWorld().getSpawnLocation();
		}
	}
	
	/**
	 * Lays a bedrock disc one block below a team's record chest. The radius is a quarter of the
	 * rectangle's shorter side, and distance is measured in 3D from the chest, so the one-block
	 * drop counts: with radius 5 the offset (4,3) gives sqrt(16+1+9), about 5.1, and is left
	 * alone, while (3,3) gives about 4.4 and turns to bedrock.
	 */
	void setBedrockCircle(boolean gold){
		Location centre;
		int x;
		int z;
		int width;
		int depth;
		
		if(gold == true){
        	centre = goldRecordChestLoc;
        	width = goldRectangleWidth;
        	depth = goldRectangleDepth;
        }
		else{
			centre = greenRecordChestLoc;
			width = greenRectangleWidth;
        	depth = greenRectangleDepth;
		}
			
		
		int radius;
        // Example: width 21 and depth 30 give 21 / 4 = 5.
        if (width <= depth) radius = width / 4; else radius = depth / 4;
		
		Location loc;
		for (z = -radius; z <=radius; z++){
	    	for (x = -radius; x <=radius; x++){
	    		loc = centre.clone();
	    		loc.add(x, -1, z);
	    		Block b = gameWorld.getBlockAt(loc);
	    		if(loc.distance(centre) <= radius){
		    		b.setType(Material.BEDROCK);
		    	}
	    	}
		}
	}
	
	/**
	 * Runs once straight away and then every 60 000 ms, each run posted to the main thread. Run k
	 * sees BuildMinutes minus k, so with 120 minutes the phase ends on the run at minute 120.
	 * Notices skip the starting value, already broadcast by StartGame, and zero: with 120 they
	 * come at 100, 80, 60, 40 and 20, then each minute from 9 down to 1.
	 */
	void setBuildTimer(){
		buildTimer = new Timer();
        // Math.IEEEremainder of a whole number by 20 is zero exactly for multiples of 20, so the
        // test below works like BuildTimeLeft % 20 == 0.
        buildTimer.scheduleAtFixedRate(new TimerTask() {       	
                @Override
                public void run() {
                	// Each run is handed to the server's main thread, where the world and the game
                	// state may be changed.
                	getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() { public void run() {
                	//check if there are less than 10 minutes left, or if its a multiple of 20 minutes
            		if(((BuildTimeLeft < 10) || (Math.IEEEremainder(BuildTimeLeft , 20) == 0)) && BuildTimeLeft != 0 && BuildTimeLeft != BuildMinutes)
            		{
            			String message = ChatColor.DARK_GREEN + "Build time remaining: " + BuildTimeLeft + " min/s";
            			// Below ten minutes the notice adds the reminder about the record chest,
            			// because the zero branch below checks exactly that.
            			if(BuildTimeLeft < 10)
            				message = ChatColor.DARK_GREEN + "Build time remaining: " + BuildTimeLeft + " min/s Don't forget, your record must be in a chest in your spawn, or you will lose!";
            			getServer().broadcastMessage(message);
            		}
        			// Zero is handled on the run after the count reaches it, so the last minute is
        			// a full minute of building.
        			if (BuildTimeLeft > 0)
        				BuildTimeLeft--;
        			else
        			{
        				// Build phase ends: a team whose record is not in a chest in its spawn
        				// area loses, both missing is a draw, and capture starts only when both
        				// records are in place.
        				BuildStage = false;
        				if(!SpawnContainsRecord(true)){
        					if(!SpawnContainsRecord(false)){
        						getServer().broadcastMessage(ChatColor.DARK_GREEN + "It's a draw, neither team's record was in a chest, in their spawn area!");
        						// stopTimers cancels this build timer from within its own posted
        						// run; setGameStarted(false) then runs EndGameAction.
        						stopTimers();
        						setGameStarted(false);
        					}
        					else{
        						getServer().broadcastMessage(ChatColor.GREEN + "Green" + ChatColor.DARK_GREEN + " team won! Gold team's record wasn't in a chest, in their spawn area!");
        						stopTimers();
        						setGameStarted(false);
        					}    					
        				}
        				else if(!SpawnContainsRecord(false)){
        					getServer().broadcastMessage(ChatColor.GOLD + "Gold" + ChatColor.DARK_GREEN + " team won! Green team's record wasn't in a chest, in their spawn area!");
        					stopTimers();
        					setGameStarted(false);
    					}
						else{
	        				getServer().broadcastMessage(ChatColor.DARK_GREEN + "Build time over! You can now attack the other side!");
	        				getServer().broadcastMessage(ChatColor.DARK_GREEN + "You have " + captureTimeLeft + " min/s to capture the other side's record");
	        				gameWorld.setPVP(true);
	        				// setCaptureTimer cancels buildTimer from inside the run its task handed
	        				// on. The current run finishes, and no later build run happens.
	        				setCaptureTimer();
        				}
        			}
                	}});
                }
            }, 0L, 60L * 1000L);
	}
	
	/**
	 * Cancels the build timer, turns the centre wall to glass when both corners are set, and
	 * starts a capture countdown shaped like the build one. With 60 minutes, notices come at 40
	 * and 20 and then from 9 down to 1, and the run that sees 0 declares a draw.
	 */
	void setCaptureTimer(){
		if(buildTimer != null)
			buildTimer.cancel();
		if(walls && WallL1 != null && WallL2 != null)
			ClearWall();
		captureTimer = new Timer();
        captureTimer.scheduleAtFixedRate(new TimerTask() {       	
                @Override
                public void run() {
                	// Each run is handed to the server's main thread, as the build timer's are.
                	getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() { public void run() {
                	//check if there are less than 10 minutes left, or if its a multiple of 20 minutes
            		if(((captureTimeLeft < 10) || (Math.IEEEremainder(captureTimeLeft , 20) == 0)) && captureTimeLeft != 0 && captureTimeLeft != captureMinutes)
            			getServer().broadcastMessage(ChatColor.DARK_GREEN + "Capture time remaining: " + captureTimeLeft + " min/s");
        			if (captureTimeLeft > 0)
        				captureTimeLeft--;
        			else
        			{
        				// Reaching zero without a capture is a draw; PvP goes off and
        				// EndGameAction runs through setGameStarted.
        				setGameStarted(false);
        				gameWorld.setPVP(false);
        				getServer().broadcastMessage(ChatColor.DARK_GREEN + "It's a draw!");
        				// Cancelling from inside the run stops later runs once this one returns.
        				captureTimer.cancel();
        			}
                	}});
                }
            }, 0L, 60L * 1000L);
	}

	void cmd_stopGame()
	{
		getCommand("stopgame").setExecutor(new CommandExecutor()
		{
			public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
			{
				if((sender instanceof Player) && FailedPermissions("ctr.game.stop", sender, true))
				{
					sendDefaultPermissionError(sender);
					return true;
				}
				else
				{
					if(!isGameStarted())
					{
						sender.sendMessage(ChatColor.DARK_RED + "Game already finished!");
						return true;
					}
					else
					{
						// All three timers stop before the game ends, so a vote countdown stops
						// too; setGameStarted(false) then runs EndGameAction, which in continuous
						// mode may open a new vote.
						stopTimers();
						getServer().broadcastMessage(ChatColor.DARK_GREEN + "CTR game is over!");
						setGameStarted(false);
						return true;
					}
				}
            }
        });
	}
	
	/**
	 * Creates and sets a new normal world only when no loaded world has that name; the new game
	 * world starts with PvP off, which StartGame or the timers turn on later.
	 */
	void cmd_addGameWorld() 
	{
		getCommand("addgameworld").setExecutor(new CommandExecutor()
		{
			public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
			{
				if((sender instanceof Player) && FailedPermissions("ctr.world.add", sender, true))
				{
					sendDefaultPermissionError(sender);
					return true;
				}
				else
				{
					if (args.length != 1)
						return false;
					else
					{
						if (getServer().getWorld(args[0]) == null)
						{
							sender.sendMessage("Creating world...");
							WorldCreator creator = new WorldCreator(args[0]);
					     	gameWorld = creator.environment(World.Environment.NORMAL).createWorld();
					     	gameWorld.setPVP(false);
					     	
					     	if(enforceMaxDist)
					     		EnforceMaxDist(gameWorld);
					     	
							sender.sendMessage(ChatColor.DARK_BLUE + "World created and set as game world");
							return true;
						}
						else
						{
							sender.sendMessage(ChatColor.DARK_RED + "World already exists");
							return true;
						}
					}
				}
            }
        });
	}

	/**
	 * Builds four bedrock walls at x and z of plus and minus twice maxDistance, from y 0 to 127.
	 * Example: maxDistance 300 puts them at 600 and -600, each running from -600 to 599, which is
	 * 1200 × 128 × 4 = 614 400 block changes in one call.
	 */
	void EnforceMaxDist(World gameWorld) {
		for(int i = -maxDistance * 2; i < maxDistance * 2; i++) {
			for(int y = 0; y < 128; y++) {
				int x = i; int z = maxDistance * 2;
				gameWorld.getBlockAt(x, y, z).setType(Material.BEDROCK);
				x = i; z = -maxDistance * 2;
				gameWorld.getBlockAt(x, y, z).setType(Material.BEDROCK);
				x = -maxDistance * 2; z = i;
				gameWorld.getBlockAt(x, y, z).setType(Material.BEDROCK);
				x = maxDistance * 2; z = i;
				gameWorld.getBlockAt(x, y, z).setType(Material.BEDROCK);
			}
		}
	}

		/**
		 * Points the game at an already loaded world and turns its PvP off; the stored spawns and
		 * chests are not changed here, so they keep whatever world they were set in.
		 */
		void cmd_setGameWorld() {
		getCommand("setgameworld").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command
				//Check permissions
				if (sender instanceof Player && FailedPermissions("ctr.world.set", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if (args.length != 1) { return false; }; //Incorrect number of arguments supplied

				World tempWrld = getServer().getWorld(args[0]);

				//Set the game world
				if (tempWrld != null) {

					gameWorld = tempWrld;
					gameWorld.setPVP(false);

					if (enforceMaxDist) { EnforceMaxDist(gameWorld); }
					sender.sendMessage(ChatColor.DARK_BLUE + "Game world set!");
				} else {
					sender.sendMessage(ChatColor.DARK_RED + "World doesn't exist!");
				}
				return true;
			}
		});
	}

	/**
	 * Takes ctr or dtr in any letter case; anything else leaves DTR null and gets an error
	 * message.
	 */
	void cmd_setGameType() {
		getCommand("setgametype").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command
				//Check permissions
				if (sender instanceof Player && FailedPermissions("ctr.game.type", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if (args.length != 1) { return false; }; //Incorrect number of arguments supplied
				Boolean DTR = null;
				if (args[0].equalsIgnoreCase("dtr")) { DTR = true; }
				if (args[0].equalsIgnoreCase("ctr")) { DTR = false; }

				if (DTR == null) {
					sender.sendMessage(ChatColor.DARK_RED + "Expecting CTR or DTR!");
					return true;
				}

				// DTR cannot be null here because the null case returned above, so unboxing it is
				// safe. DTR is refused while wall protection is off or the walls are not set.
				if (DTR && (!isUseWallProtection() || !isWalls())) {
					sender.sendMessage(ChatColor.DARK_RED + "Wall protection must be on for DTR!");
					return true;
				}

				setGameType(DTR);
				sender.sendMessage(ChatColor.BLUE + "Game type set!");

				return true;
			}
		});
	}

	/**
	 * Sends a named player, or the sender, to the block GetRespawnBlock picks at the game world
	 * spawn. A player coming from another world has the inventory saved and cleared first; one
	 * already in the game world keeps it.
	 */
	void cmd_teleGameWorld() {
		getCommand("telegameworld").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.tele.gameworld", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				// Rejects console use without a name and more than one argument from anyone; two
				// or more arguments return false so the usage text is shown, while the console
				// with none gets a message.
				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					// The typed name is compared with the sender's name exactly, letter case
					// included, so any other spelling counts as acting on another player and needs
					// the ctr.other node.
					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.tele.gameworld", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}

					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						if(gameWorld != null) {
							sender.sendMessage(ChatColor.DARK_BLUE + "Teleporting...");
							if (!plyr.getWorld().getName().equals(gameWorld.getName())) {
								SaveInventory(plyr);
								plyr.getInventory().clear();
								plyr.getInventory().setArmorContents(new ItemStack[4]);
							}

							//Teleport the player
							Location gwSpawn = playerListener.GetRespawnBlock(gameWorld.getSpawnLocation());
							plyr.teleport(gwSpawn);
						} else {
							sender.sendMessage(ChatColor.DARK_RED + "No game world set yet! Please use /setgameworld or /addgameworld");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}


	/**
	 * Returns a player to the spawn of the first world in the server's list, restoring and
	 * deleting the saved inventory first; LoadInventory also drops any record the player carries
	 * at the current spot before the teleport.
	 */
	void cmd_teleHomeWorld() {
		getCommand("telehomeworld").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.tele.homeworld", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.tele.homeworld", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}

					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						LoadInventory(plyr, true);
						sender.sendMessage(ChatColor.DARK_BLUE + "Teleporting...");
						plyr.teleport(getServer().getWorlds().get(0).getSpawnLocation());
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}

	/* Join team commands */
	void cmd_joingreen() {
		// Forces a named player, or the sender, onto green with no balance check, through
		// AddToGreen, which also handles a switch from gold.
		this.getCommand("joingreen").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.teams.joincustom", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.teams.joincustom", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}

					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						AddToGreen(plyr, isPlayer, sender);
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}

	/**
	 * Same as joingreen with the teams swapped, through AddToGold.
	 */
	void cmd_joingold() {
		this.getCommand("joingold").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.teams.joincustom", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.teams.joincustom", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}
					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						AddToGold(plyr, isPlayer, sender);

					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}

	/**
	 * Removes a player from whichever team holds them, resets the display name and compass, and
	 * when they are in the game world or listed in netherUsers restores their saved inventory and
	 * sends them to the first world's spawn.
	 */
	void cmd_leaveTeam() {
		this.getCommand("leaveteam").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.teams.leave", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				if ((isPlayer == false && args.length != 1) || args.length >= 2) {
					if (args.length > 1) { return false; }; //Incorrect number of arguments supplied

					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players, unless you state a player name.");
				} else {
					String playerName;

					//Player name supplied
					if (args.length == 1) {
						playerName = args[0];
					} else {
						//Player is sending the command
						playerName = ((Player) sender).getName();
					}

					if (isPlayer && !playerName.equals(((Player) sender).getName())) {
						if(FailedPermissions("ctr.other.teams.leave", sender, true)) {
							sendOtherUserPermissionError(sender);
							return true;
						}
					}

					//Get the player object
					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						// The teams are keyed by the found player's own name, not the text typed.
						playerName = plyr.getName();
						Boolean fnd = false;
						Boolean gold = false;
						// gold records which team held the name, for the broadcast wording below.
						if (goldTeam.containsKey(playerName)) {
							goldTeam.remove(playerName);
							fnd = true;
							gold = true;
						}

						if (greenTeam.containsKey(playerName)) {
							greenTeam.remove(playerName);
							fnd = true;
						}

						if(fnd) {
							plyr.setDisplayName(plyr.getName());
							plyr.setCompassTarget(plyr.getWorld().getSpawnLocation());

							//Is the player in the game world or the nether?
							if (gameWorld != null) {
								// A netherUsers entry counts as being in the game, so it is
								// removed here and the player is restored like one in the game
								// world.
								if(plyr.getWorld().getName().equals(gameWorld.getName()) || netherUsers.containsKey(plyr.getName())) {
									netherUsers.remove(plyr.getName());
									LoadInventory(plyr, true);
									plyr.teleport(getServer().getWorlds().get(0).getSpawnLocation());
								}
							}

							// Console removals read as forced; a player removing themselves
							// deserts; a player removing someone else is also reported as a forced
							// leave.
							if (isPlayer == false) {
								if(gold) {
									getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GOLD + "Gold team");

								} else {
									getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GREEN + "Green team");
								}
							} else {
								if (playerName.equals(((Player) sender).getName())) {
									if(gold) {
										getServer().broadcastMessage(ChatColor.GRAY + playerName + " deserted the " + ChatColor.GOLD + "Gold team");

									} else {
										getServer().broadcastMessage(ChatColor.GRAY + playerName + " deserted the " + ChatColor.GREEN + "Green team");
									}
								} else {
									if(gold) {
										getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GOLD + "Gold team");

									} else {
										getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GREEN + "Green team");
									}
								}
							}

							if(voteInProgress) {
								// During a vote the leaving player is recorded as a yes, and
								// CheckVoting may then end the vote early.
								votes.put(plyr.getName(), true);
								CheckVoting();
							}
						} else {
							sender.sendMessage(ChatColor.DARK_RED + "That player isn't in the game!");
						}
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Player not found!");
					}
				}
				return true;
			}
		});
	}


	/**
	 * Broadcasts a team-tagged message to everyone; only team members can use it, and the
	 * arguments are joined with single spaces.
	 */
	void cmd_banter() {
		this.getCommand("banter").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command

				Boolean isPlayer = (sender instanceof Player);

				//Check permissions
				if (isPlayer && FailedPermissions("ctr.chat.banter", sender, false)) {
					sendDefaultPermissionError(sender);
					return true;
				}

				// The else branch covers both console senders and an empty message: no arguments
				// returns false for usage, and the console with arguments is told to use say.
				if (isPlayer && args.length > 0) {

					String name = ((Player) sender).getName();
					if(greenTeam.containsKey(name)) {
						getServer().broadcastMessage(ChatColor.GRAY +
								"<" +
								ChatColor.GREEN + "[Green] " + name +
								ChatColor.GRAY + " -> Everyone> " +
								ChatColor.LIGHT_PURPLE + JoinString(args, " ", 0));

					} else if(goldTeam.containsKey(name)) {
						getServer().broadcastMessage(ChatColor.GRAY +
								"<" +
								ChatColor.GOLD + "[Gold] " + name +
								ChatColor.GRAY + " -> Everyone> " +
								ChatColor.LIGHT_PURPLE + JoinString(args, " ", 0));
					} else {
						sender.sendMessage(ChatColor.DARK_RED + "Your not in a team, speak normally...");
					}


				} else {
					if (args.length < 1) { return false; }; //Incorrect number of arguments supplied
					sender.sendMessage(ChatColor.DARK_RED + "This command can only be used by players! Use say for console broadcast");
				}
				return true;
			}
		});
	}

	/*Gold Team Spawn*/
	void cmd_goldspawn() {
		// Sets the gold spawn at the sender's selected block and finds or places the gold team
		// chest near it. The spawn must be in the game world and far enough from green's spawn,
		// and nothing changes unless a chest position is found.
		this.getCommand("goldspawn").setExecutor(new CommandExecutor() {
			public boolean onCommand(CommandSender sender, //Console or whoever sent the command
									 Command command, //The command sent
									 String label, //Command label - the alias used
									 String[] args) { //Arguments supplied with this command


				//Incorrect number of arguments supplied
				if ((args.length > 0)) {
					return false;
				}

				if (gameWorld == null) {
					sender.sendMessage(ChatColor.DARK_RED + "Game world not set yet!");
					return true;
				}

				Boolean isPlayer = (sender instanceof Player);
				if (isPlayer) {
					// Only players can set spawns, because the position comes from their own
					// selection.
					if(FailedPermissions("ctr.teams.setspawn", sender, true)) {
						sendDefaultPermissionError(sender);
						return true;
					}

					String name = ((Player) sender).getName();
					if(!selectedBlocks.containsKey(name)) {
						sender.sendMessage(ChatColor.DARK_RED + "Please make a selection by right clicking with an iron bar first!");
						return true;
					}

					Location l = selectedBlocks.get(name);
					// Worlds are compared by name.
					if (!gameWorld.getName().equals(l.getWorld().getName())) {
						sender.sendMessage(ChatColor.DARK_RED + "Spawn not in game world!");
						return true;
					}

					if (greenSpawn != null) {
						// TwoDDistanceSquared's result is compared with four times the squared
						// radius; with radius 20 the bound is 1600, matching the 40-block spacing
						// in the message, so the two spawn areas cannot overlap.
						if (playerListener.TwoDDistanceSquared(l, greenSpawn) < 4 * spawnBuildDistanceSquared) {
							sender.sendMessage(ChatColor.DARK_RED + "Cannot have overlapping spawn build areas!");
							sender.sendMessage(ChatColor.DARK_RED + "The spawns must be " + (2 * spawnBuildDistance)
									+ " blocks from each other!");
							return true;
						}
					}

					Boolean chestLocFnd = false;
					Location chestLoc = null;

					// Make sure there isn't already a chest
					chestLoc = FindChest(l, true);

					// A chest already within two blocks sideways and up to three blocks up, above
					// height 63, is reused rather than adding a second one.
					if (chestLoc == null) {
						//Scan the build area for a space for the chest
						for (int y = 0; y < 4 && !chestLocFnd; y++) {
							// Otherwise the same box is scanned y first, then x, then z, each from
							// its low end; the first air block with air above it and a height
							// above 63 becomes the chest, and the loop conditions stop all three
							// loops once one is placed.
							for (int x = -2; x < 3 && !chestLocFnd; x++) {
								for (int z = -2; z < 3 && !chestLocFnd; z++) {

									Location blkLoc = l.clone();
									blkLoc.setY(l.getY() + y);
									blkLoc.setX(l.getX() + x);
									blkLoc.setZ(l.getZ() + z);

									Location blkLocA = blkLoc.clone();
									blkLocA.setY(blkLocA.getY() + 1);

									Block blk = blkLoc.getBlock();
									Block blkAbove = blkLocA.getBlock();

									// The height test uses the selection's block Y plus the
									// offset, so a selection at 62 can only place at offsets 2 and
									// 3.
									if (blk.getType() == Material.AIR &&
											blkAbove.getType() == Material.AIR &&
											(l.getBlockY() + y) > 63) {
										chestLoc = blkLoc;
										chestLocFnd = true;

										// Put the chest there
										blk.setType(Material.CHEST);
									}
								}
							}
						}
					} else {
						// Reusing an existing chest counts as found, so the spawn is set with that
						// chest.
						chestLocFnd = true;
					}

					// Did we find a place to put the chest?
					if (chestLocFnd) {
						//Chest added
						goldChestLoc = chestLoc;

						// Set the spawn
						yellowSpawn = l;
						sender.sendMessage(ChatColor.DARK_BLUE + "Gold spawn set!");


					} else {
						// On failure neither the chest position nor the spawn changes.
						sender.sendMessage(ChatColor.DARK_RED + "Couldn't find anywhere to put team chest!");
						sender.sendMessage(ChatColor.GRAY + "Hint: Chest musts be above sea level.");
					}



				} else {
					sender.sendMessage(ChatColor.DARK_RED + "Only players can use this command");
				}
				return true;
			}
		});
	}

	// **** User commands ****

	void cmd_greenspawn ()
	{
		// Mirror of goldspawn for green, checking the distance against the gold spawn; the chest
		// scan uses a labelled break in place of loop-condition flags, with the same first-fit
		// order.
		this.getCommand("greenspawn").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				// Validate input
				if (args.length > 0) {
					// Need no args
					return false;
				}
				if (gameWorld == null) {
					sender.sendMessage(ChatColor.DARK_RED +
							"Game world not set yet!");
					return true;
				}


				Boolean isPlayer = (sender instanceof Player);
				if (isPlayer) {

					if (FailedPermissions("ctr.teams.setspawn", sender, true)) {
						sendDefaultPermissionError(sender);
						return true;
					}

					String name = ((Player) sender).getName();
					if( selectedBlocks.containsKey(name) ) {

						Location l = selectedBlocks.get(name);

						if (!gameWorld.getName().equals(l.getWorld().getName())) {
							sender.sendMessage(ChatColor.DARK_RED + "Spawn" +
									" not in game world!");
							return true;
						}

						// Check the spawns wont overlap
						if (yellowSpawn != null && playerListener.TwoDDistanceSquared(l, yellowSpawn) < 4*spawnBuildDistanceSquared) {

							sender.sendMessage(ChatColor.DARK_RED + "Cannot " +
									"have overlapping spawn build areas!");
							sender.sendMessage(ChatColor.DARK_RED +"The " +
									"spawns must be " + (2*spawnBuildDistance) +
									" blocks from each other!");
							return true;
						}

						Boolean chestLocFnd = false;
						Location chestLoc = null;

						// Find a place for the spawn chest
						chestLoc = FindChest(l, false);

						// No existing chest in the box means a new one is placed at the first free
						// position.
						if (chestLoc == null) {
							// Didn't find an existing chest
							// So, now need to go finding to place a new chest
							chestSearch:
								for (int y = 0; y < 4; y++) {
									for (int x = -2; x < 3; x++) {
										for (int z = -2; z < 3; z++) {
											Location blkLoc = l.clone();
											blkLoc.setY(l.getY() + y);
											blkLoc.setX(l.getX() + x);
											blkLoc.setZ(l.getZ() + z);

											Location blkLocA = blkLoc.clone();
											blkLocA.setY(blkLocA.getY() + 1);
											Block blk = blkLoc.getBlock();
											Block blkAbove = blkLocA.getBlock();


											if (blk.getType() == Material.AIR &&
													blkAbove.getType() == Material.AIR) {

												if (l.getBlockY() + y > 63) {

													// We've found a location
													chestLoc = blkLoc;

													chestLocFnd = true;
													blk.setType(Material.CHEST);

													break chestSearch;
												}
											}
										}
									}
								}
						}
						else {
							chestLocFnd = true;
						}

						if (chestLocFnd) {
							// Spawn and chest position are set together, so a spawn set here
							// always comes with a chest for StartGame.
							greenChestLoc = chestLoc;

							greenSpawn = l;

							if (walls) {
								// Walls are not built yet
							}

							sender.sendMessage(ChatColor.DARK_BLUE + 
									"Green spawn set!");
						}
						else {
							sender.sendMessage(ChatColor.DARK_RED + 
									"Couldn't find anywhere to put team chest!");
							sender.sendMessage(ChatColor.GRAY + "Hint: Chest musts" 
									+ " be above sea level.");
						}
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + "Please make a" +
								" selection by right clicking with an iron bar " +
								"first!");

					}
				}

				else {
					sender.sendMessage(ChatColor.DARK_RED + "Only players can use this command");
				}
				return true;
			}} );
	}

	void cmd_telegold ()
	{
		// Green members are refused; anyone else, even a player on no team, is sent near the gold
		// spawn. The chunk holding the spawn is then refreshed so the player receives it straight
		// away.
		this.getCommand("telegold").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);
				if (isPlayer) {

					if (FailedPermissions("ctr.tele.teamspawn", sender, false)) {
						sendDefaultPermissionError(sender);
						return true;
					}

					String name = ((Player) sender).getName();

					if (greenTeam.containsKey(name)) {
						sender.sendMessage(ChatColor.DARK_RED + 
								"You're in the green team!");

					}
					else if (yellowSpawn != null) {

						sender.sendMessage(ChatColor.DARK_BLUE + "Teleporting...");
						// Teleport the player to the spawn 
						((Player)sender).teleport(
								playerListener.GetRespawnBlock(yellowSpawn));

						// Also force immediate chunk refresh
						World w = yellowSpawn.getWorld();
						Chunk c = w.getChunkAt(yellowSpawn);
						w.refreshChunk(c.getX(), c.getZ());
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + 
								"Gold spawn hasn't been set!");
					}

				}
				else {
					sender.sendMessage(ChatColor.DARK_RED + 
							"This command can only be used by players");
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}

	void cmd_telegreen ()
	{
		// Mirror of telegold: gold members are refused and others go near the green spawn.
		this.getCommand("telegreen").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);
				if (isPlayer) {
					
					if (FailedPermissions("ctr.tele.teamspawn", sender, false)) {
						sendDefaultPermissionError(sender);
						return true;
					}

					
					String name = ((Player) sender).getName();

					if (goldTeam.containsKey(name)) {
						sender.sendMessage(ChatColor.DARK_RED +
								"You're in the gold team!");

					}
					else if (greenSpawn != null) {
						sender.sendMessage(ChatColor.DARK_BLUE + 
								"Teleporting...");
						// Teleport the player to the spawn 
						((Player)sender).teleport(
								playerListener.GetRespawnBlock(greenSpawn));

						// Also force immediate chunk refresh
						World w = greenSpawn.getWorld();
						Chunk c = w.getChunkAt(greenSpawn);
						w.refreshChunk(c.getX(), c.getZ());
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + 
								"Green spawn hasn't been set!");
					}

				}
				else {
					sender.sendMessage(ChatColor.DARK_RED + 
							"This command can only be used by players");
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}

	void cmd_buildMinutes ()
	{
		// With no argument reports the current value; with one it sets both BuildMinutes and
		// BuildTimeLeft. Zero is accepted and makes StartGame skip the build phase; text that does
		// not parse stays at -1 and is refused.
		this.getCommand("buildminutes").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.config.buildminutes", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}
				// Parse arguments
				if (args.length == 0) {

					sender.sendMessage(ChatColor.DARK_BLUE + 
							String.valueOf(BuildMinutes) + " minute/s allowed for building");
				}
				else if (args.length == 1) {

					int mins = -1;
					try {
						mins = Integer.parseInt(args[0]);
					}
					catch (Exception e){ }

					if (mins >=0) {
						BuildMinutes = mins;
						// BuildTimeLeft is reset too, so during a running build phase the
						// countdown jumps to the new value.
						BuildTimeLeft = mins;
						sender.sendMessage(ChatColor.DARK_BLUE + "Build minutes set to " + BuildMinutes );
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + "setMinutes " +
								"must be an integer value, greater than -1!");
					}
				}
				else {
					return false;
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}

	void cmd_captureMinutes ()
	{
		// Like buildminutes, but zero is refused as well as negative or unparseable values.
		this.getCommand("captureminutes").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.config.captureminutes", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}
				// Parse arguments
				if (args.length == 0) {

					sender.sendMessage(ChatColor.DARK_BLUE + 
							String.valueOf(captureMinutes) + " minute/s allowed for capturing");
				}
				else if (args.length == 1) {

					int mins = -1;
					try {
						mins = Integer.parseInt(args[0]);
					}
					catch (Exception e){ }

					if (mins > 0) {
						captureMinutes = mins;
						captureTimeLeft = mins;
						sender.sendMessage(ChatColor.DARK_BLUE + "Capture minutes set to " + captureMinutes );
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + "setMinutes " +
								"must be an integer value, greater than 0!");
					}
				}
				else {
					return false;
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}

	void cmd_gameTime ()
	{
		// Reports the countdown of the current phase; a value of 0 shows as under a minute,
		// because the timer ends that phase on its next run.
		this.getCommand("gametime").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.info.gametime", sender, false)) {

					sendDefaultPermissionError(sender);
					return true;
				}
				if (args.length == 0) {

					if (isGameStarted()) {
						if (BuildStage){
							if (BuildTimeLeft > 0)
								sender.sendMessage(ChatColor.DARK_BLUE + 
										"Build time remaining: "
										+ BuildTimeLeft + " min/s");
							else
								sender.sendMessage(ChatColor.DARK_BLUE + 
										"Build time remaining: < 1 min");
						}
						else {
							if (captureTimeLeft > 0)
								sender.sendMessage(ChatColor.DARK_BLUE + 
										"Capture time remaining: "
										+ captureTimeLeft + " min/s");
							else
								sender.sendMessage(ChatColor.DARK_BLUE + 
										"Capture time remaining: < 1 min");			
						}

					}
					else
						sender.sendMessage(ChatColor.DARK_RED + "Game not in " +
								"progress!");
				}
				else {
					return false;
				}
				return true;		
			}} );
	}

	void cmd_spawnBuildDistance ()
	{
		// Sets the radius and its square together; the square is what goldspawn and greenspawn
		// compare against. Example: 15 gives 225, so spawns must then be 30 blocks apart.
		this.getCommand("spawnbuilddistance").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.config.builddistance" , sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}
				// Parse arguments
				if (args.length == 0) {

					sender.sendMessage(ChatColor.DARK_BLUE + 
							String.valueOf(spawnBuildDistance) + " block radius");
				}
				else if (args.length == 1) {

					int dist = -1;
					try {
						dist = Integer.parseInt(args[0]);
					}
					catch (Exception e){ }

					if (dist > 0) {
						spawnBuildDistance = dist;
						spawnBuildDistanceSquared = spawnBuildDistance*spawnBuildDistance;
						sender.sendMessage(ChatColor.DARK_BLUE + "Spawn build" +
								" distance set to " + spawnBuildDistance + " block radius");
					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + "setDistance " +
								"must be an integer value, greater than 0!");
					}
				}
				else {
					return false;
				}
				return true;		// return false and usage info will be auto-sent
			}} );
	}


	void cmd_regenGameWorld ()
	{
		// Regenerates a square of chunks around the chunk at the sender's position, in the game
		// world. Example: argument 2 covers chunk offsets -2 to 2 on each axis, 25 chunks.
		this.getCommand("regengameworld").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);

				if (isPlayer && FailedPermissions("ctr.world.regen", sender, true)) {
					sendDefaultPermissionError(sender);
					return true;
				}
				if (args.length != 1) {
					// Need chunk size to be supplied
					return false;
				}

				// The argument count and the game world are checked before the sender type, so the
				// console gets those messages first.
				if (gameWorld == null) {
					sender.sendMessage(ChatColor.DARK_RED + "No game world set!");
					return true;
				}

				if (!(sender instanceof Player)) {
					sender.sendMessage("Only players can use this command");

				}
				else {

					Player plyr = (Player)sender;

					// Find chunk we're in, regenerate it and the ones surrounding it
					World w = gameWorld;
					// The chunk is looked up in gameWorld from the player's coordinates, whatever
					// world the player is standing in.
					Chunk c = w.getChunkAt(plyr.getLocation());

					// Regenerate the chunks, using the args sent
					int chunkDist = -1;
					try {
						chunkDist = Integer.parseInt(args[0]);
					}
					catch (Exception e){ }

					if (chunkDist < 1) {
						sender.sendMessage(ChatColor.DARK_RED + 
								"ChunkDistance must be an integer greater than 0!");
						return true;
					}

					for (int x = -chunkDist; x < chunkDist+1; x++) {
						for (int z = -chunkDist; z < chunkDist+1; z++) {
							w.regenerateChunk(c.getX()+x, c.getZ()+z);
						}
					}
					// Let player know
					sender.sendMessage(ChatColor.AQUA + "World regenerated!");
				}

				return true;		// return false and usage info will be auto-sent
			}} );
	}

	// Also handles changing player's team
	void cmd_joinTeam ()
	{
		// Puts a player with no team on the smaller team, green on a tie, and moves a team member
		// to the other team only when that evens the teams out. Unlike joingold and joingreen,
		// this path does not call TeamJoinEvent, so no join teleport or vote entry follows.
		this.getCommand("jointeam").setExecutor(new CommandExecutor () {

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {

				Boolean isPlayer = (sender instanceof Player);
				if (isPlayer && FailedPermissions("ctr.teams.join", sender, false)) {

					sendDefaultPermissionError(sender);
					return true;
				}
				// && binds tighter than ||, so this reads as (console and not exactly one
				// argument) or two or more arguments.
				if (!isPlayer && args.length != 1 || args.length >= 2) {
					if (args.length > 1) {
						// Too many args
						return false;
					}
					sender.sendMessage(ChatColor.DARK_RED + 
							"This command can only be used by players," +
							" unless you state a player name.");
				}
				else {
					String playerName;
					if (args.length == 1) {
						// Take the player name given
						playerName = args[0]; 
					}
					else {
						playerName = ((Player) sender).getName();

					}

					if ( isPlayer && !playerName.equals(((Player) sender).getName()) &&
							FailedPermissions("ctr.other.teams.join" , sender, true)) {
						sendOtherUserPermissionError(sender);
						return true;
					}

					Player plyr = getServer().getPlayer(playerName);
					if (plyr != null) {
						// The teams are keyed by the found player's own name, not the text typed.
						playerName = plyr.getName();

						Boolean fnd = false;
						Boolean gold = false;
						if (goldTeam.containsKey(playerName)) {
							fnd = true;
							gold = true;
						}
						if (greenTeam.containsKey(playerName)) {
							fnd = true;
						}

						if(fnd) {
							Boolean shouldChange = false;

							if (gold) {
								// A gold member moves only when green has at least two fewer
								// players. Example: gold 4 and green 2 moves them, giving 3 and 3;
								// gold 3 and green 2 stays, since moving would only swap which
								// side is larger.
								if ( greenTeam.size() < (goldTeam.size()-1)) {
									shouldChange = true;
								}
							}
							else {
								// The green test mirrors it: green 4 and gold 2 moves the player,
								// green 3 and gold 2 does not.
								if ( greenTeam.size()-1 > goldTeam.size()) {
									shouldChange = true;
								}
							}

							// The three branches below differ only in the broadcast wording:
							// forced by the console, deserted by themselves, or forced by another
							// player.
							if (shouldChange) {
								// Reallocate the player to the other team

								if (!isPlayer) {
									// Executed by a non-player sender, e.g. the console

									if (gold) {
										getServer().broadcastMessage(
												ChatColor.GRAY + playerName + " was forced to leave the " + 
										ChatColor.GOLD + "Gold team");
										// Reallocate the player
										goldTeam.remove(playerName);
										greenTeam.put(playerName, plyr);
										plyr.setDisplayName(ChatColor.GREEN +"[Green] " +
												plyr.getName() + ChatColor.WHITE);

										getServer().broadcastMessage(
												ChatColor.GRAY + playerName +
												" joined the " + ChatColor.GREEN + "Green team");
									}
									else {
										getServer().broadcastMessage(
												ChatColor.GRAY + playerName + " was forced to leave the " + 
												ChatColor.GREEN + "Green team");
										// Reallocate the player
										greenTeam.remove(playerName);
										goldTeam.put(playerName, plyr);
										plyr.setDisplayName(ChatColor.GOLD +"[Gold] " +
												plyr.getName() + ChatColor.WHITE);

										getServer().broadcastMessage(
												ChatColor.GRAY + playerName +
												" joined the " + ChatColor.GOLD + "Gold team");
									}
								}
								else {
									if (playerName.equals(((Player) sender).getName())) {
										// This command is being executed by the player themselves
										if (gold) {
											getServer().broadcastMessage(
													ChatColor.GRAY + playerName + " deserted the " + 
											ChatColor.GOLD + "Gold team");
											// Reallocate the player
											goldTeam.remove(playerName);
											greenTeam.put(playerName, plyr);
											plyr.setDisplayName(ChatColor.GREEN +"[Green] " +
													plyr.getName() + ChatColor.WHITE);

											getServer().broadcastMessage(
													ChatColor.GRAY + playerName +
													" joined the " + ChatColor.GREEN + "Green team");
										}
										else {
											getServer().broadcastMessage(
													ChatColor.GRAY + playerName + " deserted the " + 
													ChatColor.GREEN + "Green team");
											// Reallocate the player
											greenTeam.remove(playerName);
											goldTeam.put(playerName, plyr);
											plyr.setDisplayName(ChatColor.GOLD +"[Gold] " +
													plyr.getName() + ChatColor.WHITE);

											getServer().broadcastMessage(
													ChatColor.GRAY + playerName +
													" joined the " + ChatColor.GOLD + "Gold team");
										}
									}
									else {
										// Executed by another player

										if (gold) {
											getServer().broadcastMessage(
													ChatColor.GRAY + playerName + " was forced to leave the " + 
											ChatColor.GOLD + "Gold team");
											// Reallocate the player
											goldTeam.remove(playerName);
											greenTeam.put(playerName, plyr);
											plyr.setDisplayName(ChatColor.GREEN +"[Green] " +
													plyr.getName() + ChatColor.WHITE);

											getServer().broadcastMessage(
													ChatColor.GRAY + playerName +
													" joined the " + ChatColor.GREEN + "Green team");
										}
										else {
											getServer().broadcastMessage(ChatColor.GRAY + 
													playerName + " was forced to leave the " + 
													ChatColor.GREEN + "Green team");
											// Reallocate the player
											greenTeam.remove(playerName);
											goldTeam.put(playerName, plyr);
											plyr.setDisplayName(ChatColor.GOLD +"[Gold] " +
													plyr.getName() + ChatColor.WHITE);

											getServer().broadcastMessage(
													ChatColor.GRAY + playerName +
													" joined the " + ChatColor.GOLD + "Gold team");
										}

									}
								}
							}
							else {
								sender.sendMessage(ChatColor.GRAY + "Player doesn't" +
										" need to move teams, teams are as close" +
										" to balanced as possible");
								
								return true;
							}

						}
						else {

							// Example: green 3 and gold 3 puts a newcomer on green; green 4 and
							// gold 3 puts them on gold.
							gold = false;
							if (greenTeam.size() > goldTeam.size())
								gold = true;

							if (!gold){
								// Put him on the green team
								greenTeam.put(playerName, plyr);
								plyr.setDisplayName(ChatColor.GREEN +"[Green] " +
										plyr.getName() + ChatColor.WHITE);

								getServer().broadcastMessage(
										ChatColor.GRAY + playerName +
										" joined the " + ChatColor.GREEN + "Green team");
							}
							else {
								// Put him on the gold team
								goldTeam.put(playerName, plyr);
								plyr.setDisplayName(ChatColor.GOLD +"[Gold] " +
										plyr.getName() + ChatColor.WHITE);

								getServer().broadcastMessage(
										ChatColor.GRAY + playerName +
										" joined the " + ChatColor.GOLD + "Gold team");
							}

						}

					}
					else {
						sender.sendMessage(ChatColor.DARK_RED + 
								"Player not found!");
					}
				}

				return true;		// return false and usage info will be auto-sent
			}} );
	}

    /**
     * Splits the eight names on a team list page between the two teams: four each by default, more
     * when the other team has fewer than four, and never more than this team has. Examples: size
     * 10 against 2 gives 6, size 10 against 10 gives 4, size 3 against 10 gives 3, and against an
     * empty team up to 8.
     */
    int CalculateTeamNo(int size, int otherSize) {
        //calculate no to show on a page
        int teamNo = 4;
        if (otherSize < 4) {
            teamNo = 8 - otherSize;
        }
        if (size < teamNo) {
            teamNo = size;
        }
        return teamNo;
    }

    void cmd_teamList() {
        // Shows both teams, or one when gold or green is given, one page at a time; page numbers
        // count from 0, and with no number the first page shows. Forms are a team, a page, or a
        // page then a team.
        getCommand("teamlist").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                int goldNo;
                int greenNo;
                goldNo = CalculateTeamNo(goldTeam.size(), greenTeam.size());
                greenNo = CalculateTeamNo(greenTeam.size(), goldTeam.size());
                int gdOffset = 0;
                int gnOffset = 0;
                int pageNo = -1; //invalid page no
                Boolean green = true;
                Boolean gold = true;
                Boolean usePageNo = false;
                Object[] gdPlayers = null;
                Object[] gnPlayers = null;
                gdPlayers = goldTeam.values().toArray();
                gnPlayers = greenTeam.values().toArray();
                // The console bypasses the permission check; other senders need ctr.teams.list.
                if (!(sender instanceof Player) || !FailedPermissions("ctr.teams.list", sender, false)) {
                    //now check user input, is it valid, what can it do etc?
                    if (args.length == 1) {
                        //either gold / green or a page no
                        if (args[0].equalsIgnoreCase("green")) {
                            //player wants to see green team
                            greenNo = CalculateTeamNo(greenTeam.size(), 0);
                            gold = false;
                        } else if (args[0].equalsIgnoreCase("gold")) {
                            //player wants to see gold team
                            goldNo = CalculateTeamNo(goldTeam.size(), 0);
                            green = false;
                        } else {
                            //can only be a page no then...
                            pageNo = -1;
                            try {
                                // A number below 0, or text that is not a number and so stays -1,
                                // is refused below.
                                pageNo = Integer.parseInt(args[0]);
                                usePageNo = true;
                            } catch (Exception e) {
                                //not an integer
                            }
                            if (pageNo < 0) {
                                sender.sendMessage(ChatColor.DARK_RED + "Expecting green, gold or "
                                        + "a page no which is a positive integer!");
                                return true;
                            }
                        }
                    } else if (args.length == 2) {
                        //<pageNo> gold/green
                        if (args[1].equalsIgnoreCase("green")) {
                            greenNo = CalculateTeamNo(greenTeam.size(), 0);
                            gold = false;
                        } else if (args[1].equalsIgnoreCase("gold")) {
                            goldNo = CalculateTeamNo(goldTeam.size(), 0);
                            green = false;
                        } else {
                            sender.sendMessage(ChatColor.DARK_RED + "Expecting a team colour which is green or gold!");
                            return true;
                        }
                        pageNo = -1;
                        try {
                            pageNo = Integer.parseInt(args[0]);
                            usePageNo = true;

                        } catch (Exception e) {
                        }
                        if (pageNo < 0) {
                            sender.sendMessage(ChatColor.DARK_RED + "Expecting a page no which is a positive integer!");
                            return true;
                        }
                    } else if (args.length > 2) {
                        //can't be anything else
                        return false;
                    }
                    //we might know now what page no we want
                    if (usePageNo) {
                        //ok lets do it!
                        int goldLen = goldTeam.size();
                        int greenLen = greenTeam.size();

                        //Now we could have to cater for the case we only have one team coming out
                        if (!gold) {
                            goldLen = 0;
                        }
                        if (!green) {
                            greenLen = 0;
                        }
                        // A page numbered n needs at least 8·n names across the shown teams, so
                        // with 12 names page 2 (16) is refused here.
                        if ((greenLen + goldLen) < (pageNo * 8)) {
                            sender.sendMessage(ChatColor.DARK_RED + "That page can't be found!");
                            return true;
                        }
                        // Walks forward one page at a time, taking off what each earlier page
                        // showed and working out the next page's share with CalculateTeamNo. Each
                        // share is worked out after both remaining counts have been reduced.
                        for (int i = 0; i < pageNo; i++) {
                            //are there still teams to iterate through?
                            if (goldLen > 0 || greenLen > 0) {
                                // Example with gold 10 and green 2, page 1: the first page showed
                                // gold 6 and green 2, so one pass leaves goldLen 4 and greenLen 0
                                // and recomputes goldNo as 4 against an empty green side. The
                                // offsets become 6 and 2, so gold names 7 to 10 are listed and
                                // green prints its no-players-on-this-page line.
                                if (goldLen > 0) {
                                    goldLen -= goldNo;
                                } else {
                                    goldNo = 0;
                                    goldLen = 0;
                                }
                                if (greenLen > 0) {
                                    greenLen -= greenNo;
                                    greenNo = CalculateTeamNo(greenLen, goldLen);
                                } else {
                                    greenNo = 0;
                                    greenLen = 0;
                                }
                                goldNo = CalculateTeamNo(goldLen, greenLen);
                            } else {
                                //no teams
                                break;
                            }
                        }
                        //we should have reached our page!
                        if (goldLen == 0 && greenLen == 0 && pageNo > 0) {
                            //we have nothing
                            sender.sendMessage(ChatColor.DARK_RED + "That page can't be found!");
                            return true;
                        }
                        //set offsets
                        gnOffset =  (greenTeam.size() - greenLen);
                        // Each offset is how many names of that team earlier pages used up.
                        gdOffset = (goldTeam.size() - goldLen);
                    }
                } else {
                    //need permissions
                    sendDefaultPermissionError(sender);
                    return true;
                }
                // The arrays come from the team maps' values, so names appear in the maps'
                // iteration order, which stays the same from page to page only while the teams do
                // not change.
                OutputTeamList(sender,gnPlayers,green,gnOffset,greenNo,gdPlayers
                        ,gold,gdOffset,goldNo);
                return true;
            }
        });
    }

    void cmd_worldBackup() {
        // Takes a chunk distance from 1 to 6 and a name of 1 to 255 characters and saves a backup
        // of the game world around the sender, or around the origin for the console.
        getCommand("worldbackup").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                //worldbackup <chunkDistance> <backupName>
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.world.backup", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                if (args.length != 2) {
                    return false;
                }
                if (gameWorld == null) {
                    sender.sendMessage(ChatColor.DARK_RED + "No game world set!");
                    return true;
                }
                int chunkDistance = -1;
                try {
                    chunkDistance = Integer.parseInt(args[0]);
                } catch (Exception e) {
                    //do nothing
                }
                // Accepts 1 to 6 inclusive; 0, 7 or text that is not a number, left at -1, get the
                // error message in the else branch.
                if (!(chunkDistance < 1 || chunkDistance > 6)) {
                    if (args[1].length() == 0 || args[1].length() > 255) {
                        sender.sendMessage(ChatColor.DARK_RED + "backupName must be 1 to 255 characters");
                        return true;
                    }
                    //okay, we got there. Lets do a backup!
                    getServer().broadcastMessage(ChatColor.GREEN + "Server lag imminent, saving a world backup");
                    sender.sendMessage(ChatColor.GRAY + "Saving...");
                    // SaveBackup does the work on this thread, which is why the lag warning is
                    // broadcast first.
                    SaveBackup(args[1], gameWorld, chunkDistance, sender);
                    return true;
                } else {
                    sender.sendMessage(ChatColor.DARK_RED + "chunkDistance must be an integer greater than 0 and less than 7");
                }
                return true;
            }
        });
    }

    void cmd_listBackups() {
        getCommand("listbackups").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.world.listbackups", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                if (args.length > 0) {
                    return false;
                }
                //do the command
                Object[] names = Backups.keySet().toArray();
                // Lists the names currently in Backups, which LoadBackups fills at start-up from
                // the file headers.
                if (names.length != 0) {
                    sender.sendMessage(ChatColor.GRAY + "Backups:");
                    for (int i = 0; i < names.length; i++) {
                        sender.sendMessage(ChatColor.GRAY + (String) names[i]);
                    }
                    return true;
                } else {
                    sender.sendMessage(ChatColor.GRAY + "No backups found!");
                    return true;
                }
            }
        });
    }

    void cmd_worldRestore() {
        getCommand("worldrestore").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.world.restore", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                if (args.length != 1) {
                    return false;
                } else {
                    if (!Backups.containsKey(args[0])) {
                        sender.sendMessage(ChatColor.DARK_RED + "Couldn't find that backup!");
                        return true;
                    }
                    if (gameWorld == null) {
                        sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                        return true;
                    }
                    //right okay, lets do this thing
                    sender.sendMessage(ChatColor.GRAY + "Restoring...");
                    // The backup lookup comes before the game world check, so an unknown name is
                    // reported first.
                    RestoreBackup(Backups.get(args[0]), gameWorld, sender);
                    return true;
                }
            }
        });
    }

    void cmd_removeBackup() {
        getCommand("removebackup").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.world.removebackup", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                if (args.length != 1) {
                    return false;
                }
                if (!Backups.containsKey(args[0])) {
                    sender.sendMessage(ChatColor.DARK_RED + "Couldn't find that backup!");
                    return true;
                }
                //right now lets do it
                if (!Backups.get(args[0]).delete()) {
                    sender.sendMessage(ChatColor.DARK_RED + "Couldn't remove the backup!");
                } else {
                    // The map entry is dropped only when the file was deleted, so a failed delete
                    // leaves the backup listed.
                    Backups.remove(args[0]);
                    sender.sendMessage(ChatColor.GRAY + "Backup removed");
                }
                return true;
            }
        });
    }

    void cmd_bedrockWall() {
        // Takes the two selected corners, stores them, rebuilds the whole enclosure in bedrock
        // (interior, outer walls and centre wall), and recalculates the rectangle of each spawn
        // already set.
        getCommand("bedrockwall").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer) {
                    if (!FailedPermissions("ctr.world.bedrockwall", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        if (gameWorld == null) {
                            sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                            return true;
                        } else if (!LeftSelectedBlocks.containsKey(name)) {
                            //first point is not specified
                            sender.sendMessage(ChatColor.DARK_RED + "First point not set!");
                            return true;
                        } else if (!selectedBlocks.containsKey(name)) {
                            //second point not
                            sender.sendMessage(ChatColor.DARK_RED + "Second point not set!");
                            return true;
                        } else {
                            //build the wall between the two selected points
                            Location b1 = LeftSelectedBlocks.get(name);
                            Location b2 = selectedBlocks.get(name);
                            // walls and the corners are stored before SetWalls, since the
                            // rectangle calculation that follows reads WallL1 and WallL2.
                            walls = true;
                            WallL1 = b1;
                            WallL2 = b2;
                            SetWalls(b1, b2, Material.BEDROCK, true,
                                    false);
                            if (yellowSpawn != null) {
                                CalculateWallRectangle(true, yellowSpawn);
                            }
                            if (greenSpawn != null) {
                                CalculateWallRectangle(false, greenSpawn);
                            }
                            sender.sendMessage(ChatColor.BLUE + "Wall set!");
                            return true;
                        }
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }

    void cmd_resetBedrockWall() {
        getCommand("resetbedrockwall").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;

                if (isPlayer && FailedPermissions("ctr.world.bedrockwall", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }
                if (args.length > 1) {
                    return false;
                }
                if (gameWorld == null) {
                    sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                    return true;
                } else if (!walls || WallL1 == null || WallL2 == null) {
                    sender.sendMessage(ChatColor.DARK_RED + "Walls haven't yet been set!");
                    return true;
                } else {
                    //rebuild the wall from the stored points
                    Boolean blockEdit = false;
                    // Without a literal true argument SetWalls changes no blocks and only the
                    // rectangles are recalculated; with true the full enclosure is rebuilt from
                    // the stored corners.
                    if (args.length == 1 && args[0].equalsIgnoreCase("true")) {
                        blockEdit = true;
                    }

                    SetWalls(WallL1, WallL2, Material.BEDROCK, blockEdit,
                            false);
                    if (yellowSpawn != null) {
                        CalculateWallRectangle(true, yellowSpawn);
                    }
                    if (greenSpawn != null) {
                        CalculateWallRectangle(false, greenSpawn);
                    }
                    sender.sendMessage(ChatColor.BLUE + "Wall set!");

                    return true;
                }
            }
        });
    }

    void cmd_setJukebox() {
        // Stores the selected block as the shared jukebox; it must be a jukebox now, and
        // ValidateStart checks it again before each game.
        getCommand("setjukebox").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer) {
                    if (!FailedPermissions("ctr.teams.jukebox", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        if (!singleJukebox) {
                            sender.sendMessage(ChatColor.DARK_RED + "Single jukebox mode not enabled, check config.yml!");
                            return true;
                        } else if (gameWorld == null) {
                            sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                            return true;

                        } else if (!selectedBlocks.containsKey(name)) {
                            sender.sendMessage(ChatColor.DARK_RED + "Nothing selected!");
                            return true;
                        } else {
                            //get selected block
                            Location l = selectedBlocks.get(name);
                            Block blk = l.getBlock();
                            //is it a jukebox?
                            if (blk.getType() != Material.JUKEBOX) {
                                sender.sendMessage(ChatColor.DARK_RED + "Block must be a jukebox!");
                                return true;
                            }
                            jukeboxLocation = l;
                            sender.sendMessage(ChatColor.BLUE + "Jukebox set!");
                            return true;
                        }
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }

    void cmd_ctrAccept() {
        // Records a yes for the sender, replacing any earlier vote, then checks whether the vote
        // can end early.
        getCommand("ctraccept").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer) {
                    if (!FailedPermissions("ctr.voting.vote", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        if (!voteInProgress) {
                            sender.sendMessage(ChatColor.DARK_RED + "No vote in progress!");
                            return true;
                        } //voting has started we are happy
                        votes.put(name, true);
                        sender.sendMessage(ChatColor.DARK_BLUE + "You voted: " + ChatColor.DARK_GREEN + "Yes");
                        CheckVoting();
                        return true;
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }

    void cmd_ctrReject() {
        getCommand("ctrreject").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer) {
                    if (!FailedPermissions("ctr.voting.vote", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        if (!voteInProgress) {
                            sender.sendMessage(ChatColor.DARK_RED + "No vote in progress!");
                            return true;
                        } //voting has started we are happy
                        // A no vote cannot raise the yes share, so no early-end check follows.
                        votes.put(name, false);
                        sender.sendMessage(ChatColor.DARK_BLUE + "You voted: " + ChatColor.DARK_RED + "No");
                        return true;
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }

    void cmd_ctrCancel() {
        // Ends a running vote without starting a game; the countdown timer is cancelled and every
        // vote is discarded.
        getCommand("ctrcancel").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (!isPlayer || !FailedPermissions("ctr.voting.cancel", sender, true)) {
                    if (args.length > 0) {
                        return false;
                    }
                    if (!voteInProgress) {
                        sender.sendMessage(ChatColor.DARK_RED + "No vote in progress!");
                        return true;
                    } //voting has started we are happy
                    voteInProgress = false;
                    continuousTimer.cancel(); //stop check timer
                    votes.clear();
                    getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voting Cancelled!");
                    return true;
                } else {
                    sendDefaultPermissionError(sender);
                    return true;
                }
            }
        });
    }

    void cmd_ctrRequest() {
        // Opens a vote only when none is running and ValidateStart would allow a game; the
        // countdown then runs for voteSeconds.
        getCommand("ctrrequest").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (!isPlayer || !FailedPermissions("ctr.voting.request", sender, true)) {
                    if (args.length > 0) {
                        return false;
                    }
                    if (voteInProgress) {
                        sender.sendMessage(ChatColor.DARK_RED + "Vote already in progress!");
                        return true;
                    }
                    //check whether a game can be started
                    if (ValidateStart(sender)) {
                        // ValidateStart has already told the sender why a game cannot start.
                        return true;
                    }

                    //voting hasn't started yet let's start it
                    voteInProgress = true;

                    setContinuousTimer();
                    getServer().broadcastMessage(ChatColor.DARK_GREEN +
                            "CTR Voting has started, use /ctraccept or /ctrreject!");
                    return true;
                } else {
                    sendDefaultPermissionError(sender);
                    return true;
                }
            }
        });
    }

    void cmd_setJoinLocation() {
        // Stores the sender's selected block as the join location; unlike the spawns, it is not
        // checked against the game world.
        getCommand("setjoinlocation").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer) {
                    if (!FailedPermissions("ctr.config.joinlocation", sender, true)) {
                        String name = ((Player) sender).getName();
                        if (args.length > 0) {
                            return false;
                        }
                        if (gameWorld == null) {
                            sender.sendMessage(ChatColor.DARK_RED + "Game world not set!");
                            return true;

                        } else if (!selectedBlocks.containsKey(name)) {
                            sender.sendMessage(ChatColor.DARK_RED + "Nothing selected!");
                            return true;
                        } else {
                            //get selected block
                            Location l = selectedBlocks.get(name);
                            joinLocation = l; //set it
                            sender.sendMessage(ChatColor.DARK_BLUE + "Join location set!");
                            return true;
                        }
                    } else {
                        sendDefaultPermissionError(sender);
                        return true;
                    }
                } else {
                    sender.sendMessage("Sorry only player's can use this command");
                    return true;
                }
            }
        });
    }

    /**
     * Starts the vote countdown on a java.util.Timer thread that fires every 1000 ms and hands
     * each run to the server's main thread, where the votes are counted.
     * voteTimerTicks holds seconds left. With 300 seconds, minute notices come at 240, 180, 120
     * and 60, then every 10 seconds from 50 down to 10. Voting ends on the tick after 1 is
     * reached.
     */
    void setContinuousTimer() {
        voteTimerTicks = voteSeconds;
        votes.clear();
        if (continuousTimer != null) {
            continuousTimer.cancel();
        }
        continuousTimer = new Timer();
        continuousTimer.scheduleAtFixedRate(new TimerTask() {

            public void run() {
                // Keeps the TimerTask so the posted Runnable, where this means the Runnable, can
                // cancel the countdown.
                final TimerTask countdown = this;
                getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() { public void run() {
                // A run still queued when the vote already ended does nothing.
                if (!voteInProgress) return;
                if (voteTimerTicks > 1) {
                    voteTimerTicks--;

                    if (voteTimerTicks % 60 == 0) {
                        if (voteTimerTicks == 60) {
                            getServer().broadcastMessage(ChatColor.DARK_GREEN + "There is " + "1 minute left to vote!");
                        } else {
                            getServer().broadcastMessage(ChatColor.DARK_GREEN + "There are " + (voteTimerTicks / 60) + " minutes left to vote!");
                        }
                    }
                    if (voteTimerTicks < 60) {
                        if (voteTimerTicks % 10 == 0) {
                            getServer().broadcastMessage(ChatColor.DARK_GREEN + "There are " + voteTimerTicks + " seconds left to vote!");
                        }
                    }
                } else {
                    // Cleared before finishVoting runs, so a StartGame it triggers finds no vote
                    // marked open.
                    voteInProgress = false;
                    finishVoting();
                    countdown.cancel();
                }
                }});
            }
        }, 0, 1000);
    }

    /**
     * Ends the vote early when yes votes reach minimumVotesYes and the yes share of online players
     * reaches maximumVotesYes; a maximumVotesYes of 0 turns early ending off. Example with 10
     * online, 0.8 and 6: eight yes votes end it, seven do not.
     */
    void CheckVoting() {
        int numAccept = 0;
        Iterator<Boolean> itr = votes.values().iterator();
        while (itr.hasNext()) {
            if (itr.next()) {
                numAccept++;
            }
        }
        double acceptAm = (double) numAccept / getServer().getOnlinePlayers().length;
        if (acceptAm >= maximumVotesYes & maximumVotesYes != 0 && numAccept >= minimumVotesYes) {
            continuousTimer.cancel();
            voteInProgress = false;
            finishVoting();
        }
    }

    /**
     * Announces the tally and starts a game when yes votes reach minimumVotesYes, however many
     * voted no; it calls StartGame directly without running ValidateStart again.
     */
    void finishVoting() {
        this.getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voting over!");
        int yes = 0, no = 0;
        Iterator<Boolean> itr = votes.values().iterator();
        while (itr.hasNext()) {
            Boolean yesBool = itr.next();
            if (yesBool) {
                yes++;
            } else {
                no++;
            }
        }
        // votes can hold names of players no longer online, so the count of non-voters is clamped
        // at 0.
        int noVote = getServer().getOnlinePlayers().length - yes - no;
        if (noVote < 0) {
            noVote = 0;
        }
        this.getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voted For: " + yes);
        this.getServer().broadcastMessage(ChatColor.DARK_GREEN + "Voted Against: " + no);
        this.getServer().broadcastMessage(ChatColor.DARK_GREEN + "Didn't Vote: " + noVote);
        if (yes >= minimumVotesYes) {
            StartGame();
        }
    }

    void cmd_clearJoinLocation() {
        // Clearing it stops the join teleport in TeamJoinEvent.
        getCommand("clearjoinlocation").setExecutor(new CommandExecutor() {

            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.config.joinlocation", sender, true)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }//check if player has permission!
                if (args.length > 0) {
                    return false;
                }
                joinLocation = null;
                sender.sendMessage(ChatColor.DARK_BLUE + "Join location cleared!");
                return true;
            }
        });
    }

    void cmd_whoHasRecord() {
        // Lists players in the game world who carry a record: of the team named, else of the
        // sender's own team, else both.
        getCommand("whohasrecord").setExecutor(new CommandExecutor() {

            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                Boolean isPlayer = sender instanceof Player;
                if (isPlayer && FailedPermissions("ctr.info.who", sender, false)) {
                    sendDefaultPermissionError(sender);
                    return true;
                }//check if player has permission!
                if (args.length > 1) {
                    return false;
                }

                Boolean gold = null;
                if (args.length == 1) {
                    if (args[0].equalsIgnoreCase("green")) {
                        gold = false;
                    } else if (args[0].equalsIgnoreCase("gold")) {
                        gold = true;
                    } else {
                        sender.sendMessage(ChatColor.DARK_RED + "Expecting gold or green for team!");
                        return true;
                    }
                } else if (isPlayer) {
                    // A player on no team, like the console with no argument, leaves gold null and
                    // gets both lists.
                    Player plyr = (Player) sender;
                    if (goldTeam.containsKey(plyr.getName())) {
                        gold = true;
                    } else if (greenTeam.containsKey(plyr.getName())) {
                        gold = false;
                    }
                }
                Boolean foundGd = false, foundGn = false;
                if (gold == null) {
                    //output both
                    Iterator<Player> itr = gameWorld.getPlayers().iterator();
                    while (itr.hasNext()) {
                        Player ply = itr.next();
                        PlayerInventory pInv = ply.getInventory();
                        if (pInv.contains(Material.GOLD_RECORD)) {
                            sender.sendMessage(ChatColor.BLUE + ply.getName() + " has a" + ChatColor.GOLD + " gold " + ChatColor.BLUE + "record");
                            foundGd = true;
                        }
                        if (pInv.contains(Material.GREEN_RECORD)) {
                            sender.sendMessage(ChatColor.BLUE + ply.getName() + " has a" + ChatColor.GREEN + " green " + ChatColor.BLUE + "record");
                            foundGn = true;
                        }
                    }
                    if (!foundGn) {
                        sender.sendMessage(ChatColor.BLUE + "No one has been found with a" + ChatColor.GREEN + " green " + ChatColor.BLUE + "record");
                    }
                    if (!foundGd) {
                        sender.sendMessage(ChatColor.BLUE + "No one has been found with a" + ChatColor.GOLD + " gold " + ChatColor.BLUE + "record");
                    }
                    return true;
                } else if (gold) {
                    Iterator<Player> itr = gameWorld.getPlayers().iterator();
                    while (itr.hasNext()) {
                        Player ply = itr.next();
                        PlayerInventory pInv = ply.getInventory();
                        if (pInv.contains(Material.GOLD_RECORD)) {
                            sender.sendMessage(ChatColor.BLUE + ply.getName() + " has a" + ChatColor.GOLD + " gold " + ChatColor.BLUE + "record");
                            foundGd = true;
                        }
                    }
                    if (!foundGd) {
                        sender.sendMessage(ChatColor.BLUE + "No one has been found with a" + ChatColor.GOLD + " gold " + ChatColor.BLUE + "record");
                    }
                    return true;
                } else {
                    Iterator<Player> itr = gameWorld.getPlayers().iterator();
                    while (itr.hasNext()) {
                        Player ply = itr.next();
                        PlayerInventory pInv = ply.getInventory();
                        if (pInv.contains(Material.GREEN_RECORD)) {
                            sender.sendMessage(ChatColor.BLUE + ply.getName() + " has a" + ChatColor.GREEN + " green " + ChatColor.BLUE + "record");
                            foundGn = true;
                        }
                    }
                    if (!foundGn) {
                        sender.sendMessage(ChatColor.BLUE + "No one has been found with a" + ChatColor.GREEN + " green " + ChatColor.BLUE + "record");
                    }
                    return true;
                }
            }
        });
    }

    void cmd_ctrHelp() {
        // Shows five commands per page with their plugin.yml descriptions; page numbers start at 1
        // here. Example: page 2 shows list entries 5 to 9.
        getCommand("ctrhelp").setExecutor(new CommandExecutor() {

            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                if (sender instanceof Player) {
                    if (FailedPermissions("ctr.help", sender, false)) {
                        sendDefaultPermissionError(sender);
                        return true;
                    }//check if player has permission!
                }
                if (args.length > 1) {
                    return false;
                }
                int pageNo = 1;

                if (args.length == 1) {
                    pageNo = -1;
                    try {
                        pageNo = Integer.parseInt(args[0]);
                    } catch (Exception e) {
                    }
                    if (pageNo <= 0) {
                        sender.sendMessage("pageNo should be an integer, greater than 0!");
                        return true;
                    }
                }

                pageNo--;
                int start = (pageNo * 5);
                int end = pageNo * 5 + 5;
                // With 37 commands, page 8 shows entries 35 and 36, and page 9 is refused by the
                // start check below.
                if (end > commands.size()) {
                    end = commands.size();
                }
                if (start >= commands.size()) {
                    sender.sendMessage(ChatColor.DARK_RED + "Page not found!");
                    return true;
                }
                sender.sendMessage(ChatColor.GRAY + "Commands - Page " + (pageNo + 1) + " :");

                for (int i = start; i < end; i++) {
                    PluginCommand c = plugin.getCommand(commands.get(i));
                    if (c != null) {
                        sender.sendMessage(ChatColor.GREEN + c.getName() + " - " + ChatColor.WHITE + c.getDescription());
                    }
                }
                return true;
            }
        });
    }

    /**
     * True when rightClickLoc is the chest block or one of its four side neighbours at the same
     * height in the same world. Example: for a chest at (10, 64, 10), (11, 64, 10) matches, while
     * (11, 64, 11) does not, since 1 + 1 exceeds 1.
     */
    public boolean isOpeningChest(Location chestLoc, Location rightClickLoc) {
        // true if it is the chest being opened, O/W false:
        if (!rightClickLoc.getWorld().equals(chestLoc.getWorld())) {
            return false;
        }
        if (rightClickLoc.getBlockY() != chestLoc.getBlockY()) {
            return false;
        }
        int diffX = Math.abs(rightClickLoc.getBlockX() - chestLoc.getBlockX());
        int diffZ = Math.abs(rightClickLoc.getBlockZ() - chestLoc.getBlockZ());
        if (diffX + diffZ > 1) {
            return false;
        }
        return true;// player is looking at chest
    }

    /**
     * Moves a player to green from gold if needed, announces the change, sets the green display
     * name and runs TeamJoinEvent; a player already on green only gets a message and nothing else
     * changes.
     */
    public void AddToGreen(Player plyr, Boolean isPlayer, CommandSender sender) {
        String playerName = plyr.getName();
        if (goldTeam.containsKey(playerName)) {
            goldTeam.remove(playerName);
            // The sender is cast to Player only when isPlayer is true, so the console path never
            // casts it.
            if (!isPlayer) {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GOLD + "Gold team");
            } else if (((Player) sender).getName() == plyr.getName()) {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " deserted the " + ChatColor.GOLD + "Gold team");
            } else {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GOLD + "Gold team");
            }
        }
        if (!greenTeam.containsKey(playerName)) {
            greenTeam.put(playerName, plyr);
            getServer().broadcastMessage(ChatColor.GRAY + playerName + " joined the " + ChatColor.GREEN + "Green team");
            plyr.setDisplayName(ChatColor.GREEN + "[Green] " + playerName + ChatColor.WHITE);
            TeamJoinEvent(plyr);
        } else {
            plyr.sendMessage(ChatColor.DARK_RED + "Player already in " + ChatColor.GREEN + "Green team" + ChatColor.DARK_RED + "!");
        }
    }

    /**
     * Mirror of AddToGreen for the gold team.
     */
    public void AddToGold(Player plyr, Boolean isPlayer, CommandSender sender) {
        String playerName = plyr.getName();
        if (greenTeam.containsKey(playerName)) {
            greenTeam.remove(playerName);
            if (!isPlayer) {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GREEN + "Green team");
            } else if (((Player) sender).getName() == plyr.getName()) {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " deserted the " + ChatColor.GREEN + "Green team");
            } else {
                getServer().broadcastMessage(ChatColor.GRAY + playerName + " was forced to leave the " + ChatColor.GREEN + "Green team");
            }
        }
        if (!goldTeam.containsKey(playerName)) {
            goldTeam.put(playerName, plyr);
            getServer().broadcastMessage(ChatColor.GRAY + playerName + " joined the " + ChatColor.GOLD + "Gold team");
            plyr.setDisplayName(ChatColor.GOLD + "[Gold] " + playerName + ChatColor.WHITE);
            TeamJoinEvent(plyr);
        } else {
            plyr.sendMessage(ChatColor.DARK_RED + "Player already in " + ChatColor.GOLD + "Gold team" + ChatColor.DARK_RED + "!");
        }
    }

    /**
     * Runs after a player joins through AddToGreen or AddToGold: teleports them to the join
     * location if one is set, and during a vote records them as a yes, which may end the vote.
     */
    void TeamJoinEvent(Player plyr) {
        if (joinLocation != null) {
            plyr.teleport(playerListener.GetRespawnBlock(joinLocation));
        }
        if (voteInProgress) {
            votes.put(plyr.getName(), true);
            CheckVoting();
        }
    }

    /**
     * Prints each requested team's slice from its offset for its count, then how many names
     * follow. A start at or past the end prints the empty-team line when the start is 0 and the
     * empty-page line otherwise; counts come from CalculateTeamNo, which asks for no more names
     * than remain.
     */
    void OutputTeamList(CommandSender sender, Object[] gnPlayers, Boolean green, int gnStartIndex, int gnLength, Object[] gdPlayers, Boolean gold, int gdStartIndex, int gdLength) {
        if (green) {
            sender.sendMessage(ChatColor.GREEN + "Green Team:");
            if (gnPlayers.length - gnStartIndex <= 0) {
                if (gnStartIndex == 0) {
                    sender.sendMessage(ChatColor.GRAY + "No players in this team");
                } else {
                    sender.sendMessage(ChatColor.GRAY + "No players on this page");
                }
            }
            for (int i = 0; i < gnLength; i++) {
                Player p = (Player) gnPlayers[gnStartIndex + i];
                sender.sendMessage(ChatColor.GRAY + p.getName());
            }
            // Example: 10 names, start 6 and count 4 show names 7 to 10 and print no
            // remaining-players line.
            if (gnLength + gnStartIndex < gnPlayers.length) {
                sender.sendMessage(ChatColor.GRAY + "" + (gnPlayers.length - gnLength - gnStartIndex) + " more players");
            }
        }
        if (gold) {
            sender.sendMessage(ChatColor.GOLD + "Gold Team:");
            if (gdPlayers.length - gdStartIndex <= 0) {
                if (gdStartIndex == 0) {
                    sender.sendMessage(ChatColor.GRAY + "No players in this team");
                } else {
                    sender.sendMessage(ChatColor.GRAY + "No players on this page");
                }
            }
            for (int i = 0; i < gdLength; i++) {
                Player p = (Player) gdPlayers[gdStartIndex + i];
                sender.sendMessage(ChatColor.GRAY + p.getName());
            }
            if (gdLength + gdStartIndex < gdPlayers.length) {
                sender.sendMessage(ChatColor.GRAY + "" + (gdPlayers.length - gdLength - gdStartIndex) + " more players");
            }
        }
    }

    /**
     * Returns the first chest in a 5 × 5 box of columns around l, from l's height up three more,
     * skipping heights of 63 and below, or null; the scan order is y, then x, then z.
     */
    Location FindChest(Location l, Boolean gold) {
        for (int y = 0; y < 4; y++) {
            for (int x = -2; x < 3; x++) {
                for (int z = -2; z < 3; z++) {
                    Location blkLoc = l.clone();
                    blkLoc.setY(l.getY() + y);
                    blkLoc.setX(l.getX() + x);
                    blkLoc.setZ(l.getZ() + z);
                    Block blk = blkLoc.getBlock();
                    if (blk.getType() == Material.CHEST && l.getBlockY() + y > 63) {
                        return blkLoc;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Joins the items from startIndex on with delim between them. Example: ["a", "b", "c"] with "
     * " and 1 gives "b c"; an empty array gives an empty string.
     */
    public static String JoinString(String[] array, String delim, int startIndex) {
        StringBuilder output = new StringBuilder("");
        if (array.length > 0) {
            output.append(array[startIndex]);
        } else {
            return output.toString();
        }
        for (int i = startIndex + 1; i < array.length; i++) {
            output.append(delim);
            output.append(array[i]);
        }
        return output.toString();
    }

    /**
     * Cancels whichever timers exist; a cancelled Timer stays in its field, and cancelling it
     * again has no effect.
     */
    public void stopTimers() {
        if (buildTimer != null) {
            buildTimer.cancel();
        }
        if (captureTimer != null) {
            captureTimer.cancel();
        }
        if (continuousTimer != null) {
            continuousTimer.cancel();
        }
    }

    /**
     * Packs the name, world, chunk distance and centre into an Object array for BackupThread; a
     * player's own position is the centre, the console's is the world origin.
     */
    void SaveBackup(String name, World w, int chunkDistance, CommandSender sender) {
        Location offset = new Location(w, 0, 0, 0);
        if (sender instanceof Player) {
            offset = ((Player) sender).getLocation();
        }
        BackupThread bt = new BackupThread(new Object[]{name, w, chunkDistance, offset}, false, this, sender);
        // run is called directly, so the backup happens on the calling thread before the command
        // returns.
        bt.run();
    }

    /**
     * sender can be null here, as when EndGameAction restores a backup.
     */
    void RestoreBackup(File f, World w, CommandSender sender) {
        BackupThread bt = new BackupThread(new Object[]{f, w}, true, this, sender);
        bt.run();
    }

    /**
     * Registers every file in WorldBackups under the name in its header; files whose header cannot
     * be read map to an empty name, so each such file replaces the one before it.
     */
    void LoadBackups() {
        if (!getDataFolder().exists() || !worldBackups.exists()) {
            return;
        }
        File[] files = worldBackups.listFiles();
        for (int i = 0; i < files.length; i++) {
            String name = getBackupName(files[i]);
            Backups.put(name, files[i]);
            System.out.println("CTR> Loaded world backup - " + name);
        }
    }

    /**
     * Reads the gzip stream's header: a length byte, then either a marker byte of 1 followed by
     * the name, or, in the older layout, the name straight away with its first byte already read.
     * End of stream gives -1 as length and the allocation throws; a zero length in the older
     * layout fails on nameByte[0]; both return an empty name.
     */
    String getBackupName(File f) {
        try (FileInputStream fis = new FileInputStream(f);
                GZIPInputStream input = new GZIPInputStream(fis)) {
            int stringLength = input.read();
            byte[] nameByte = new byte[stringLength];
            int vs = input.read();
            if (vs == 1) {
                System.out.println("Version: " + vs);
                input.read(nameByte);
            } else {
                nameByte[0] = (byte) vs;
                input.read(nameByte, 1, stringLength - 1);
                System.out.println("Old backup version found!");
            }
            return GetString(nameByte);
        } catch (IOException | NegativeArraySizeException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The name bytes are decoded as UTF-8, the charset SaveBackup writes them in.
     */
    String GetString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Each .inv file must split on semicolons into 41 parts: the player name, 36 inventory slots
     * and 4 armour slots, the layout SaveInventory writes. The name becomes the key and the other
     * 40 parts are joined back as the value.
     */
    void LoadInventories() {
        if (!getDataFolder().exists() || !playerInvents.exists()) {
            return;
        }
        File[] files = playerInvents.listFiles();
        for (int i = 0; i < files.length; i++) {
            String fileString = GetStringFromFile(files[i]);
            String[] parts = fileString.split(";");
            if (parts.length != 41) {
                System.out.println("CTR> Inventory file not in correct format! (" + files[i].getName() + ")");
                continue;
            }
            System.out.println("CTR> Loaded inventory: " + parts[0]);
            Inventories.put(parts[0], JoinString(parts, ";", 1));
        }
    }

    /**
     * Parses world.dat: the world name, then three coordinates each for green spawn, gold spawn,
     * green chest, gold chest, the two wall corners, the jukebox and the join location, 25 parts
     * in all. Shorter files fill what they can, a null triple gives a null location, and a world
     * not yet loaded is created.
     */
    void LoadGameWorldData() {
        String s = GetStringFromFile(gameWorldData);
        String[] parts = s.split(",");
        World w = null;
        Location gn = null, gd = null, gnChest = null, gdChest = null;
        if (parts.length > 0) {
            String worldName = parts[0];
            w = getServer().getWorld(worldName);
            if (w == null && parts[0] != null) {
                System.out.println("CTR> Loading world...");
                try {
                    WorldCreator creator = WorldCreator.name(worldName);
                    w = creator.environment(World.Environment.NORMAL).createWorld();
                } catch (Exception ex) {
                    System.out.println("Couldn't load world: " + ex.getMessage());
                }
            }
            if (parts.length >= 4) {
                gn = LocFromString(parts, 1, w);
                if (parts.length >= 7) {
                    gd = LocFromString(parts, 4, w);
                    if (parts.length >= 10) {
                        gnChest = LocFromString(parts, 7, w);
                        if (parts.length >= 13) {
                            gdChest = LocFromString(parts, 10, w);
                            if (parts.length >= 19) {
                                WallL1 = LocFromString(parts, 13, w);
                                WallL2 = LocFromString(parts, 16, w);
                                // walls becomes true only when both corners parsed.
                                walls = WallL1 != null && WallL2 != null;
                                if (WallL1 == null) {
                                    System.out.println("W1Null");
                                }
                                if (WallL2 == null) {
                                    System.out.println("W1Null");
                                }
                                if (parts.length >= 22) {
                                    jukeboxLocation = LocFromString(parts, 19, w);
                                    if (parts.length >= 25) {
                                        joinLocation = LocFromString(parts, 22, w);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            System.out.println("CTR> Game world loaded!");
        }
        // Spawns, chests and the world are assigned at the end even when absent from the file, so
        // anything not read comes out null.
        greenSpawn = gn;
        yellowSpawn = gd;
        greenChestLoc = gnChest;
        goldChestLoc = gdChest;
        gameWorld = w;
    }

		/**
		 * Writes block coordinates only, so fractions and facing are lost; null becomes three null
		 * fields so every entry keeps three parts for LoadGameWorldData.
		 */
		String StringFromLoc(Location l){
			if(l==null)return "null,null,null";
			String x = String.valueOf(l.getBlockX());
			String y = String.valueOf(l.getBlockY());
			String z = String.valueOf(l.getBlockZ());
			return x+","+y+","+z;
		}
		
		//Gets a location from a string
		Location LocFromString(String[] data, int offset, World w){
			// Any non-integer field, including the text null, makes the whole location null.
			String x = data[offset+0];
			String y = data[offset+1];
			String z = data[offset+2];
			
			int X,Y,Z;
			try{
				X = Integer.parseInt(x);
				Y = Integer.parseInt(y);
				Z = Integer.parseInt(z);
			}
			catch(Exception ex){
				return null;
			}
			
			return new Location(w, X,Y,Z);
		}
		
		//Does its best to save all the gameworld location data to disk
		void SaveGameWorldData(){
			// Field order must match LoadGameWorldData's offsets; gameWorld must be set, as its
			// name is written first.
			StringBuilder output = new StringBuilder();
			output.append(gameWorld.getName());
			output.append(",");
			output.append(StringFromLoc(greenSpawn));
			output.append(",");
			output.append(StringFromLoc(yellowSpawn));
			output.append(",");
			output.append(StringFromLoc(greenChestLoc));
			output.append(",");
			output.append(StringFromLoc(goldChestLoc));
			output.append(",");
			output.append(StringFromLoc(WallL1));
			output.append(",");
			output.append(StringFromLoc(WallL2));
			output.append(",");
			output.append(StringFromLoc(jukeboxLocation));
			output.append(",");
			output.append(StringFromLoc(joinLocation));
			
			SaveStringToFile(gameWorldData, output.toString());
			
			System.out.println("CTR> Game world data saved!");
		}
		
		//Gets all the text out of a file
		String GetStringFromFile(File f){
			// Reads one char per byte of file length using the platform default charset, logging
			// each read that returns -1; read errors are printed and whatever was read so far is
			// returned.
			StringBuilder output = new StringBuilder("");

			try {
				int i;
				FileReader sr = new FileReader(f);
				for(i = 0; i < f.length(); i++){
					int readVal = sr.read();
					if(readVal != -1){
						output.append((char)readVal);
					}
					else{
						System.out.println("CTR> I/O error while reading file " + f.getName());
					}
				}
				sr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return output.toString();
		}
//Puts text into a file
		void SaveStringToFile(File f, String s){
			try {
				// false means the file is overwritten, not appended to.
				FileWriter sw = new FileWriter(f, false);
				sw.write(s);
				sw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		//Removes and drops a given player's records
		//Then loads their inventory from memory
		//If remove is true the stored inventory and its file are deleted
		void LoadInventory(Player p, Boolean remove){

			// Records leave the inventory before it is replaced and are dropped where the player
			// stands, so they stay in the world the player is leaving.
			if(p.getInventory().contains(Material.GOLD_RECORD)){
				p.getInventory().remove(Material.GOLD_RECORD);
				p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(Material.GOLD_RECORD));
			}
			if(p.getInventory().contains(Material.GREEN_RECORD)){
				p.getInventory().remove(Material.GREEN_RECORD);
				p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(Material.GREEN_RECORD));
			}

			if(Inventories.containsKey(p.getName())){
				ItemStack[] items = InventFromString(Inventories.get(p.getName()));
			
				// The 40 saved slots split into 36 inventory slots and 4 armour slots.
				p.getInventory().setContents(GetSubArray(items, 0, 36));
				p.getInventory().setArmorContents(GetSubArray(items, 36, 4));
				
				// With remove false the saved copy stays, so it can be loaded again later.
				if(remove == true){
					Inventories.remove(p.getName());
					File fileRemove = new File(playerInvents, p.getName() + ".inv");
					fileRemove.delete();
				}
			}
		}
		//Stores a player's inventory for future loading
		void SaveInventory(Player p){

			// The first save wins: with no file yet it writes the name, a semicolon and the
			// inventory text, and stores the text under the name. If the file exists nothing is
			// overwritten; a missing map entry becomes an empty string, which LoadInventory turns
			// into 40 empty slots, and a stack trace is logged.
			File saveFile = new File(playerInvents, p.getName() + ".inv");

			if(!saveFile.exists()){
				String inventString = InventToString(p.getInventory());
				String saveString = p.getName() + ";" + inventString;
				SaveStringToFile(saveFile, saveString);
				if(Inventories.containsKey(p.getName())){
					Inventories.remove(p.getName());
				}
				Inventories.put(p.getName(), inventString);
			}
			else{
				if(!Inventories.containsKey(p.getName())){
					Inventories.put(p.getName(), "");
				}
				System.out.println("CTR> Attempted to overwrite inventory!");
				new Exception().printStackTrace();
			}
		}
		
		public HashMap<String, String> getInventories() {
			return Inventories;
		}
		
		/**
		 * Copies length references starting at start; original must hold at least start + length
		 * entries.
		 */
		ItemStack[] GetSubArray(ItemStack[] original, int start, int length){
			ItemStack[] output = new ItemStack[length];
			for(int i = 0; i < length; i++){
				output[i] = original[i+start];
			}
			return output;
		}
		//Turns a player's inventory into a string
		String InventToString(PlayerInventory inv){
			// Writes each slot as typeId,data,durability,amount or null; each inventory slot is
			// followed by a semicolon and armour slots are separated by one, so 36 slots and 4
			// armour pieces give 40 fields. Example: 32 of type 265 with data 0 and durability 0
			// is written 265,0,0,32.
			StringBuilder output = new StringBuilder("");
			ItemStack[] items = inv.getContents();
			ItemStack[] armor = inv.getArmorContents();
			for(int i = 0; i < items.length; i++){
				if(items[i] != null){
					output.append(items[i].getTypeId());
					output.append(",");
					if(items[i].getData()!= null){
						output.append(items[i].getData().getData());
					}
					else{
						output.append("null");
					}
					output.append(",");
					output.append(items[i].getDurability());
					output.append(",");
					output.append(items[i].getAmount());
				}
				else{
					output.append("null");
				}
				output.append(";");
				
			}
			for(int i = 0; i < armor.length; i++){
				if(armor[i] != null){
					output.append(armor[i].getTypeId());
					output.append(",");
					if(armor[i].getData() != null){
						output.append(armor[i].getData().getData());
					}
					else{
						output.append("null");
					}
					output.append(",");
					output.append(armor[i].getDurability());
					output.append(",");
					output.append(armor[i].getAmount());
				}
				else{
					output.append("null");
				}
				if(i!=armor.length-1)
					output.append(";");
			}
			
			return output.toString();
		}
		//Returns the string into an inventory
		ItemStack[] InventFromString(String s){	
			// The result always has 40 slots; text with no semicolon leaves all 40 empty.
			ItemStack[] items = new ItemStack[40];
			if(s.contains(";")){
				String[] StringItems = s.split(";");
				for(int i = 0; i < StringItems.length; i++){
					items[i] = ItemFromString(StringItems[i]);
				}
			}
			else{
				return items;
			}
			return items;
		}
		//Returns an ItemStack from a comma separated string
		ItemStack ItemFromString(String s){
			// The text null gives an empty slot; otherwise the parts are id, data, durability and
			// amount. A data field that does not parse leaves the item with no data, while a bad
			// id, durability or amount throws to the caller.
			ItemStack item = null;
			if(s.equals("null")){
				item = null;
			}
			else{
				String[] parts = s.split(",");
				int itemId = Integer.parseInt(parts[0]);
				short durability = Short.parseShort(parts[2]);
				int amount = Integer.parseInt(parts[3]);
				item = new ItemStack(itemId, amount);
				item.setDurability(durability);
				try{
					item.setData(new MaterialData(itemId, Byte.parseByte(parts[1])));
				}
				catch(Exception ex){
					item.setData(null);
				}
			}
			return item;
		}
		//Checks if the given team's spawn area has a chest holding its record
		Boolean SpawnContainsRecord(Boolean gold){
			// Looks for a chest holding the team's record at heights 64 to 127, first in the
			// team's wall rectangle when wall protection is on, then in the square of side
			// 2·spawnBuildDistance+1 around the spawn. Example: radius 20 scans 41 × 41 columns 64
			// blocks tall, 107 584 blocks.
			if(this.useWallProtection){
				int X, Z, width, depth;
				if(gold){
					X = goldRectangleX;
					Z = goldRectangleZ;
					// One is added to width and depth, so a rectangle 19 wide and 18 deep scans 20
					// × 19 columns from its corner.
					width = goldRectangleWidth+1;
					depth = goldRectangleDepth+1;
				}
				else{
					X = greenRectangleX;
					Z = greenRectangleZ;
					width = greenRectangleWidth+1;
					depth = greenRectangleDepth+1;
				}
				
				for(int y = 64; y < 128; y++){
					for(int xOffset = 0; xOffset < width; xOffset++){
						for(int zOffset = 0; zOffset < depth; zOffset++){
							int x = X + xOffset;
							int z = Z + zOffset;
							Location l = new Location(gameWorld, x, y, z);
							Block blk = gameWorld.getBlockAt(l);

							if(blk.getType() == Material.CHEST){

								Chest chst = (Chest)blk.getState();
								if(gold){
									if(chst.getInventory().contains(Material.GOLD_RECORD)){
										return true;
									}
								}
								else{
									if(chst.getInventory().contains(Material.GREEN_RECORD)){
										return true;
									}
								}
							}
						}
					}
				}
			}	

			for(int y = 64; y < 128; y++){
				for(int x = -spawnBuildDistance; x <= spawnBuildDistance; x++){
					for(int z = -spawnBuildDistance; z <= spawnBuildDistance; z++){
						Location spawn = greenSpawn;
						if(gold)spawn = yellowSpawn;
						Location l = spawn.clone();
						l.setY(y);
						l.setX(l.getBlockX()+x);
						l.setZ(l.getBlockZ() +z);

						Block blk = gameWorld.getBlockAt(l);

						if(blk.getType() == Material.CHEST){

							Chest chst = (Chest)blk.getState();
							if(gold){
								if(chst.getInventory().contains(Material.GOLD_RECORD)){
									return true;
								}
							}
							else{
								if(chst.getInventory().contains(Material.GREEN_RECORD)){
									return true;
								}
							}
						}
					}
				}
			}
			return false;
		}
		
		
		void CalculateWallRectangle(boolean gold, Location l){
			// Finds which half of the walled area holds spawn l and stores that half's interior as
			// the team's rectangle, splitting across the longer axis. Example: x 0 to 20 and z 0
			// to 39 give halves x 1 to 19 by z 1 to 18 and z 21 to 38, around a centre wall at z
			// 19 and 20.
			int startX = WallL1.getBlockX();
			int xLen = Math.abs(WallL1.getBlockX()-WallL2.getBlockX())+1;
			
			int startZ = WallL1.getBlockZ();
			int zLen = Math.abs(WallL1.getBlockZ()-WallL2.getBlockZ())+1;

			if(WallL2.getBlockX() < startX) startX = WallL2.getBlockX();
			if(WallL2.getBlockZ() < startZ) startZ = WallL2.getBlockZ();

			Boolean set = false;
			int x = 0, z = 0, xRLen = 0, zRLen = 0;
			// Square areas count as z-longer, the same rule SetWalls uses, so the halves found
			// here line up with the centre wall it builds.
			Boolean zLarger = xLen <= zLen;
			
			//Used to remove one from each wall side if the series is odd
			int offset = 2;
			// offset is 2 for an even long side and 1 for an odd one, matching a two-block or
			// one-block centre wall. Example: a long side of 41 gives halves 41 / 2 - 1 = 19 deep,
			// at offsets 1 to 19 and 21 to 39 around the wall at 20.
			if(zLarger) offset -= zLen%2;
			else offset -= xLen%2;

			if(zLarger){
				if(!playerListener.OutsideRectangle(l, startX+1, startZ+1, xLen-2, zLen/2 - offset)){
					x = startX+1;
					z = startZ+1;
					xRLen = xLen-2;
					zRLen = zLen/2 - offset;
					set = true;
				}
				else if(!playerListener.OutsideRectangle(l, startX+1, (((startZ+zLen/2))+1), xLen-2, zLen/2-offset)){
					x = startX+1;
					z = startZ+zLen/2+1;
					xRLen = xLen-2;
					zRLen = zLen/2-offset;
					set = true;
				}
				else{
					// A spawn in neither half, such as one on a wall, goes to the side of the
					// midpoint it lies on unless the other team already holds that half; a spawn
					// exactly on the midpoint line sets nothing.
					if(l.getBlockZ() > startZ + zLen/2){
						if(gold){
							System.out.println("Gold Greater");
							if(!greenHasRectangle || greenRectangleZ != (startZ+zLen/2)+1){
								x = startX+1;
								z = startZ+zLen/2+1;
								xRLen = xLen-2;
								zRLen = zLen/2-offset;
								set = true;
							}
						}
						else{
							System.out.println("Green Greater");

							if(!goldHasRectangle || goldRectangleZ != (startZ+zLen/2)+1){
								x = startX+1;
								z = startZ+zLen/2+1;
								xRLen = xLen-2;
								zRLen = zLen/2-offset;
								set = true;
							}
						}
					}
					else if(l.getBlockZ() < startZ + zLen/2){
						if(gold){
							System.out.println("Gold Lesser");
							if(!greenHasRectangle || greenRectangleZ != startZ+1){

								x = startX+1;
								z = startZ+1;
								xRLen = xLen-2;
								zRLen = zLen/2-offset;
								set = true;
							}
						}
						else{
							System.out.println("Green Lesser");
							if(!goldHasRectangle || goldRectangleZ != startZ+1){
									x = startX+1;
									z = startZ+1;
									xRLen = xLen-2;
									zRLen = zLen/2-offset;
									set = true;
							}
						}
					}
				}
			}
			else{
				// Same steps with the axes swapped when x is the longer side.
				if(!playerListener.OutsideRectangle(l, startX+1, startZ+1, xLen/2-offset, zLen-2)){
					x = startX+1;
					z = startZ+1;
					zRLen = zLen-2;
					xRLen = xLen/2-offset;
					
					set = true;
				}
				else if(!playerListener.OutsideRectangle(l, (startX+xLen/2)+1, startZ+1, xLen/2-offset, zLen-2)){
					z = startZ+1;
					x = startX+xLen/2+1;
					zRLen = zLen-2;
					xRLen = xLen/2-offset;
					set = true;
				}
				else{
					if(l.getBlockX() > startX + xLen/2){
						if(gold){
							if(!greenHasRectangle || greenRectangleX != (startX+xLen/2)+1){
								z = startZ+1;
								x = startX+xLen/2+1;
								zRLen = zLen-2;
								xRLen = xLen/2-offset;
								set = true;
							}
						}
						else{
							if(!goldHasRectangle || goldRectangleX != (startX+xLen/2)+1){
								z = startZ+1;
								x = startX+xLen/2+1;
								zRLen = zLen-2;
								xRLen = xLen/2-offset;
								set = true;
							}
						}
					}
					else if(l.getBlockX() < startX + xLen/2){
						if(gold){
							if(!greenHasRectangle || greenRectangleX != startX+1){
								x = startX+1;
								z = startZ+1;
								xRLen = xLen/2-offset;
								zRLen = zLen-2;
								set = true;
							}
						}
						else{
							if(!goldHasRectangle || goldRectangleX != startX+1){
								x = startX+1;
								z = startZ+1;
								xRLen = xLen/2-offset;
								zRLen = zLen-2;
								set = true;
							}
						}
					}
				}
			}
			
			// When no half was chosen the team's previous rectangle stays as it was, and the
			// broadcast is the only report.
			if(set){
				if(gold){
					this.goldRectangleX = x;
					goldRectangleZ = z;
					goldRectangleWidth = xRLen;
					goldRectangleDepth = zRLen;
					goldHasRectangle = true;
				}
				else{
					this.greenRectangleX = x;
					greenRectangleZ = z;
					greenRectangleWidth = xRLen;
					greenRectangleDepth = zRLen;
					greenHasRectangle = true;
				}
			}
			else{
				this.getServer().broadcastMessage("Couldn't set walls");
			}
		}
		
		void ClearWall(){
			// Turns only the centre wall to glass at the start of the capture phase; outer walls
			// and interior are left as they are.
			SetWalls(WallL1, WallL2, Material.GLASS, true, true);
		}
		
		//Builds the outer walls and the dividing centre wall between two corners
		void SetWalls(Location b1, Location b2, Material m, Boolean setBlocks, Boolean centreOnly){
			// Nothing changes when setBlocks is false. Without centreOnly, each interior column
			// from 63 to 127 is reset first: stone at 63 with a cobblestone strip beside each end
			// wall of the longer axis, air above, keeping the two team chests; then the outer
			// walls go up in m.
			int startX = b1.getBlockX();
			int xLen = Math.abs(b1.getBlockX()-b2.getBlockX())+1;
			
			int startZ = b1.getBlockZ();
			int zLen = Math.abs(b1.getBlockZ()-b2.getBlockZ())+1;

			if(b2.getBlockX() < startX) startX = b2.getBlockX();
			if(b2.getBlockZ() < startZ) startZ = b2.getBlockZ();

			// len ends up as the shorter side, along which the centre wall runs.
			Boolean zLarger = false;
			int len = zLen;
			if(xLen <= zLen){
				zLarger = true;
				len = xLen;
			}

			if(setBlocks){
				if(!centreOnly){
					for(int y = 63; y < 128; y++){
						for(int xOffset = 1; xOffset < xLen-1; xOffset++){
							for(int zOffset = 1; zOffset < zLen-1; zOffset++){
								int x = startX + xOffset;
								int z = startZ + zOffset;
								Material mat = Material.AIR;
								if(y == 63){
									mat = Material.STONE;
									if(zLarger){
										
										if(zOffset == 1 || zOffset == zLen-2){
											mat = Material.COBBLESTONE;
										}
									}
									else{
										if(xOffset == 1 || xOffset == xLen-2){
											mat = Material.COBBLESTONE;
										}
									}
								}
								Block blk = gameWorld.getBlockAt(x, y, z);
								
								// Chests at the stored gold and green team chest positions survive
								// the reset; any other chest is replaced.
								if(blk.getType() == Material.CHEST){
									if(!playerListener.LocationSame(blk.getLocation(), goldChestLoc) && !playerListener.LocationSame(blk.getLocation(), greenChestLoc))blk.setType(mat);
								}
								else{
									blk.setType(mat);
								}
							}
						}
					}

					for(int y = 63; y < 128; y++){
						for(int xOffset = 0; xOffset < xLen; xOffset++){
							int x = startX + xOffset;
							int z = startZ;
							
							gameWorld.getBlockAt(x, y, z).setType(m);		
							z = startZ + zLen -1;
							gameWorld.getBlockAt(x, y, z).setType(m);	
						}
						for(int zOffset= 0; zOffset < zLen; zOffset++){
							int x = startX;
							int z = startZ + zOffset;
							
							gameWorld.getBlockAt(x, y, z).setType(m);		
							x = startX + xLen -1;
							gameWorld.getBlockAt(x, y, z).setType(m);	
						}

					}
				}

				// The centre wall is two blocks thick across an even long side and one across an
				// odd one. Example: a z length of 40 puts it at z offsets 20 and 19, a length of
				// 41 at 20 alone, each spanning the short side between the outer walls.
				int am = 2;
				if(zLarger) am-=zLen%2;
				else am-=xLen%2;
				
				for(int y = 63; y < 128; y++){
					for(int i = 1; i< len-1; i++){
						for(int offset = 0; offset < am; offset++){
							int x = startX;
							int z = startZ;
							if(zLarger){
								z +=zLen/2-offset;
								x +=i;
							}
							else{
								x +=xLen/2-offset;
								z +=i;
							}

							gameWorld.getBlockAt(x, y, z).setType(m);		
						}
					}
				}
			}

		}
		
		/**
		 * Counts per name; a first kill stores 1, and AddDeath does the same for deaths.
		 */
		public void AddKill(Player p){
			String pName = p.getName();
			if(kills.containsKey(pName)){
				int val = kills.get(pName);
				val++;
				kills.put(pName,val);
			}
			else{
				kills.put(pName,1);
			}
		}
		public void AddDeath(Player p){

			String pName = p.getName();
			if(deaths.containsKey(pName)){
				int val = deaths.get(pName);
				val++;
				deaths.put(pName,val);
			}
			else{
				deaths.put(pName,1);
			}
		}
		
		public int getKills(Player p){
			if(kills.containsKey(p.getName())){
				return kills.get(p.getName());
			}
			else{
				return 0;
			}
		}
		
		
		public int getDeaths(Player p){
			if(deaths.containsKey(p.getName())){
				return deaths.get(p.getName());
			}
			else{
				return 0;
			}
		}

		public boolean isDebugging(Player player) {
			if(debugees.containsKey(player)){
				return debugees.get(player);
			}
			else{
				return false;
			}
		}
		
		public void setDebugging(Player player, boolean value) {
			debugees.put(player, value);
		}
		
		public static PermissionHandler getPermissionHandler() {

			return permissionHandler;
		}
		

		public HashMap<String, Location> getNetherUsers() {
			return netherUsers;
		}
		public void setNetherUsers(HashMap<String, Location> netherUsers) {
			this.netherUsers = netherUsers;
		}
		public HashMap<String, Player> getGoldTeam() {
			return goldTeam;
		}
		public void setGoldTeam(HashMap<String, Player> goldTeam) {
			this.goldTeam = goldTeam;
		}
		/**
		 * Replaces the Player object stored under name and leaves other members alone; a name not
		 * yet on the team is simply added.
		 */
		public void resetGoldMember(String name, Player plyr){
			goldTeam.remove(name);
			goldTeam.put(name,plyr);
		}
		
		public HashMap<String, Player> getGreenTeam() {
			return greenTeam;
		}
		public void setGreenTeam(HashMap<String, Player> greenTeam) {
			this.greenTeam = greenTeam;
		}
		/**
		 * Same as resetGoldMember for the green team.
		 */
		public void resetGreenMember(String name, Player plyr){
			greenTeam.remove(name);
			greenTeam.put(name,plyr);
		}
		
		
		
		public HashMap<String, Location> getSelectedBlocks() {
			return selectedBlocks;
		}
		public void setSelectedBlocks(HashMap<String, Location> selectedBlocks) {
			this.selectedBlocks = selectedBlocks;
		}
		
		public HashMap<String, Location> getLeftSelectedBlocks() {
			return LeftSelectedBlocks;
		}
		public void setLeftSelectedBlocks(
				HashMap<String, Location> leftSelectedBlocks) {
			LeftSelectedBlocks = leftSelectedBlocks;
		}
		
		public Location getGreenSpawn() {
			return greenSpawn;
		}
		public void setGreenSpawn(Location greenSpawn) {
			this.greenSpawn = greenSpawn;
		}
		public Location getYellowSpawn() {
			return yellowSpawn;
		}
		public void setYellowSpawn(Location yellowSpawn) {
			this.yellowSpawn = yellowSpawn;
		}

	public Location getGoldChestLoc() {
		return goldChestLoc;
	}

	public void setGoldChestLoc(Location goldChestLoc) {
		this.goldChestLoc = goldChestLoc;
	}

	public Location getGreenChestLoc() {
		return greenChestLoc;
	}

	public void setGreenChestLoc(Location greenChestLoc) {
		this.greenChestLoc = greenChestLoc;
	}
	
	public Location getGoldRecordChestLoc() {
		return goldRecordChestLoc;
	}

	public Location getGreenRecordChestLoc() {
		return greenRecordChestLoc;
	}
	
	public World getGameWorld() {
		return gameWorld;
	}

	public void setGameWorld(World gameWorld) {
		this.gameWorld = gameWorld;
	}

	/**
	 * Returns the boxed flag; setGameStarted is its only writer in this class.
	 */
	public Boolean isGameStarted() {
		return GameStarted;
	}

	/**
	 * Each call with false runs EndGameAction, so every end path shown calls this exactly once to
	 * get the summary and finished actions.
	 */
	public void setGameStarted(Boolean gameStarted) {
		GameStarted = gameStarted;

		if(!gameStarted)
		{
			EndGameAction();
		}
	}

	public Boolean isDefendTheRecord() {
		return defendTheRecord;
	}
	
	public void setGameType(Boolean DTR) {
		this.defendTheRecord = DTR;
	}
	
	/**
	 * Sends each team member their own kill/death line, sorts each team by ratio, and broadcasts
	 * the top three per team. In continuous mode it then runs the finished actions in order, which
	 * can restore a backup or open a new vote, and finally points every member's compass at their
	 * world's spawn. Team maps are left unchanged.
	 */
	void EndGameAction()
	{
		ArrayList<KillDeathRatio> goldKD = new ArrayList<KillDeathRatio>();		
		ArrayList<KillDeathRatio> greenKD = new ArrayList<KillDeathRatio>();		
		Iterator<Player> gldPlyrs = goldTeam.values().iterator();
		Iterator<Player> grnPlyrs = greenTeam.values().iterator();
		while(gldPlyrs.hasNext())
		{
			Player p = gldPlyrs.next();

			KillDeathRatio kdr = new KillDeathRatio(getKills(p), getDeaths(p), p.getName());
			p.sendMessage(kdr.ToString(true));
			// find the insert position by kill/death ratio
			int len = goldKD.size();
			int index = 0;
			// Highest K/D first; an empty list skips the loop and the new ratio goes in at index 0.
			while(len > 0) {
				// Binary search for the insert point. Example: ratios 3.0, 2.0, 1.0 and a new 1.5:
				// the middle 2.0 is larger, so the search moves right to index 2; 1.0 is smaller,
				// so it stops there and inserts, giving 3.0, 2.0, 1.5, 1.0. An equal ratio goes in
				// at the matching position.
				if(goldKD.get(index + len / 2).getKd() == kdr.getKd()) {
					index = index + len / 2;
					len = 0;
				}
				else if(goldKD.get(index + len / 2).getKd() < kdr.getKd()) {
					len = len / 2;
				}
				else if(goldKD.get(index + len / 2).getKd() > kdr.getKd()) {
					index = index + len / 2 + 1;
					len = len - len / 2 - 1;
				}
			}
			goldKD.add(index, kdr);			
		}

		while(grnPlyrs.hasNext())
		{
			Player p = grnPlyrs.next();
			KillDeathRatio kdr = new KillDeathRatio(getKills(p), getDeaths(p), p.getName());
			p.sendMessage(kdr.ToString(false));
			// find the insert position by kill/death ratio
			int len = greenKD.size();
			int index = 0;
			// Same insertion for the green team.
			while(len > 0) {
				if(greenKD.get(index + len / 2).getKd() == kdr.getKd()) {
					index = index + len / 2;
					len = 0;
				}
				else if(greenKD.get(index + len / 2).getKd() < kdr.getKd()) {
					len = len / 2;
				}
				else if(greenKD.get(index + len / 2).getKd() > kdr.getKd()) {
					index = index + len / 2 + 1;
					len = len - len / 2 - 1;
				}
			}
			greenKD.add(index, kdr);
		}
		
		Iterator<KillDeathRatio> kdr = goldKD.iterator();
		getServer().broadcastMessage(ChatColor.GOLD +"Top Gold Players:");
		// A team with fewer than three members lists them all.
		for(int i = 0; i < 3 && kdr.hasNext(); ++i)
		{
			KillDeathRatio kd = kdr.next();
			getServer().broadcastMessage((i+1) + " - "+ kd.getPlayerName() + " " + kd.ToString(true));
		}
		kdr = greenKD.iterator();
		getServer().broadcastMessage(ChatColor.DARK_GREEN +"Top Green Players:");
		for(int i = 0; i < 3 && kdr.hasNext(); ++i)
		{
			KillDeathRatio kd = kdr.next();
			getServer().broadcastMessage((i+1) + " - "+ kd.getPlayerName() + " " + kd.ToString(false));
		}
		
		if(this.continuousMode)
		{
			Iterator<FinishedAction> itr = finishedOptions.iterator();
			while(itr.hasNext())
			{
				FinishedAction action = itr.next();
				switch(action.getOption())
				{
					case ReloadBackup:
						if(!Backups.containsKey(action.getParameter()))
						{
							System.out.println("Couldn't find backup");
							// A missing backup is passed over; later finished actions and the
							// compass reset below still run.
							break;
						}
						// sender is null here, since no command started this restore.
						RestoreBackup(Backups.get(action.getParameter()), gameWorld, null);
						break;
					case Vote:
						// A Vote action opens a new vote at once; its countdown can start the next
						// game through finishVoting.
						this.voteInProgress = true;
						this.setContinuousTimer();
						getServer().broadcastMessage(ChatColor.DARK_GREEN + "CTR Voting has started, use /ctraccept or /ctrreject!");
						break;
					default:
						break;
				}
			}
		}
		
		// reset compass target
		grnPlyrs = greenTeam.values().iterator();
		// Compasses are reset for every member still on a team, whichever compass mode was in use.
		while(grnPlyrs.hasNext()) {
			Player plyr = grnPlyrs.next();
			plyr.setCompassTarget(plyr.getWorld().getSpawnLocation());
		}
		gldPlyrs = goldTeam.values().iterator();
		while(gldPlyrs.hasNext()) {
			Player plyr = gldPlyrs.next();
			plyr.setCompassTarget(plyr.getWorld().getSpawnLocation());
		}
	}

	public int getSpawnBuildDistance() {
		return spawnBuildDistance;
	}

	public void setSpawnBuildDistance(int spawnBuildDistance) {
		this.spawnBuildDistance = spawnBuildDistance;
	}

	public int getSpawnBuildDistanceSquared() {
		return spawnBuildDistanceSquared;
	}

	public void setSpawnBuildDistanceSquared(int spawnBuildDistanceSquared) {
		this.spawnBuildDistanceSquared = spawnBuildDistanceSquared;
	}

	public Boolean isWalls() {
		return walls;
	}

	public void setWalls(Boolean walls) {
		this.walls = walls;
	}

	public Location getWallL1() {
		return WallL1;
	}

	public void setWallL1(Location wallL1) {
		WallL1 = wallL1;
	}

	public Location getWallL2() {
		return WallL2;
	}

	public void setWallL2(Location wallL2) {
		WallL2 = wallL2;
	}

	public Location getJukeboxLocation() {
		return jukeboxLocation;
	}

	public void setJukeboxLocation(Location jukeboxLocation) {
		this.jukeboxLocation = jukeboxLocation;
	}

	public Boolean isBuildStage() {
		return BuildStage;
	}

	public void setBuildStage(Boolean buildStage) {
		BuildStage = buildStage;
	}

	public Boolean isAutoSort() {
		return autoSort;
	}

	public void setAutoSort(Boolean autoSort) {
		this.autoSort = autoSort;
	}

	public Boolean isUseWallProtection() {
		return useWallProtection;
	}

	public void setUseWallProtection(Boolean useWallProtection) {
		this.useWallProtection = useWallProtection;
	}

	public Boolean isCreepersOn() {
		return creepersOn;
	}

	public void setCreepersOn(Boolean creepersOn) {
		this.creepersOn = creepersOn;
	}

	public boolean isGoldHasRectangle() {
		return goldHasRectangle;
	}

	public void setGoldHasRectangle(boolean goldHasRectangle) {
		this.goldHasRectangle = goldHasRectangle;
	}

	public int getGoldRectangleX() {
		return goldRectangleX;
	}

	public void setGoldRectangleX(int goldRectangleX) {
		this.goldRectangleX = goldRectangleX;
	}

	public int getGoldRectangleWidth() {
		return goldRectangleWidth;
	}

	public void setGoldRectangleWidth(int goldRectangleWidth) {
		this.goldRectangleWidth = goldRectangleWidth;
	}

	public int getGoldRectangleDepth() {
		return goldRectangleDepth;
	}

	public void setGoldRectangleDepth(int goldRectangleDepth) {
		this.goldRectangleDepth = goldRectangleDepth;
	}

	public boolean isGreenHasRectangle() {
		return greenHasRectangle;
	}

	public void setGreenHasRectangle(boolean greenHasRectangle) {
		this.greenHasRectangle = greenHasRectangle;
	}

	public int getGreenRectangleX() {
		return greenRectangleX;
	}

	public void setGreenRectangleX(int greenRectangleX) {
		this.greenRectangleX = greenRectangleX;
	}

	public int getGreenRectangleZ() {
		return greenRectangleZ;
	}

	public void setGreenRectangleZ(int greenRectangleZ) {
		this.greenRectangleZ = greenRectangleZ;
	}

	public int getGreenRectangleWidth() {
		return greenRectangleWidth;
	}

	public void setGreenRectangleWidth(int greenRectangleWidth) {
		this.greenRectangleWidth = greenRectangleWidth;
	}

	public int getGreenRectangleDepth() {
		return greenRectangleDepth;
	}

	public void setGreenRectangleDepth(int greenRectangleDepth) {
		this.greenRectangleDepth = greenRectangleDepth;
	}

	public boolean isFriendlyFire() {
		return friendlyFire;
	}

	public void setFriendlyFire(boolean friendlyFire) {
		this.friendlyFire = friendlyFire;
	}

	public HashMap<String, File> getBackups() {
		return Backups;
	}

	public void setBackups(HashMap<String, File> backups) {
		Backups = backups;
	}

	public Boolean isSingleJukebox() {
		return singleJukebox;
	}

	public void setSingleJukebox(Boolean singleJukebox) {
		this.singleJukebox = singleJukebox;
	}

	public long getLastRestore() {
		return lastRestore;
	}
	public void setLastRestore(long lastRestore) {
		this.lastRestore = lastRestore;
	}

	public int getGoldRectangleZ() {
		return goldRectangleZ;
	}

	public void setGoldRectangleZ(int goldRectangleZ) {
		this.goldRectangleZ = goldRectangleZ;
	}

	public boolean isPvpInBuildTime() {
		return pvpInBuildTime;
	}

	public void setPvpInBuildTime(boolean pvpInBuildTime) {
		this.pvpInBuildTime = pvpInBuildTime;
	}

	public ItemStack getGoldWool() {
		return goldWool;
	}

	public ItemStack getGreenWool() {
		return greenWool;
	}

	public boolean isWoolHelmet() {
		return woolHelmet;
	}

	public void setWoolHelmet(boolean woolHelmet) {
		this.woolHelmet = woolHelmet;
	}
}
