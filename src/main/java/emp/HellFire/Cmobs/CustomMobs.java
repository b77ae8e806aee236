/*
 * Plugin entry class whose static fields hold the state the other classes share: saved mob
 * properties, spawn settings, spawner blocks and version flags. onEnable checks the server's
 * internal version text, registers commands and listeners, and loads or creates config.yml and
 * spawnSettings.dat. It then schedules the mob-file reload 5 ticks later and the spawn-config
 * reload 12 ticks later, so mob files are read before spawn settings, and restores saved spawners.
 * Other code reads state through data(), which returns a CustomMobsData view, and writes it
 * through that view's setup(). onDisable saves spawner backups before restoring the default
 * Minecraft classes.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandCmob;
import emp.HellFire.Cmobs.Command.CommandSpawn;
import emp.HellFire.Cmobs.ConfigHandling.ConfigFactory;
import emp.HellFire.Cmobs.ConfigHandling.nms.Manipulator;
import emp.HellFire.Cmobs.RespawnHandling.RespawnDataHolder;
import emp.HellFire.nms.ReflectionUtil;
import emp.HellFire.nms.resolver.ResolvedMap;
import emp.HellFire.nms.resolver.SpawnResolver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class CustomMobs extends JavaPlugin implements Listener {
	/**
	 * Chat messages built once at class load from the command prefix plus a dark-red color code.
	 */
	public static final String MOB_DOESNT_EXIST = CommandCmob.PREFIX
			+ ChatColor.DARK_RED + "This Mob doesn't exist!";
	public static final String IOEXCEPTION = CommandCmob.PREFIX
			+ ChatColor.DARK_RED
			+ "Error writing the File! Tell an Admin of this Error!";
	public static final String NO_SUCH_COMMAND = CommandCmob.PREFIX
			+ ChatColor.DARK_RED + "No such Command";
	public static final String NOT_ENOUGH_ARGUMENTS = CommandCmob.PREFIX
			+ ChatColor.DARK_RED + "Not enough Arguments";
	/**
	 * Mob file name to property map, keyed by the Constants SAV_ values; reloadMobfiles clears it
	 * before FileReader.readMobData reads the Mobs folder.
	 */
	protected static Map<String, Map<String, Object>> presavedmobs = new HashMap<>();
	/**
	 * Replaced as a whole by setupReadConfig, so a map obtained earlier through getReadConfig
	 * keeps pointing at the old instance.
	 */
	protected static Map<String, HashMap<String, Object>> readConfig = new HashMap<>();
	protected static Map<String, HashMap<Object, List<String>>> preloadedSpawnSettings = new HashMap<>();
	/**
	 * Stays null until inject has resolved the spawn settings.
	 */
	protected static ResolvedMap resolvedSpawnSettings = null;
	/**
	 * The three independence lists are filled through the add*Entry setters and emptied together
	 * by clearAllSpawnDependencies; nothing stops the same mob from being added twice.
	 */
	protected static List<String> worldIndependent = new ArrayList<>();
	protected static List<String> biomeIndependent = new ArrayList<>();
	protected static List<String> regionIndependent = new ArrayList<>();
	protected static Map<EntityType, List<String>> typeMap = new HashMap<>();
	protected static Map<String, LivingEntity> lastClicked = new HashMap<>();
	/**
	 * The three Block-keyed maps describe custom spawners: spawners holds the delay, mobinspawner
	 * the mob name, and earlyspawn only blocks set up with a positive delay.
	 */
	protected static Map<Block, Integer> spawners = new HashMap<>();
	protected static Map<Block, String> mobinspawner = new HashMap<>();
	protected static Map<Block, Integer> earlyspawn = new HashMap<>();
	protected static CustomMobs plugin;
	protected static YamlConfiguration config;
	protected static YamlConfiguration spawnConfig;
	/**
	 * Latest version reported by the async update check; it is 0.0 until that task has run.
	 */
	protected static double version;
	/**
	 * This plugin's own version, compared against version for the update and development-build
	 * messages.
	 */
	protected static double localversion = 2.5;
	protected static boolean uptodate = true;
	protected static boolean update = true;
	protected static boolean spawnAtStartup = true;
	protected static boolean worldGuardLoaded = false;
	/**
	 * Zero until setFrequency is called.
	 */
	protected static int freq;
	/**
	 * Stays 4 until setSpawnerRange changes it, whatever value config.yml holds.
	 */
	protected static int range = 4;

	/**
	 * Version check, registrations, config creation and the scheduled reloads run in this order,
	 * and an incompatible version returns before any of them.
	 */
	public void onEnable() {
		plugin = this;
		try {
			String nmsV = ReflectionUtil.getNMSVersion();
			// Traced example: for a version text like v1_7_R4, characters 1 to 3 give 1_7, the
			// replace turns it into 1.7, and it parses to the double 1.7.
			nmsV = nmsV.substring(1, 4);
			nmsV = nmsV.replace('_', '.');
			// This local shadows the static field version, which is not touched here.
			double version = Double.parseDouble(nmsV);
			if (version != 1.7) {
				Bukkit.getLogger().info(
						"[CustomMobs] Invalid Minecraft Version!");
				Bukkit.getLogger().info(
						"[CustomMobs] CustomMobs " + localversion
								+ " doesn't work with MC-Version " + version
								+ "! Disabling...");
				// Returning right after disabling skips every registration and load below.
				getServer().getPluginManager().disablePlugin(this);
				return;
			} else {
				Bukkit.getLogger().info(
						"[CustomMobs] CustomMobs is compatible with running Minecraft Version!");
			}

		} catch (Throwable tr) {
			System.out
					.println("[CustomMobs] Could not load MinecraftVersion of NMS-String! Creating Stacktrace...");
			tr.printStackTrace();
		}
		System.out.println("[CustomMobs] loading...");
		CommandFactory.registerCommands(this);
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginManager().registerEvents(new ToolListener(), this);
		getServer().getPluginManager().registerEvents(new EventListeners(),
				this);
		// Config files are loaded after the listeners are registered, so those listeners can fire
		// before config and spawnConfig are set.
		MobFactory.checkMobsfolderExisting();
		try {
			// getCfg writes defaults only when the file is missing; if writing fails, an empty
			// in-memory config is used.
			config = getCfg();
		} catch (IOException e2) {
			// The defaults apply for this run.
			Bukkit.getLogger().warning("[CustomMobs] Could not write config.yml: " + e2.getMessage());
			config = new YamlConfiguration();
		}
		try {
			spawnConfig = getSpawnCfg();
		} catch (IOException e2) {
			Bukkit.getLogger().warning("[CustomMobs] Could not write spawnSettings.dat: " + e2.getMessage());
			spawnConfig = new YamlConfiguration();
		}
		// Both calls only schedule work, 5 and 12 ticks later, so BackupSaving.load and
		// SpawnLimit.update below run before this startup's mob files and spawn settings are read.
		reloadMobfiles();
		reloadCfg();
		BackupSaving.load();
		new SpawnerTick();
		SpawnLimit.getInstance().update();

		System.out.println("[CustomMobs] enabled!");
		if (!Bukkit.getOnlineMode()) {
			System.out
					.println("[CustomMobs] Your server is running in Offline-Mode!");
			System.out
					.println("[CustomMobs] Debug commands are blocked now.");
		}
		// Runs off the main thread 30 ticks in, after the 12-tick config reload, so the update
		// flag it reads reflects the loaded config.
		Bukkit.getScheduler().runTaskLaterAsynchronously(this,
				new Runnable() {
					@Override
					public void run() {
						if (update) {
							version = new Update().getVersion();
							// uptodate turns false only when the remote version is strictly
							// greater; an equal or older one leaves it true.
							if (version > localversion) {
								uptodate = false;
							}
							System.out
									.println("[CustomMobs] Latest Version on bukkit.org: "
											+ version);
							System.out
									.println("[CustomMobs] If you wish to disable the auto-update checking then execute the command: '/cmob update false'");
							System.out
									.println("[CustomMobs] Switch back with '/cmob update true' if you want to be informed about the newest updates.");
							if (localversion > version) {
								System.out
										.println("[CustomMobs] The currently used Version of CustomMobs is newer than the one on bukkit.org! Expect bugs!");
							}
						} else {
							System.out
									.println("[CustomMobs] Autosearch for an Update is disabled!");
						}
					}
				}, 30L);
		// worldGuardLoaded is only ever assigned false here, so isWorldGuardLoaded returns false
		// once this has run and before it as well.
		Bukkit.getScheduler().runTaskLater(this, new Runnable() {
			@Override
			public void run() {
				worldGuardLoaded = false;
				Bukkit.getLogger()
						.info("[CustomMobs] Using Version without WorldGuard (-region:SomeRegion specifications are ignored)");
			}
		}, 10L);
	}

	public static CustomMobs getCustomMobs() {
		return plugin;
	}

	/**
	 * Runs the three Manipulator steps on a new thread and joins it, so the caller blocks until
	 * they finish. A failure in any step is printed, not rethrown, and the later steps are
	 * skipped; if resolve throws, resolvedSpawnSettings keeps its old value.
	 */
	public static void inject() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Manipulator.changeMinecraft();
					resolvedSpawnSettings = SpawnResolver.resolve();
					Manipulator.injectClasses(resolvedSpawnSettings);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		t.start();
		try {
			t.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh in-memory config for a new mob file with default values; nothing is written
	 * to disk here.
	 */
	public static YamlConfiguration getDefaultConfig(String name, String type) {
		YamlConfiguration config = new YamlConfiguration();
		config.set("name", name);
		config.set("type", type);
		config.set("health", 20);
		config.set("burn", 0);
		config.createSection("potions");
		config.set("displayname", "");
		config.set("command", "");
		config.set("limit", -1);
		config.createSection("drops");
		config.createSection("equip");
		config.set("expdrop", 0);
		config.set("DropExp", 0);
		return config;
	}

	/**
	 * Backups are saved before the class restore, and a failed restore is printed without stopping
	 * the disable message.
	 */
	public void onDisable() {
		BackupSaving.save();
		try {
			Manipulator.restoreDefaultMinecraft();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("[CustomMobs] disabled!");
	}

	/**
	 * Spawns a CustomMob at the given location.
	 * 
	 * @param where
	 *            Location where to spawn
	 * @param filename
	 *            Name of the CustomMob to spawn
	 * @param reason
	 *            Reason for spawn (will be send with the event)
	 * @return The spawned (and therefore to be modified) living entity
	 * @throws NoSuchElementException
	 * @throws CountedError
	 */
	public static LivingEntity spawnCmob(Location where, String filename,
			CustomMobSpawnEvent.SpawnReason reason) throws NoSuchElementException, CountedError {
				// The entity is spawned by CommandSpawn.spawnCMob before the event fires, so a
				// cancelled event removes an entity already in the world, and that removed entity
				// is still returned. A failure inside spawnCMob propagates before any event is
				// sent.
				CustomMobSpawnEvent ev = new CustomMobSpawnEvent(
						CommandSpawn.spawnCMob(where, filename),
						reason, filename);
				Bukkit.getPluginManager().callEvent(ev);
				LivingEntity e = ev.getSpawned();
				if (ev.isCancelled()) {
					e.remove();
				}
				return e;
	}

	public static boolean isWorldGuardLoaded() {
		return worldGuardLoaded;
	}

	/**
	 * Checks, if a mob-file exists.
	 * 
	 * @param filename
	 *            File to check.
	 * @return TRUE if the file exists (the mob can be spawned), FALSE if not
	 */
	public static boolean checkMob(String filename) {
		// Exact, case-sensitive key lookup, so it returns false until the scheduled mob-file
		// reload has filled presavedmobs.
		return presavedmobs.containsKey(filename);
	}

	/**
	 * Returns the MobFolder
	 * 
	 * @return Folder where CMobs-Savs are saved
	 */
	public static File getMobFolder() {
		// Creates the Mobs folder when it is missing, ignoring the mkdirs result, and then returns
		// a File for the same folder built from the absolute data-folder path.
		File f = new File(plugin.getDataFolder(), "Mobs");
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(plugin.getDataFolder().getAbsolutePath(), "Mobs");
		return f;
	}

	public YamlConfiguration getConfigYml() {
		return config;
	}

	public YamlConfiguration getSpawnConfigYml() {
		return spawnConfig;
	}

	/**
	 * Loading before the existence check means an existing file is returned as read, and only a
	 * missing file gets default keys written to it.
	 */
	private static YamlConfiguration getSpawnCfg() throws IOException {
		File f = new File(plugin.getDataFolder(), "spawnSettings.dat");
		YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
		if (!f.exists()) {
			c.set("config-version", localversion);
			c.set("SavList", new ArrayList<String>());
			c.createSection("SavMobs");
			c.save(f);
		}
		return c;
	}

	private static YamlConfiguration getCfg() throws IOException {
		File f = new File(plugin.getDataFolder(), "config.yml");
		YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
		if (!f.exists()) {
			c.set("config-version", localversion);
			c.set("Update", true);
			c.set("SpawnAtStartup", true);
			c.set("Frequency", 10);
			c.set("SpawnerRange", 16);
			c.save(f);
		}
		return c;
	}

	public static void saveCfg(YamlConfiguration config, String configName) {
		// Save failures are logged; callers get no signal that the file was not written.
		try {
			// configName is resolved inside the plugin data folder, for example config.yml or
			// spawnSettings.dat.
			config.save(new File(plugin.getDataFolder(), configName));
		} catch (IOException e1) {
			Bukkit.getLogger().warning("[CustomMobs] Could not write " + configName + ": " + e1.getMessage());
		}
	}

	/**
	 * Schedules the actual reload on the main thread 5 ticks later.
	 */
	public static void reloadMobfiles() {
		Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
			public void run() {
				reloadMobfiles(true);
			}
		}, 5L);
	}

	/**
	 * Schedules the actual reload 12 ticks later, after any mob-file reload scheduled at the same
	 * time.
	 */
	public static void reloadCfg() {
		Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
			public void run() {
				reloadCfg(true);
			}
		}, 12L);
	}

	@Deprecated
	public static void reloadMobfiles(boolean sync) {
		// Clearing first drops entries for deleted files; until readMobData returns, checkMob
		// answers false for every mob.
		presavedmobs.clear();
		FileReader.readMobData(getMobFolder());
		SpawnLimit.getInstance().update();
	}

	@Deprecated
	public static void reloadCfg(boolean sync) {
		// Cleared before ConfigFactory.reloadConfig runs, and the spawn limits are updated only
		// after that reload.
		preloadedSpawnSettings.clear();
		ConfigFactory.reloadConfig();
		SpawnLimit.getInstance().update();
		RespawnDataHolder.getDataHolder();
	}

	/**
	 * Each call makes a new CustomMobsData, which is cheap because all the data lives in static
	 * fields; calling it before onEnable has set plugin dereferences null.
	 */
	public static CustomMobsData data() {
		return getCustomMobs().getData();
	}

	private CustomMobsData getData() {
		return new CustomMobsData();
	}

	/**
	 * Inner class that can only be created through getData; its getters return the live shared
	 * maps and lists, not copies.
	 */
	public class CustomMobsData {
		private CustomMobsData() {
		}

		public CustomMobsDataSetup setup() {
			return new CustomMobsDataSetup();
		}

		/**
		 * Get the currently used Frequency of the auto-updating SpawnerTick
		 * 
		 * @return Frequency
		 */
		public int getFrequency() {
			return freq;
		}

		/**
		 * Get the current spawner-range
		 * 
		 * @return Spawner-range
		 */
		public int getRange() {
			return range;
		}

		/**
		 * Returns, if the specified mob is saved
		 * 
		 * @param mobName
		 *            Mobname
		 * @return TRUE if saved, FALSE if not
		 */
		public boolean isMobSaved(String mobName) {
			return CustomMobs.presavedmobs.containsKey(mobName);
		}

		/**
		 * Gets the specification for a mob
		 * 
		 * @param mobName
		 *            Mob
		 * @return All specification values as map or NULL (if mob isn't saved)
		 */
		public Map<String, Object> getSpecificationProperties(String mobName) {
			return presavedmobs.get(mobName);
		}

		/**
		 * Traced: with delay 5 both earlyspawn and spawners get 5 and 5 is returned; with delay 0
		 * or a negative one, a random 20 to 29 is stored and returned, and earlyspawn is left
		 * alone. Calling again for the same block overwrites spawners and mobinspawner but keeps
		 * any earlier earlyspawn entry.
		 */
		public int setupMobSpawner(Block b, int delay, String mobname) {
			Random r = new Random();
			if (delay > 0) {
				earlyspawn.put(b, delay);
			}
			if (delay <= 0) {
				delay = 20 + r.nextInt(10);
			}
			spawners.put(b, delay);
			mobinspawner.put(b, mobname);
			return delay;
		}

		/**
		 * If enabled, SpawnLimits are spawning up to their maximum at startup
		 * 
		 * @return TRUE, if enabled, FALSE, if disabled in config.yml
		 */
		public boolean spawnAtStartup() {
			return spawnAtStartup;
		}

		public Map<String, HashMap<String, Object>> getReadConfig() {
			return readConfig;
		}

		public Map<String, HashMap<Object, List<String>>> getPreloadedSpawnSettings() {
			return preloadedSpawnSettings;
		}

		public List<String> getBiomeIndependentMobs() {
			return biomeIndependent;
		}

		public List<String> getWorldIndependentMobs() {
			return worldIndependent;
		}

		public List<String> getRegionIndependentMobs() {
			return regionIndependent;
		}

		public void setProperty(String mobFileName, String key, Object toSet) {
			try {
				// An unknown mob name makes get return null, and the resulting exception is
				// swallowed, so the call then changes nothing.
				presavedmobs.get(mobFileName).put(key, toSet);
			} catch (Exception ex) {
				// An Exception occurred here... nothing happens
			}
		}
	}

	/**
	 * Writes the same static fields CustomMobsData reads, so every change is visible to all
	 * readers at once.
	 */
	public class CustomMobsDataSetup {
		private CustomMobsDataSetup() {
		}

		public void setFrequency(int frequency) {
			freq = frequency;
		}

		public void setSpawnerRange(int range) {
			// The parameter shadows the field, so the class name is needed to reach the static
			// field.
			CustomMobs.range = range;
		}

		public void setSpawnAtStartup(boolean spawnAtStartup) {
			CustomMobs.spawnAtStartup = spawnAtStartup;
		}

		public void setUpdate(boolean update) {
			CustomMobs.update = update;
		}

		public void clearReadConfig() {
			readConfig.clear();
		}

		public void clearTypeMap() {
			typeMap.clear();
		}

		public void clearAllSpawnDependencies() {
			biomeIndependent.clear();
			worldIndependent.clear();
			regionIndependent.clear();
		}

		public void addBiomeIndependentEntry(String mob) {
			biomeIndependent.add(mob);
		}

		public void addWorldIndependentEntry(String mob) {
			worldIndependent.add(mob);
		}

		public void addRegionIndependentEntry(String mob) {
			regionIndependent.add(mob);
		}

		public void setupPreloadedSpawnSettings(
				Map<String, HashMap<Object, List<String>>> data) {
			// Stores the caller's map itself; later changes the caller makes to it are seen
			// through getPreloadedSpawnSettings.
			preloadedSpawnSettings = data;
		}

		public void setupReadConfig(Map<String, HashMap<String, Object>> data) {
			readConfig = data;
		}

		public boolean hasTypeEntry(EntityType type) {
			return typeMap.containsKey(type);
		}

		public List<String> getTypeEntry(EntityType type) {
			return typeMap.get(type);
		}

		public void setTypeEntry(EntityType type, List<String> mobs) {
			typeMap.put(type, mobs);
		}
	}

	/**
	 * The SAV_ values are the keys of each presavedmobs property map; EventListeners reads DROPS,
	 * COMMAND, EXP, EQUIP, BURN, HEALTH, DISPLN and POTIONS under these same strings.
	 */
	public static class Constants {
		public static final String SAV_NAME = "NAME";
		public static final String SAV_TYPE = "TYPE";
		public static final String SAV_HEALTH = "HEALTH";
		public static final String SAV_BURN = "BURN";
		public static final String SAV_POTIONS = "POTIONS";
		public static final String SAV_DISPLAYNAME = "DISPLN";
		public static final String SAV_DROPS = "DROPS";
		public static final String SAV_EQ = "EQUIP";
		public static final String SAV_EXP = "EXP";
		public static final String SAV_SSIZE = "SLIMESIZE";
		public static final String SAV_CMD = "COMMAND";
		public static final String SAV_LIMIT = "LIMIT";

		public static final String CFG_FREQ = "FREQUENCY";
		public static final String CFG_GRPSP = "GRPSPAWN";
		public static final String CFG_GRPAM = "GRPAMOUNT";
		public static final String CFG_BIOME = "BIOME";
		public static final String CFG_WORLD = "WORLD";
		public static final String CFG_REGION = "REGION";
		public static final String CFG_SPAWN_RATE = "SPAWNRATE";

		public static final String PRE_BIOME = "SPBIOME";
		public static final String PRE_WORLD = "SPWORLD";
		public static final String PRE_REGION = "SPREGION";
	}
}
