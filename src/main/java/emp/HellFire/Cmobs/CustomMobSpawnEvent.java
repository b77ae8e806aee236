package emp.HellFire.Cmobs;

import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a CustomMob spawns. Cancelling it removes the mob or stops its spawn.
 */
public class CustomMobSpawnEvent extends Event implements Cancellable {
	/**
	 * Bukkit finds handlers through the static getHandlerList; getHandlers must return this same
	 * list.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final LivingEntity spawned;
	private final Block block;
	private final SpawnReason reason;
	private final String mobName;
	/**
	 * Starts uncancelled; acting on the flag is up to the code that calls the event.
	 */
	private boolean cancelled = false;

	/**
	 * Leaves the block null; meant for reasons other than SPAWNER.
	 */
	public CustomMobSpawnEvent(LivingEntity spawned, SpawnReason reason,
			String mobName) {
		this(spawned, null, reason, mobName);
	}

	/**
	 * @param block
	 *            Block the spawner spawned the mob at, null for other reasons
	 */
	public CustomMobSpawnEvent(LivingEntity spawned, Block block,
			SpawnReason reason, String mobName) {
		this.spawned = spawned;
		this.block = block;
		this.reason = reason;
		this.mobName = mobName;
	}

	public LivingEntity getSpawned() {
		return spawned;
	}

	public Block getBlock() {
		return block;
	}

	public SpawnReason getSpawnReason() {
		return reason;
	}

	public String getMobName() {
		return mobName;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	/**
	 * This plugin's own enum, not Bukkit's CreatureSpawnEvent.SpawnReason, which also has a
	 * CUSTOM.
	 */
	public enum SpawnReason {
		// Spawned by a CustomSpawner
		SPAWNER,
		// Respawned after its respawn time
		RESPAWN,
		// Replaced a natural spawn
		RANDOM,
		// Extra mob of a natural group spawn
		RANDOM_GROUP,
		// Spawned by another plugin through CustomMobs.spawnCmob
		CUSTOM
	}
}
