package emp.HellFire.Cmobs;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;

public class MobFactory {
	public static void checkMobsfolderExisting() {
		File folder = new File(CustomMobs.getCustomMobs().getDataFolder(), "Mobs");
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * Saves a new mob file with default values.
	 * 
	 * @return 0 if saved, 1 if the mob already exists, 2 if the file couldn't be written
	 */
	public static int saveNewMob(String type, String name) {
		// The name is used as the file name as is; an existing file is never overwritten.
		File f = new File(CustomMobs.getMobFolder(), name + ".yml");
		if (f.exists()) {
			return 1;
		}
		try {
			CustomMobs.getDefaultConfig(name, type).save(f);
		} catch (IOException e) {
			Bukkit.getLogger().warning(
					"[CustomMobs] Could not save mob file " + f.getName() + ": "
							+ e.getMessage());
			// The mob files aren't reloaded when the save fails.
			return 2;
		}
		// Reads the new file in, so the mob can be spawned without a restart.
		CustomMobs.reloadMobfiles();
		return 0;
	}
}
