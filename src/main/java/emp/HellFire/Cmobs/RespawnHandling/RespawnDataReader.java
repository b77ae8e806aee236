package emp.HellFire.Cmobs.RespawnHandling;

import emp.HellFire.Cmobs.CustomMobs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class RespawnDataReader {

    /**
     * Resolved when this class loads, so CustomMobs.getCustomMobs() must already return the plugin
     * by then.
     */
    public static final File dataFile = new File(CustomMobs.getCustomMobs().getDataFolder(), "RespawnSettings.dat");
    private YamlConfiguration yaml;

    protected RespawnDataReader() {
        if(!dataFile.exists()) {
            try { dataFile.createNewFile(); } catch (IOException ignored) {}
        }
        this.yaml = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Reads the DataFile
     * @return Data loaded from DataFile, empty if nothing found
     */
    public Map<String, Map<String, Object>> readData() {
        Map<String, Map<String, Object>> data = new HashMap<>();

        // entries are stored as sub-sections of "sav", one per mob
        ConfigurationSection entries = yaml.getConfigurationSection("sav");
        if(entries == null) return data;
        for(String mobName : entries.getKeys(false)) {
            Map<String, Object> mobData = new HashMap<>();
            String locSerialized = yaml.getString("sav." + mobName + ".loc");
            // A missing time reads as -1. The first tick decrements it to -2, which is <= 0, so
            // such a mob respawns one tick after it is queued.
            Long timeAfterDeath = yaml.getLong("sav." + mobName + ".time", -1L);
            mobData.put("LOC", deserialize(locSerialized));
            mobData.put("TIME", timeAfterDeath);
            data.put(mobName, mobData);
        }
        return  data;
    }

    /**
     * Writes to Files
     * @param data What data to write in to the DataFile
     */
    public void write(Map<String, Map<String, Object>> data) {

        // The file is deleted and reloaded so the YAML starts empty. Entries no longer in data
        // therefore disappear from disk. Create and save errors are swallowed.
        YamlConfiguration old = this.yaml;
        dataFile.delete();
        if(!dataFile.exists()) {
            try { dataFile.createNewFile(); } catch (IOException ignored) {}
        }
        this.yaml = YamlConfiguration.loadConfiguration(dataFile);

        for(String mob : data.keySet()) {
            Location loc = (Location) data.get(mob).get("LOC");
            // A place in a world that isn't loaded keeps what the file had for it.
            String locSerialized = loc.getWorld() == null ? old.getString("sav." + mob + ".loc") : serialize(loc);
            Long time = (Long) data.get(mob).get("TIME");
            yaml.set("sav." + mob + ".loc", locSerialized);
            yaml.set("sav." + mob + ".time", time);
        }
        try { yaml.save(dataFile); } catch (IOException ignored) {}

    }

    /**
     * Turns a serialized location into a real one
     * @param serialized The serialized string
     * @return The Location
     */
    private Location deserialize(String serialized) {
        // Expects "world;x;y;z" with integer coordinates. Bukkit.getWorld returns null when no
        // world of that name is loaded.
        String [] spl = serialized.split(";");
        return new Location(Bukkit.getWorld(spl[0]), Integer.parseInt(spl[1]), Integer.parseInt(spl[2]), Integer.parseInt(spl[3]));
    }

    private String serialize(Location location) {
        // Only block coordinates are kept, and yaw and pitch are lost. For example, x 10.7 is
        // saved as 10 and x -0.5 as -1.
        return location.getWorld().getName() + ";" + location.getBlockX() + ";" + location.getBlockY() + ";" + location.getBlockZ();
    }

}
