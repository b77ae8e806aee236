/*
 * Keeps, in one shared instance, the map from mob name to its respawn place ("LOC") and delay
 * ("TIME"), loaded through RespawnDataReader when the class is first initialized. Deaths of
 * registered mobs are queued on the Respawner, and every add or remove passes the whole map back
 * to the reader to be written to the file.
 */
package emp.HellFire.Cmobs.RespawnHandling;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;

public class RespawnDataHolder {

    private static RespawnDataHolder dataHolder = new RespawnDataHolder();

    private RespawnDataReader dataReader;
    private Respawner respawner;

    protected Map<String, Map<String, Object>> respawnData;


    /**
     * respawnData must be filled before the Respawner is built, because the Respawner constructor
     * reads this map right away.
     */
    private RespawnDataHolder() {
        this.dataReader = new RespawnDataReader();
        this.respawnData = dataReader.readData();
        this.respawner = new Respawner(this);
    }

    public static RespawnDataHolder getDataHolder() {
        return dataHolder;
    }

    public RespawnDataReader getDataReader() {
        return dataReader;
    }

    public Respawner getRespawner() {
        return respawner;
    }

    public void handleDeath(String mobName) {
        if(respawnData.containsKey(mobName)) {
            this.respawner.add(mobName);
        }
    }

    public boolean isRegistered(String mobname) {
        return this.respawnData.containsKey(mobname);
    }

    public void writeToFile() {
        dataReader.write(this.respawnData);
    }

    public void remove(String mobname) {
        this.respawnData.remove(mobname);
        writeToFile();
    }

    /**
     * Replaces any earlier entry for the same mob name.
     */
    public void add(String mob, Long time, Location location) {
        Map<String, Object> data = new HashMap<>();
        data.put("LOC", location);
        data.put("TIME", time);
        this.respawnData.put(mob, data);
        writeToFile();
    }
}
