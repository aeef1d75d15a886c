package com.elbenix.Mirosta.CaptureTheRecord;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It loads config.yml, sets up data folders and game state, registers the
 * three listeners and the command handlers, and on shutdown returns nether users and saves the
 * game world data.
 */
public class CaptureTheRecord extends JavaPlugin 
{
    final CaptureTheRecord plugin = this;      
    
    private ArrayList<String> commands = new ArrayList<String>();      
           
    private HashMap<Player, Boolean> debugees;
    
    private HashMap<String, Location> netherUsers;
    private HashMap<String, Integer> kills;
    private HashMap<String, Integer> deaths;

    private static PermissionHandler permissionHandler;

    private HashMap<String, Player> goldTeam;
    private HashMap<String, Player> greenTeam;

    private HashMap<String, String> Inventories;
    private HashMap<String, File> Backups;

    private HashMap<String, Location> selectedBlocks;
    private HashMap<String, Location> LeftSelectedBlocks;
    private Location greenSpawn; 
    private Location yellowSpawn;
    private Location joinLocation;

    private Location goldChestLoc;
    private Location greenChestLoc;

    private Location goldRecordChestLoc;
    private Location greenRecordChestLoc;

    private World gameWorld;
    private Boolean GameStarted = false;

    private Boolean defendTheRecord = false;

    private int spawnBuildDistance = 20;
    /**
     * Must always equal spawnBuildDistance squared (20 gives 400), so it can be compared with
     * squared distances without a square root. LoadDefaults recomputes it whenever the radius is
     * read.
     */
    private int spawnBuildDistanceSquared = 400; // Radius squared for spawn protection
    private int maxDistance = 320;
    private Boolean enforceMaxDist = false;
    
    private ArrayList<FinishedAction> finishedOptions = new ArrayList<FinishedAction>();

    Boolean walls = false;
    Location WallL1 = null, WallL2 = null;
    private Location jukeboxLocation;

    ItemStack[] gameStartItems;
    Boolean[] itemsPerPlayer;

    File playerInvents;
    File worldBackups;
    File gameWorldData;

    CTRPlayerListener playerListener;
    CTREntityListener entityListener;
    CTRBlockListener blockListener;

    private Boolean BuildStage = false;

    private Boolean autoSort = false;
    private Boolean useWallProtection = true;
    private Boolean creepersOn = false;
    private Boolean singleJukebox = false;
    private Boolean continuousMode = true;
    private Boolean voteInProgress = false;
    
    private int BuildMinutes = 120;
    private int captureMinutes = 60;
    
    private int BuildTimeLeft = 120;
    private int captureTimeLeft = 60;

    private HashMap<String, Boolean> votes;
    private int minimumVotesYes = 6;
    private double maximumVotesYes = 0.80;
    private int voteTimerTicks = 300;
    private int voteSeconds = 300;
    
    Timer buildTimer;
    Timer captureTimer;
    Timer continuousTimer;

    private long lastRestore;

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
    
    private boolean friendlyFire;
    private boolean woolHelmet;
    private boolean pvpInBuildTime;

    private ItemStack goldWool;
    private ItemStack greenWool;
    
    enum CompassMode {
        Normal,
        OtherSpawn,
        OwnSpawn
    }
    private CompassMode compassMode = CompassMode.Normal;
    
    @Override
    public void onEnable() 
    {        
        // The data byte sets the wool colour for each team. These stacks are built before anything
        // else so they exist before any listener is registered.
        goldWool = new ItemStack(Material.WOOL, 1, (short)1, (byte)4);
        greenWool = new ItemStack(Material.WOOL, 1, (short)1, (byte)5);
        
        // Four glowstone dust in a two-row T shape give one sulphur. The recipe is added to the
        // server on every enable.
        ShapedRecipe r = new ShapedRecipe(new ItemStack(Material.SULPHUR, 1));
        r.shape(new String[] {" g ", "ggg"});
        r.setIngredient('g', Material.GLOWSTONE_DUST);
        getServer().addRecipe(r); 
        
        // The handler is static, so it is only looked up while it is still null.
        setupPermissions();
        PluginDescriptionFile pdfFile = this.getDescription();        
        // Create plugin directory on first load
        if (!getDataFolder().exists())
        {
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
        // This local holds the allowed chat commands from the config. It hides the field of the
        // same name, which holds the registered command names.
        List<String> commands = null;
        if (!config.exists())
        {
            // The default file is written first so that getConfig below reads it rather than an
            // empty configuration.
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
            String gameItems = conf.getString("ctr.team chest.team chest items");
            // The boolean is turned into "true" or "false" text because LoadGameItems treats it
            // like the per-item override token and parses both with Boolean.parseBoolean.
            LoadGameItems(gameItems, conf.getBoolean("ctr.team chest.items per member", false) + "");
            // The fields must be filled before UpgradeVersion, which writes the in-memory values
            // back out.
            LoadDefaults();
            // Built before the version check because UpgradeVersion reads
            // playerListener.allowedCommands.
            playerListener = new CTRPlayerListener(this, commands);
            // The raw value is compared through toString, so a version that YAML reads as a number
            // still matches the text version from the plugin description.
            Object verObj = conf.get("ctr.version");
            if (!pdfFile.getVersion().equalsIgnoreCase(verObj.toString())) 
            {
                System.out.println("CTR> Detected old config file version: " + conf.getString("ctr.version"));
                System.out.println("CTR> Upgrading config...");
                // Any settings missing from the old file are rewritten with the defaults just
                // loaded. The item string and the per-member flag are written back unchanged.
                UpgradeVersion(conf.getString("ctr.version"), gameItems, conf.getBoolean("ctr.team chest.items per member", false));
            }
        } catch (Exception ex)
        {
            // If loading failed before the listener was created, a listener with no allowed
            // commands is made so that registerEvents below still gets one.
            if (playerListener == null){
                playerListener = new CTRPlayerListener(this, new ArrayList<String>());
            }
            System.out.println("CTR> Error loading config file");            
            ex.printStackTrace();
        }        
                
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
        gameWorldData = new File(getDataFolder(), "world.dat");
        if (gameWorldData.exists())
        {
            LoadGameWorldData();
        }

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

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(playerListener, this);
        pm.registerEvents(blockListener, this);
        pm.registerEvents(entityListener, this);
        System.out.println(pdfFile.getName() + " version " + pdfFile.getVersion() + " is enabled!");
        setDebugging(getServer().getPlayer("Halvard"), true);
 
        // Runs after all maps exist, so command handlers can use them.
        addCommands();
        LoadInventories();
        LoadBackups();

    }

    @Override
    public void onDisable() 
    {
        // Timers stop first so that no timed game step runs while players are moved and data is
        // saved.
        stopTimers();
        if (gameWorld != null)
        {            
            // The keys are copied to an array before looping. Offline players are skipped and keep
            // their entry.
            Object[] NetherPlyr = netherUsers.keySet().toArray();
            for (int i = 0; i < NetherPlyr.length; i++) 
            {
                Player p = getServer().getPlayer((String)NetherPlyr[i]);
                if (p != null)
                {
                    p.teleport(netherUsers.get((String)NetherPlyr[i]));
                }
            }            
            
            // World data is saved only when a game world is set.
            SaveGameWorldData();
        }
        System.out.println("Stopping CaptureTheRecord");
    }

    private void setupPermissions() 
    {
        Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("Permissions");

        if (this.permissionHandler == null) 
        {
            if (permissionsPlugin != null) 
            {
                this.permissionHandler = ((Permissions) permissionsPlugin).getHandler();
            } else 
            {
                System.out.println("CTR> Permission system not detected, defaulting to OP");
            }
        }
    }
    
    /**
     * Each handler is set up and its lowercase name is added to commands. Calling this twice would
     * add every name again.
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
     * Every key has a fallback, so missing entries keep the game playable. If an exception is
     * thrown, the fields already assigned keep their new values and the rest keep their old ones.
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
            // Missing config means continuous mode is off, even though the field starts as true.
            this.continuousMode = conf.getBoolean("ctr.continuous mode.enabled", false);
            this.minimumVotesYes = conf.getInt("ctr.continuous mode.minimum votes", 6);
            this.maximumVotesYes = conf.getDouble("ctr.continuous mode.maximum votes", 0.80);
            this.voteSeconds = conf.getInt("ctr.continuous mode.vote seconds", 300);
            // Each configured string becomes one FinishedAction, kept in list order.
            this.finishedOptions = LoadFinishedOptions((ArrayList<String>)conf.getStringList("ctr.continuous mode.finished options"));
            this.compassMode = LoadCompassMode(conf.getString("ctr.defaults.compass mode"));
        } catch (Exception ex)
        {
            System.out.println("CTR> Error loading defaults");
            ex.printStackTrace();
        }
    }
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
    CompassMode LoadCompassMode(String compassString){
        // Null is treated as empty text, so the checks below do not throw and it falls through to
        // the warning and Normal.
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
        // With null, the existing item arrays are left as they are.
        if (gameItems != null)
        {
            // Brackets are removed because the list may be written in "[a, b]" form.
            gameItems = gameItems.replace("[", "");
            gameItems = gameItems.replace("]", "");
            // A blank list returns before the arrays are replaced.
            if (gameItems.replace(" ", "").length() < 1) return;
            
            // Entries are split only on a comma followed by a space, so "1,2" is read as a single
            // entry.
            String[] items = gameItems.split(", ");
            gameStartItems = new ItemStack[items.length];
            itemsPerPlayer = new Boolean[items.length];
            // For example, "[17 4, 35:4 2 true]" with itemPerPlayer "false" gives 4 of item 17
            // that is not per member and 2 of item 35 that is per member.
            for (int i = 0; i < items.length; i++) {
                String itemToParse, number = "1";
                String itemPerMember = itemPerPlayer;
                // Two tokens are the id and count, and the per-member flag comes from the
                // config-wide value.
                if (items[i].split(" ").length == 2)
                {
                    itemToParse = items[i].split(" ")[0];
                    number = items[i].split(" ")[1];                                        
                } else if (items[i].split(" ").length == 3){
                    itemToParse = items[i].split(" ")[0];
                    number = items[i].split(" ")[1];
                    itemPerMember = items[i].split(" ")[2];
                } else {
                    // With one token, or four or more, the whole entry is taken as the id with a
                    // count of 1. Four or more tokens will then fail to parse.
                    itemToParse = items[i];
                }
                // Anything after the colon is dropped, so only the numeric id is used.
                if (itemToParse.contains(":")){
                    itemToParse = itemToParse.split(":")[0];
                }
                // When an entry fails, its slot stays null in both arrays and later entries still
                // load.
                try {
                    gameStartItems[i] = new ItemStack(Integer.parseInt(itemToParse), Integer.parseInt(number));
                    // Any text other than "true", in any case, gives false.
                    itemsPerPlayer[i] = Boolean.parseBoolean(itemPerMember);
                    System.out.println("CTR> Loaded team chest item " + gameStartItems[i].getAmount() + " of " + gameStartItems[i].getType());
                } catch (Exception ex){
                    System.out.println("CTR> Couldn't load team chest item " + (i + 1));
                }
            }
        }
    }
    /**
     * Rewrites config.yml from scratch using the current in-memory settings. The file uses CRLF
     * line endings and a fixed four-space indent.
     */
    void UpgradeVersion(String curVersion, String gameItems, Boolean perPlayerItems)
    {
        if (getDataFolder().exists())
        {
            try
            {
                File config = new File(getDataFolder(), "config.yml");
                // FileWriter truncates the existing file before the new content is written.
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
                Object[] allowedCommands = this.playerListener.allowedCommands.keySet().toArray();
                for (int i = 0; i < allowedCommands.length; i++) {
                    String command = (String)allowedCommands[i];
                    // Each allowed command is written as "command,value", taken from the
                    // listener's map.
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
     * Joins actions with "," and no trailing comma, so three actions give "a,b,c" and an empty
     * list gives "".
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
}
