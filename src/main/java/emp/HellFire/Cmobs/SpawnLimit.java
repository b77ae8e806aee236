/*
 * Keeps, per custom mob name, a count and a list of living entities so spawning code can ask
 * whether another may appear. update() loads the limits from CustomMobs.presavedmobs; until it
 * runs no mob has a limit. A mob with no limit or a limit of -1 is neither capped nor tracked.
 * addOne and removeOne adjust the count on spawn and death, and a once-a-second sweep drops
 * entities that died without removeOne. All state sits in one shared instance.
 */
package emp.HellFire.Cmobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Listener;

public class SpawnLimit implements Listener {

  private Map<String, Integer> spawned = new HashMap<>();
  private Map<String, List<LivingEntity>> spawnedLiving = new HashMap<>();

  private Map<String, Integer> limits = new HashMap<>();
  private Map<String, List<LivingEntity>> toRemove = new HashMap<>();

  private static SpawnLimit ourInstance = new SpawnLimit();

  public static SpawnLimit getInstance() {
    return ourInstance;
  }

  private SpawnLimit() {
    // Runs check() every 20 ticks on the main thread, where the counts change and entities are
    // read, starting 20 ticks after the singleton is created.
    Bukkit.getScheduler().runTaskTimer(CustomMobs.getCustomMobs(), new Runnable() {
      @Override
      public void run() {
        check();
      }
    }, 20, 20);
  }

  /**
   * Dead entities are gathered into toRemove first and removed in a second loop, since removing
   * from a list while iterating it throws ConcurrentModificationException.
   */
  private void check() {
    for (String mobName : spawnedLiving.keySet()) {
      List<LivingEntity> entities = new ArrayList<>();
      for (LivingEntity entity : spawnedLiving.get(mobName)) {
        if (entity.isDead()) {
          entities.add(entity);
        }
        toRemove.put(mobName, entities);
      }
    }

    int removed = countEntities(toRemove);
    if (removed > 0) {
      Bukkit.getLogger().info("[CustomMobs] " + removed + " Entities got removed without neutral reason!");
    }

    for (String s : toRemove.keySet()) {
      for (LivingEntity entity : toRemove.get(s)) {
        // Each dead entity lowers its mob's count by one, so a count of 3 with two dead entities
        // ends at 1.
        spawned.put(s, spawned.get(s) - 1);
        spawnedLiving.get(s).remove(entity);
      }
    }
    // Emptied so the next sweep starts without stale entries.
    toRemove.clear();
  }

  private int countEntities(Map<String, List<LivingEntity>> entitiesByMob) {
    int count = 0;
    for (String key : entitiesByMob.keySet()) {
      count += entitiesByMob.get(key).size();
    }
    return count;
  }

  /**
   * Rebuilds the limits from scratch, so a mob gone from presavedmobs loses its limit, while
   * existing counts are kept.
   */
  public void update() {

    limits.clear();

    for (String mob : CustomMobs.presavedmobs.keySet()) {
      Integer limit = (Integer) CustomMobs.presavedmobs.get(mob).get("LIMIT");
      limits.put(mob, limit);
    }

  }

  public boolean canSpawn(String mobName) {
    if (mobName == null) {
      return false;
    }
    Integer limit = getLimit(mobName);
    // Example: with limit 3, a count of 2 allows a spawn and a count of 3 does not; a mob not yet
    // counted is allowed.
    if (limit == null || limit == -1) {
      return true;
    }
    Integer count = spawned.get(mobName);
    return count == null || count < limit;

  }

  /**
   * Returns the tracked list itself, or null when no entity of that mob has been counted.
   */
  public List<LivingEntity> getAlive(String mobName) {
    return spawnedLiving.get(mobName);
  }

  public void addOne(String mobName, LivingEntity entity) {
    if (mobName == null) {
      return;
    }
    Integer limit = getLimit(mobName);
    if (limit == null || limit == -1) {
      return;
    }
    if (spawned.containsKey(mobName)) {
      spawned.put(mobName, spawned.get(mobName) + 1);
      spawnedLiving.get(mobName).add(entity);
    } else {
      spawned.put(mobName, 1);
      List<LivingEntity> list = new ArrayList<>();
      list.add(entity);
      spawnedLiving.put(mobName, list);
    }
  }

  public void removeOne(String mobName, LivingEntity entity) {
    if (mobName == null) {
      return;
    }
    Integer limit = getLimit(mobName);
    if (limit == null || limit == -1) {
      return;
    }
    if (this.spawned.containsKey(mobName)) {
      this.spawned.put(mobName, this.spawned.get(mobName) - 1);
      // Dropped from the alive list at once, so check() doesn't count the death a second time.
      spawnedLiving.get(mobName).remove(entity);
    }
  }

  public Integer getLimit(String mob) {
    return limits.get(mob);
  }

}
