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

import net.minecraft.server.v1_7_R2.EntityMagmaCube;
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
 * Registered under the MONSTER list, which BiomeUtil and the entity registration read from this
 * annotation.
 */
@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityMagmaCube extends EntityMagmaCube {
	/**
	 * Creates a new MagmaCube
	 * @param world World to spawn the new entity in
	 */
	public NMSEntityMagmaCube(World world) {
		super(world);
	}

	// Needed for CustomMobs
	private String cmobName = null;
	/**
	 * Cleared on the first setPositionRotation call, so the custom mob roll happens only once.
	 */
	private boolean creation = true;
	/**
	 * Keeps the limit and configuration steps from repeating on later position updates.
	 */
	private boolean first = true;

	/**
	 * CustomMobs: custom entity spawn handling
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		// The position is stored before firstSpawn uses the same coordinates for mob selection.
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
		// A frequency of 0 never passes, because the roll is at least 1 and the test is a
		// less-than-or-equal.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.MAGMA_CUBE);
			if ("frequency".equalsIgnoreCase(cmobName)) {
				first = false;
				return;
			}
		} else
			creation = false;

		// Everything below runs exactly once per entity.
		if (!first) return;
		else first = false;

		// Only a named custom cube over its limit is marked dead; an unnamed one spawns normally.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null)
				dead = true;
			return;
		} else if (SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)getBukkitEntity());

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			// Get mob data
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			// Check if config is broken/errored
			if (data == null || data.isEmpty())
				return;

			// Get slime size
			String type = (String)data.get("TYPE");
			// The size is set before health, so the configured HEALTH value is applied after the
			// size change.
			if (type.equalsIgnoreCase("lavaslime"))
				setSize((Integer)data.get("SLIMESIZE"));

			// Get common properties
			Double health = (Double)data.get("HEALTH");
			Integer burn = (Integer)data.get("BURN");
			String displayname = (String)data.get("DISPLN");

			// Adjust them
			getAttributeInstance(GenericAttributes.a).setValue(health);
			// The maximum health attribute is set first so the current health is not clamped below
			// the configured value.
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

		// All five equipment slots get the same negative drop chance.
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
		try {
			// No precomputed result is used here, so each call rechecks BiomeUtil at the current
			// location.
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
		return "LavaSlime";
	}

	/**
	 * The name and id must match the vanilla magma cube registration that this class replaces.
	 */
	public static Integer getNMSTypeId() {
		return 62;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityMagmaCube.class;
	}
}
