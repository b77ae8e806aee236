package emp.HellFire.nms.v1_7_R2;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.SpawnLimit;
import emp.HellFire.nms.BiomeUtil;
import emp.HellFire.nms.NMSEntity;
import emp.HellFire.nms.NMSListTarget;
import emp.HellFire.nms.SpawnUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.server.v1_7_R2.EntityHorse;
import net.minecraft.server.v1_7_R2.GenericAttributes;
import net.minecraft.server.v1_7_R2.MobEffect;
import net.minecraft.server.v1_7_R2.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

/**
 * Registered under the ANIMAL list, which BiomeUtil and the NMS entity registration read from this
 * annotation.
 */
@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityHorse extends EntityHorse {
	/**
	 * Creates a new Horse
	 * @param world World to spawn the new entity in
	 */
	public NMSEntityHorse(World world) {
		super(world);
	}

	// Needed attributes
	private String cmobName = null;
	/**
	 * Stays true only until the first setPositionRotation call, so the custom mob roll happens at
	 * most once per entity.
	 */
	private boolean creation = true;
	/**
	 * When true, canSpawn returns the cached canSpawn value instead of running BiomeUtil again.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	private boolean repeat = true;
	/**
	 * Guards the spawn-limit and configuration steps so later position updates, such as movement
	 * or teleports, do not apply them again.
	 */
	private boolean first = true;

	/**
	 * CustomMobs: custom entity spawn handling
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		// The position is stored first so that the Bukkit entity and the Location used in
		// firstSpawn already match the spawn point.
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	/**
	 * CustomMobs: custom entity spawn handling
	 * @param x X-coordinate
	 * @param y Y-coordinate
	 * @param z Z-coordinate
	 */
	private void firstSpawn(double x, double y, double z) {
		// nextInt(100) + 1 gives a value from 1 to 100, so a frequency of 30 passes on rolls 1 to
		// 30, which is 30 of 100.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.HORSE);
			// Returning here also clears first, so a later call skips the roll and never runs
			// the limit check.
			if ("frequency".equalsIgnoreCase(cmobName)) {
				first = false;
				return;
			}
		} else
			creation = false;

		// Everything below runs exactly once, on the first call that gets past the selection step.
		if (!first) return;
		else first = false;

		// A horse with no custom name is never killed here; only a named custom mob over its limit
		// is marked dead.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null)
				dead = true;
			return;
		} else if (SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)getBukkitEntity());

		// Only selected custom mobs get configured; plain horses keep their vanilla state.
		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			// Get mob data
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			// Check if config is broken/errored
			if (data == null || data.isEmpty())
				return;

			// Get common properties
			Double health = (Double)data.get("HEALTH");
			Integer burn = (Integer)data.get("BURN");
			String displayname = (String)data.get("DISPLN");

			// Adjust them
			getAttributeInstance(GenericAttributes.a).setValue(health);
			// The max-health attribute is set before the current health, so the new health is not
			// clamped to the old maximum.
			setHealth(health.floatValue());
			fireTicks = burn;
			setCustomNameVisible((displayname != null && displayname.length() > 0));
			if (getCustomNameVisible()) {
				if (displayname.length() > 64)
					displayname = displayname.substring(0, 64);
				setCustomName(displayname);
			}

			// Handle equipment
			handleEquipment(data);
			// Handle potion effects
			handlePotionEffects(data);
			// Set filename metadata
			getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));

			// Precompute the spawn check
			if (repeat) {
				// This runs after the equipment, effects and metadata are applied, so BiomeUtil
				// sees the fully configured entity and its result is cached.
				canSpawn = canSpawn();
				preCheck = true;
			}
		}
	}

	/**
	 * CustomMobs: Adds potion effects to the mob, according to the configuration
	 * @param data Configuration data
	 */
	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
		for (PotionEffect effect : effects) {
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	/**
	 * CustomMobs: Equips the mob according to the configuration
	 * @param data Configuration data
	 */
	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>)data.get("EQUIP");
		if (eq == null || eq.isEmpty())
			return;

		if (eq.containsKey("WEAPON"))
			setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
		if (eq.containsKey("HELMET"))
			setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
		if (eq.containsKey("CHESTPL"))
			setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
		if (eq.containsKey("LEGGINGS"))
			setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
		if (eq.containsKey("BOOTS"))
			setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));

		// All five slots, 0 to 4, get the same negative chance regardless of which items were set.
		dropChances[0] = -0.1f;
		dropChances[1] = -0.1f;
		dropChances[2] = -0.1f;
		dropChances[3] = -0.1f;
		dropChances[4] = -0.1f;
	}

	/**
	 * Checks if this entity can spawn
	 */
	@Override
    public boolean canSpawn() {
		// Any exception from the list lookup is reported and treated as not spawnable.
		try {
			// Return precomputed check
			if (preCheck)
				return canSpawn;

			// If not precomputed, check with BiomeUtil
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	/*
	 * GET-METHODS
	 */
	public String getCmobName() {
		return cmobName;
	}

	/*
	 * NMSEntity interfacing methods
	 */
	public static String getNMSTypeName() {
		return "EntityHorse";
	}

	/**
	 * The type name and id must match the vanilla horse registration that this class replaces.
	 */
	public static Integer getNMSTypeId() {
		return 100;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityHorse.class;
	}
}
