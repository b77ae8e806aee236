/*
 * Keeps the plugin's spawners across restarts in a YAML file in the data folder. save rebuilds the
 * whole file from the CustomMobs.spawners, mobinspawner and earlyspawn maps. load reads it back
 * and hands each entry to setupMobSpawner. delete removes one entry. Because save writes only what
 * the maps hold, an entry that load skipped is dropped from the file on the next save.
 */
package emp.HellFire.Cmobs;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps the CustomSpawners across restarts in SpawnerBackup.dat. Each spawner is an entry of
 * "spawners" keyed "world;x;y;z" with its mob and, if set, its fixed delay.
 */
public class BackupSaving {

	private static File getFile() {
		return new File(CustomMobs.getCustomMobs().getDataFolder(), "SpawnerBackup.dat");
	}

	/**
	 * A fresh YamlConfiguration is used, so the old file content is replaced entirely.
	 */
	public static void save() {
		File f = getFile();
		YamlConfiguration yml = new YamlConfiguration();
		ConfigurationSection section = yml.createSection("spawners");
		for (Block b : CustomMobs.spawners.keySet()) {
			String mob = CustomMobs.mobinspawner.get(b);
			// Blocks without a mob name are not written, so load won't restore them.
			if (mob == null) {
				continue;
			}
			// Example: a block in "world" at 10, 64, -5 gets the key "world;10;64;-5".
			ConfigurationSection entry = section.createSection(toKey(b.getLocation()));
			entry.set("mob", mob);
			if (CustomMobs.earlyspawn.containsKey(b)) {
				entry.set("delay", CustomMobs.earlyspawn.get(b));
			}
		}
		write(yml, f);
	}

	public static void load() {
		File f = getFile();
		if (!f.exists()) {
			return;
		}
		ConfigurationSection section = YamlConfiguration.loadConfiguration(f)
				.getConfigurationSection("spawners");
		if (section == null) {
			return;
		}
		for (String key : section.getKeys(false)) {
			// A world name holding ';' splits into more than four parts and is rejected below.
			String[] spl = key.split(";");
			ConfigurationSection entry = section.getConfigurationSection(key);
			String mob = entry == null ? null : entry.getString("mob");
			if (spl.length != 4 || mob == null) {
				Bukkit.getLogger().warning("[CustomMobs] Invalid spawner entry " + key + " in SpawnerBackup.dat, skipping.");
				continue;
			}
			// The worlds must be loaded before load runs, or their spawners are skipped.
			World w = Bukkit.getWorld(spl[0]);
			if (w == null) {
				Bukkit.getLogger().warning("[CustomMobs] World " + spl[0] + " of spawner " + key + " isn't loaded, skipping.");
				continue;
			}
			try {
				Block b = w.getBlockAt(Integer.parseInt(spl[1]), Integer.parseInt(spl[2]), Integer.parseInt(spl[3]));
				// A missing delay is passed as 0.
				CustomMobs.data().setupMobSpawner(b, entry.getInt("delay", 0), mob);
			} catch (NumberFormatException ex) {
				Bukkit.getLogger().warning("[CustomMobs] Invalid spawner entry " + key + " in SpawnerBackup.dat, skipping.");
			}
		}
	}

	/**
	 * Removes the spawner at the location from the file.
	 * 
	 * @return TRUE if the file had an entry for it, FALSE if not
	 */
	public static boolean delete(Location loc) {
		File f = getFile();
		if (!f.exists()) {
			return false;
		}
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
		String path = "spawners." + toKey(loc);
		// The file is only rewritten when an entry was actually removed.
		if (!yml.contains(path)) {
			return false;
		}
		yml.set(path, null);
		write(yml, f);
		return true;
	}

	/**
	 * Block coordinates are used, so every location inside one block maps to the same key. The
	 * location's world must not be null.
	 */
	private static String toKey(Location loc) {
		return loc.getWorld().getName() + ";" + loc.getBlockX() + ";"
				+ loc.getBlockY() + ";" + loc.getBlockZ();
	}

	/**
	 * Failures are only logged, so delete still returns true and save reports nothing.
	 */
	private static void write(YamlConfiguration yml, File f) {
		try {
			yml.save(f);
		} catch (IOException e) {
			Bukkit.getLogger().warning("[CustomMobs] Could not write SpawnerBackup.dat: " + e.getMessage());
		}
	}
}
