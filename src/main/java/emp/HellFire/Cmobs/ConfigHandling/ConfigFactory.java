/*
 * Reloads the global values from config.yml, each with a default when absent. It then rebuilds all
 * spawn settings. The setup's read config, type map and spawn dependencies are cleared first. Each
 * mob in SavList is checked, its settings map is built, and the mob is indexed by biome, world,
 * region and EntityType. Only after the loop are the maps installed and CustomMobs.inject called.
 */
package emp.HellFire.Cmobs.ConfigHandling;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.CustomMobs.Constants;
import emp.HellFire.nms.SpawnUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;

/**
 * Applies config.yml and spawnSettings.dat as loaded in onEnable. The mob files must be read
 * before, since only loaded mobs get spawn settings.
 */
public class ConfigFactory {

	public static void reloadConfig() {
		CustomMobs.CustomMobsDataSetup setup = CustomMobs.data().setup();
		YamlConfiguration config = CustomMobs.getCustomMobs().getConfigYml();
		setup.setFrequency(config.getInt("Frequency", 10));
		setup.setSpawnerRange(config.getInt("SpawnerRange", 16));
		setup.setSpawnAtStartup(config.getBoolean("SpawnAtStartup", true));
		setup.setUpdate(config.getBoolean("Update", true));

		// Clearing before the rebuild keeps a second reload from listing mobs twice.
		setup.clearReadConfig();
		setup.clearTypeMap();
		setup.clearAllSpawnDependencies();
		Map<String, HashMap<String, Object>> readConfig = new HashMap<>();
		Map<String, HashMap<Object, List<String>>> preloaded = new HashMap<>();
		HashMap<Object, List<String>> byBiome = new HashMap<>();
		HashMap<Object, List<String>> byWorld = new HashMap<>();
		HashMap<Object, List<String>> byRegion = new HashMap<>();
		// The lists are put into preloaded before the loop, so the entries addEntry adds later are
		// already visible through it.
		preloaded.put(Constants.PRE_BIOME, byBiome);
		preloaded.put(Constants.PRE_WORLD, byWorld);
		preloaded.put(Constants.PRE_REGION, byRegion);

		YamlConfiguration spawnConfig = CustomMobs.getCustomMobs().getSpawnConfigYml();
		// Only names in SavList are read. A section under SavMobs with no SavList entry is
		// ignored.
		for (String mob : spawnConfig.getStringList("SavList")) {
			ConfigurationSection section = spawnConfig.getConfigurationSection("SavMobs." + mob);
			if (section == null) {
				Bukkit.getLogger().warning("[CustomMobs] No spawn settings for " + mob + " in spawnSettings.dat, skipping.");
				continue;
			}
			if (!CustomMobs.data().isMobSaved(mob)) {
				Bukkit.getLogger().warning("[CustomMobs] Mob " + mob + " of spawnSettings.dat doesn't exist, skipping.");
				continue;
			}
			EntityType type;
			try {
				// An unknown type skips the mob completely, so it appears in no index.
				type = SpawnUtils.getEntityType((String) CustomMobs.data().getSpecificationProperties(mob).get(Constants.SAV_TYPE));
			} catch (CountedError e) {
				Bukkit.getLogger().warning("[CustomMobs] Could not load EntityType for " + mob + " (Error Code: " + e.getErrorCode() + "), skipping.");
				continue;
			}

			List<Biome> biomes = new ArrayList<>();
			for (String name : section.getStringList("biomes")) {
				try {
					// Names are trimmed and upper-cased, so " desert" becomes DESERT. Unknown
					// names are dropped but the mob still loads. If every name is unknown, the
					// list is empty and the mob counts as biome-independent.
					biomes.add(Biome.valueOf(name.trim().toUpperCase(Locale.ENGLISH)));
				} catch (IllegalArgumentException e) {
					Bukkit.getLogger().warning("[CustomMobs] Unknown biome " + name + " for " + mob + ", skipping it.");
				}
			}
			String worldName = section.getString("world");
			World world = null;
			if (worldName != null && !worldName.isEmpty()) {
				world = Bukkit.getWorld(worldName);
				// The world stays null, so the mob falls into the world-independent branch below.
				if (world == null) {
					Bukkit.getLogger().warning("[CustomMobs] World " + worldName + " for " + mob + " isn't loaded, ignoring it.");
				}
			}
			String region = section.getString("region");

			HashMap<String, Object> settings = new HashMap<>();
			settings.put(Constants.CFG_GRPSP, section.getBoolean("groupspawn", false));
			settings.put(Constants.CFG_GRPAM, section.getInt("groupamount", 1));
			settings.put(Constants.CFG_BIOME, biomes);
			// Stored as a float, with 1 when absent.
			settings.put(Constants.CFG_SPAWN_RATE, (float) section.getDouble("spawnrate", 1));
			if (world != null) {
				settings.put(Constants.CFG_WORLD, world);
				addEntry(byWorld, world, mob);
			} else {
				setup.addWorldIndependentEntry(mob);
			}
			// An empty region string is treated the same as no region.
			if (region != null && !region.isEmpty()) {
				settings.put(Constants.CFG_REGION, region);
				addEntry(byRegion, region, mob);
			} else {
				setup.addRegionIndependentEntry(mob);
			}
			if (biomes.isEmpty()) {
				setup.addBiomeIndependentEntry(mob);
			}
			for (Biome biome : biomes) {
				addEntry(byBiome, biome, mob);
			}
			readConfig.put(mob, settings);

			// Groups mobs by EntityType. For example, two zombie-type mobs end up in one list.
			if (setup.hasTypeEntry(type)) {
				setup.getTypeEntry(type).add(mob);
			} else {
				List<String> typeMobs = new ArrayList<>();
				typeMobs.add(mob);
				setup.setTypeEntry(type, typeMobs);
			}
		}
		setup.setupPreloadedSpawnSettings(preloaded);
		setup.setupReadConfig(readConfig);
		CustomMobs.inject();
		// Counts only the mobs that passed every check.
		Bukkit.getLogger().info("[CustomMobs] Loaded spawn settings for " + readConfig.size() + " mobs.");
	}

	/**
	 * Creates the list for a key on first use. Duplicates are not filtered, so a biome listed
	 * twice holds the mob twice.
	 */
	private static void addEntry(HashMap<Object, List<String>> map, Object key, String mob) {
		List<String> list = map.get(key);
		if (list == null) {
			list = new ArrayList<>();
			map.put(key, list);
		}
		list.add(mob);
	}
}
