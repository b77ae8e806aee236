/*
 * Counts down respawn delays and spawns mobs again at their saved places. A repeating task calls
 * doTick every 20 server ticks. add and remove only queue names, and doTick applies those queues
 * after its countdown loop, removals first and then adds, so currentTimings is never changed while
 * it is being iterated. Delays come from the holder's "TIME" value and count timer runs, not
 * ticks.
 */
package emp.HellFire.Cmobs.RespawnHandling;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobSpawnEvent;
import emp.HellFire.Cmobs.CustomMobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class Respawner {

    /**
     * Holds the number of timer runs left for one mob. A start value of zero or below fires on the
     * first decrement.
     */
    public class Counter {

        private Long remaining;

        public Counter(Long time) {
            this.remaining = time;
        }

        public Long get() {
            return this.remaining;
        }

        public void decrement() {
            this.remaining = this.remaining - 1;
        }
    }

    private Map<String, Counter> currentTimings = new HashMap<>();
    private List<String> toAdd = new ArrayList<>();
    private List<String> toRemove = new ArrayList<>();

    protected Respawner(RespawnDataHolder dataHolder) {
        spawnAllFromFiles(dataHolder);
        Bukkit.getScheduler().runTaskTimer(CustomMobs.getCustomMobs(), new Runnable() {
            @Override
            public void run() {
                doTick();
            }
        }, 20, 20);
    }

    /**
     * With spawn at startup on, each saved mob is spawned at once, and a failed spawn is only
     * logged. Otherwise each mob is queued, so it spawns after its full delay.
     */
    private void spawnAllFromFiles(RespawnDataHolder dataHolder) {
        for(String s : dataHolder.respawnData.keySet()) {
            if (CustomMobs.data().spawnAtStartup()) {
                Location loc = (Location) dataHolder.respawnData.get(s).get("LOC");
                try {
                    CustomMobs.spawnCmob(loc, s, CustomMobSpawnEvent.SpawnReason.RESPAWN);
                } catch (CountedError countedError) {
                    if (countedError.getErrorCode() == 491) {
                        Bukkit.getLogger().info("Spawnlimit of " + s + " reached. Spawning denied.");
                    }
                    Bukkit.getLogger().info("Error during spawning of " + s);
                    Bukkit.getLogger().info("ErrorCode: " + countedError.getErrorCode());
                }
            }else {
                add(s);
            }
        }
    }

    public void remove(String mobName) {
        if(!toRemove.contains(mobName)) this.toRemove.add(mobName);
    }

    public void add(String mobName) {
        if(!toAdd.contains(mobName)) this.toAdd.add(mobName);
    }

    private void doTick() {
        for(String s : this.currentTimings.keySet()) {
            currentTimings.get(s).decrement();
            // Example: a TIME of 5 gives a counter of 5 at the end of the run that queued it. The
            // counter reaches 0, and the mob spawns, five runs (100 ticks) later.
            if(currentTimings.get(s).get() <= 0) {
                // A mob removed from the holder meanwhile only drops its timer.
                if(!RespawnDataHolder.getDataHolder().isRegistered(s)) { toRemove.add(s); continue; }
                Location spawn = (Location) RespawnDataHolder.getDataHolder().respawnData.get(s).get("LOC");
                try {
                    CustomMobs.spawnCmob(spawn, s, CustomMobSpawnEvent.SpawnReason.RESPAWN);
                } catch (CountedError countedError) {
                    if(countedError.getErrorCode() == 491) {
                        Bukkit.getLogger().info("Spawnlimit of " + s + " reached. Spawning denied.");
                    }
                    Bukkit.getLogger().info("Error during spawning of " + s);
                    Bukkit.getLogger().info("ErrorCode: " + countedError.getErrorCode());
                    // A failed spawn is both removed and re-added. Because removals run first, the
                    // counter is rebuilt and the mob waits its full delay again.
                    toAdd.add(s);
                }
                toRemove.add(s);
            }
        }
        for(String s : toRemove) {
            if(this.currentTimings.containsKey(s))
                this.currentTimings.remove(s);
        }
        for(String add : toAdd) {
            // A mob removed from the holder since its death gets no timer.
            if(!RespawnDataHolder.getDataHolder().isRegistered(add)) continue;
            Long time = (Long) RespawnDataHolder.getDataHolder().respawnData.get(add).get("TIME");
            // A mob that is already counting down keeps its current counter.
            if(!this.currentTimings.containsKey(add)) this.currentTimings.put(add, new Counter(time));
        }
        this.toAdd.clear();
        this.toRemove.clear();
    }
}
