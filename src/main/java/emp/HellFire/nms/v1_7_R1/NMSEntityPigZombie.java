/*
 * Zombie pigman subclass, listed as a monster, that may become a configured custom mob when first
 * positioned. setPositionRotation calls firstSpawn, which rolls against the frequency, lets
 * SpawnUtils pick a mob name, checks and counts it with SpawnLimit, then applies baby form,
 * health, fire ticks, display name, equipment, potion effects and a metadata tag. Unlike the
 * animal variants it keeps no stored spawn answer, so every canSpawn call consults BiomeUtil.
 */
package emp.HellFire.nms.v1_7_R1;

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

import net.minecraft.server.v1_7_R1.EntityPigZombie;
import net.minecraft.server.v1_7_R1.GenericAttributes;
import net.minecraft.server.v1_7_R1.MobEffect;
import net.minecraft.server.v1_7_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityPigZombie extends EntityPigZombie {

	/**
	 * Selected custom mob name, null when none was chosen.
	 */
	private String cmobName = null;
	/**
	 * Lets the frequency roll run only on the first call.
	 */
	private boolean creation = true;
	/**
	 * Guards the limit check and setup so they run a single time.
	 */
	private boolean first = true;

	public NMSEntityPigZombie(World world) {
		super(world);
	}

	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// Runs after the parent has moved the entity, so the location used is the new one.
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		/* If the cmob has not been set and it should be... */
		if (creation && cmobName == null
				&& new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			creation = false;
			/* Select a custom mob for this location. */
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.PIG_ZOMBIE);
			/* If selectMob returned the "frequency" marker... */
			if ("frequency".equalsIgnoreCase(cmobName)) {
				// Clearing first here also makes every later call return early.
				first = false;
				return;
			}
		} else {
			// Any call after the first, or a failed roll, just clears creation.
			creation = false;
		}

		if (!first) {
			return;
		}
		first = false;

		// A refusal marks the entity dead only when a mob name was chosen.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				this.dead = true;
			}
			return;
		} else if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Counts this entity toward the limit for its mob name.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		}

		/* If a custom mob was selected... */
		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {

			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

			/* If there was a return and it was not empty... */
			if (data != null && !data.isEmpty()) {
				// The type "babypigman", in any letter case, makes the mob a baby.
				String type = (String) data.get("TYPE");
				if (type.equalsIgnoreCase("babypigman")) {
					this.setBaby(true);
				}
				
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				// HEALTH goes to the attribute a and then to current health.
				this.getAttributeInstance(GenericAttributes.a).setValue(
						health);
				this.setHealth(health.floatValue());
				// BURN gives the starting fire ticks.
				this.fireTicks = burn;

				this.setCustomNameVisible(displayname != null
						&& displayname.length() > 0);
				if (this.getCustomNameVisible()) {
					if (displayname.length() > 64) {
						// Cuts the name to 64 characters, the most the check allows.
						displayname = displayname.substring(0, 64);
					}
					this.setCustomName(displayname);
				}

				handleEquipment(data);

				handlePotionEffects(data);

				// Tags the Bukkit entity with the chosen mob name under "CustomMobs-Filename".
				this.getBukkitEntity().setMetadata("CustomMobs-Filename",
						new FixedMetadataValue(CustomMobs.getCustomMobs(),
								cmobName));
			}
		}
	}

	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

		// Each configured PotionEffect becomes a MobEffect with the same id, duration, amplifier
		// and ambient flag.
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(),
					effect.getDuration(), effect.getAmplifier(), effect
							.isAmbient()));
		}
	}

	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		HashMap<String, ItemStack> equipment = (HashMap<String, ItemStack>) data
				.get("EQUIP");
		if (equipment == null || equipment.isEmpty()) {
			return;
		}

		// Keys map to slots WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; missing keys leave
		// slots untouched.
		if (equipment.containsKey("WEAPON")) {
			this.setEquipment(0,
					CraftItemStack.asNMSCopy(equipment.get("WEAPON")));
		}
		if (equipment.containsKey("HELMET")) {
			this.setEquipment(4,
					CraftItemStack.asNMSCopy(equipment.get("HELMET")));
		}
		if (equipment.containsKey("CHESTPL")) {
			this.setEquipment(3,
					CraftItemStack.asNMSCopy(equipment.get("CHESTPL")));
		}
		if (equipment.containsKey("LEGGINGS")) {
			this.setEquipment(2,
					CraftItemStack.asNMSCopy(equipment.get("LEGGINGS")));
		}
		if (equipment.containsKey("BOOTS")) {
			this.setEquipment(1,
					CraftItemStack.asNMSCopy(equipment.get("BOOTS")));
		}

		// All five drop chances are set to -0.1, including empty slots.
		this.dropChances[0] = -0.1f;
		this.dropChances[1] = -0.1f;
		this.dropChances[2] = -0.1f;
		this.dropChances[3] = -0.1f;
		this.dropChances[4] = -0.1f;
	}

	public boolean canSpawn() {
		try {
		// Passes the current position, this class, the mob name, the world and the parent's own
		// answer to BiomeUtil.
		return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX,
				this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(),
				getBukkitEntity());
		} catch (Exception e) {
			// An exception is reported and the spawn refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	public String getCmobName() {
		return this.cmobName;
	}

	/**
	 * Static descriptors: name "PigZombie", id 57 and the EntityPigZombie base class.
	 */
	public static String getNMSTypeName() {
		return "PigZombie";
	}

	public static Integer getNMSTypeId() {
		return 57;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityPigZombie.class;
	}
}
