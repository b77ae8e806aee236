/*
 * Reads every .yml file of a folder into a map keyed by the SAV_ constants. The map is stored in
 * CustomMobs.presavedmobs under the file name without ".yml". loadSingle fills each absent key
 * with a default, and it can also be called on its own for a single file.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.CustomMobs.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Reads the mob files of the Mobs folder into the specification maps keyed by the SAV_ constants.
 */
public class FileReader {
	public static void readMobData(File folder) {
		// Null when the folder is missing or not a directory, and then nothing is loaded.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String fileName = f.getName();
			// The check is case-sensitive, so a file named "Boss.YML" is skipped.
			if (!f.isFile() || !fileName.endsWith(".yml")) {
				continue;
			}
			try {
				// For example, "Boss.yml" is stored as "Boss". A failure in one file is logged and
				// the other files still load.
				CustomMobs.presavedmobs.put(
						fileName.substring(0, fileName.length() - 4),
						loadSingle(f, YamlConfiguration.loadConfiguration(f)));
			} catch (Exception ex) {
				Bukkit.getLogger().warning(
						"[CustomMobs] Could not load mob file " + fileName + ": "
								+ ex);
			}
		}
	}

	public static Map<String, Object> loadSingle(File file,
			YamlConfiguration yml) {
		Map<String, Object> mob = new HashMap<>();
		String fileName = file.getName();
		if (fileName.endsWith(".yml")) {
			fileName = fileName.substring(0, fileName.length() - 4);
		}
		// Stored as read, so a file without a type gives a null type.
		String type = yml.getString("type");
		mob.put(Constants.SAV_NAME, yml.getString("name", fileName));
		mob.put(Constants.SAV_TYPE, type);
		mob.put(Constants.SAV_HEALTH, yml.getDouble("health", 20));
		mob.put(Constants.SAV_BURN, yml.getInt("burn", 0));
		mob.put(Constants.SAV_DISPLAYNAME, yml.getString("displayname", ""));
		mob.put(Constants.SAV_EXP, yml.getInt("expdrop", 0));
		mob.put(Constants.SAV_CMD, yml.getString("command", ""));
		// The default here is -1.
		mob.put(Constants.SAV_LIMIT, yml.getInt("limit", -1));
		// Only slime and lavaslime types get a size key. Other mobs have no SAV_SSIZE entry at
		// all.
		if ("slime".equalsIgnoreCase(type) || "lavaslime".equalsIgnoreCase(type)) {
			mob.put(Constants.SAV_SSIZE, yml.getInt("slimesize", 1));
		}

		// potions: effect name -> amplifier, lasting as long as the mob lives
		List<PotionEffect> potions = new ArrayList<>();
		ConfigurationSection potionSection = yml.getConfigurationSection("potions");
		if (potionSection != null) {
			for (String effect : potionSection.getKeys(false)) {
				PotionEffectType potionType = PotionEffectType.getByName(effect
						.toUpperCase(Locale.ENGLISH));
				if (potionType == null) {
					Bukkit.getLogger().warning(
							"[CustomMobs] Unknown potion effect " + effect
									+ " in " + file.getName() + ", skipping.");
					continue;
				}
				// A missing or non-integer amplifier reads as 0.
				potions.add(new PotionEffect(potionType, Integer.MAX_VALUE,
						potionSection.getInt(effect), false));
			}
		}
		mob.put(Constants.SAV_POTIONS, potions);

		// drops: each entry holds an item and its chance from 0 to 1
		Map<ItemStack, Double> drops = new HashMap<>();
		ConfigurationSection dropSection = yml.getConfigurationSection("drops");
		if (dropSection != null) {
			for (String key : dropSection.getKeys(false)) {
				ConfigurationSection drop = dropSection.getConfigurationSection(key);
				// Entries that aren't sections or hold no item are dropped. The chance defaults to
				// 1.0. Since the map is keyed by ItemStack, two equal items keep only the last
				// chance.
				ItemStack item = drop == null ? null : drop.getItemStack("item");
				if (item != null) {
					drops.put(item, drop.getDouble("chance", 1.0));
				}
			}
		}
		mob.put(Constants.SAV_DROPS, drops);

		HashMap<String, ItemStack> equip = new HashMap<>();
		ConfigurationSection equipSection = yml.getConfigurationSection("equip");
		if (equipSection != null) {
			for (String key : equipSection.getKeys(false)) {
				// HELMET, CHESTPL, LEGGINGS, BOOTS or WEAPON
				ItemStack item = equipSection.getItemStack(key);
				if (item != null) {
					// Slot names are upper-cased, so "helmet" is stored as "HELMET".
					equip.put(key.toUpperCase(Locale.ENGLISH), item);
				}
			}
		}
		mob.put(Constants.SAV_EQ, equip);
		return mob;
	}
}
