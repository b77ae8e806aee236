// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a creature is about to spawn.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Bukkit's CreatureSpawnEvent also offers getLocation(), which this stub lacks.
 */
public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) { super(entity); this.reason = reason; }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public SpawnReason getSpawnReason() { return reason; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }

    public enum SpawnReason {
        NATURAL, JOCKEY, CHUNK_GEN, SPAWNER, EGG, SPAWNER_EGG, LIGHTNING, BED, BUILD_SNOWMAN, BUILD_IRONGOLEM,
        BUILD_WITHER, VILLAGE_DEFENSE, VILLAGE_INVASION, BREEDING, SLIME_SPLIT, REINFORCEMENTS, NETHER_PORTAL,
        DISPENSE_EGG, CUSTOM, DEFAULT
    }
}
