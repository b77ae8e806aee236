/*
 * Ocelot subclass that may turn itself into a configured custom mob the first time it is
 * positioned. setPositionRotation hands the new coordinates to firstSpawn, which rolls against the
 * configured frequency and asks SpawnUtils for a mob name. It then checks and counts that name
 * with SpawnLimit and applies health, burn time, display name, equipment, potion effects and a
 * metadata tag. Finally it stores canSpawn's answer so later spawn checks reuse it.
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

import net.minecraft.server.v1_7_R1.EntityOcelot;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityOcelot extends EntityOcelot {
	public NMSEntityOcelot(World world) {
		super(world);
	}

	/**
	 * Chosen custom mob name; stays null for a plain ocelot.
	 */
	private String cmobName = null;
	/**
	 * True only until the first firstSpawn call, so the frequency roll happens at most once.
	 */
	private boolean creation = true;
	/**
	 * Once true, canSpawn returns the stored canSpawn field instead of asking BiomeUtil again.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	/**
	 * Cleared after the first setup pass, so repositioning later skips the limit check and the
	 * setup.
	 */
	private boolean first = true;

	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		// The parent moves the entity first, so selectMob and the later checks see the new
		// position.
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		/* If the cmob has not been set and it should be... */
		if (creation && cmobName == null
				&& new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			// Example: with frequency 30, nextInt(100)+1 gives 1 to 100, so rolls 1 to 30 pass,
			// about 30 times in 100.
			creation = false;
			/* Select a custom mob for this location. */
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.OCELOT);
			/* If selectMob returned the "frequency" marker... */
			if ("frequency".equalsIgnoreCase(cmobName)) {
				first = false;
				return;
			}
		} else {
			// A failed roll leaves cmobName null, so the ocelot stays plain.
			creation = false;
		}

		if (!first) {
			return;
		}
		first = false;

		// The limit is asked even when cmobName is null; a refusal then just ends setup, while a
		// refusal for a named mob marks the entity dead.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				this.dead = true;
			}
			return;
		} else if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Counts this entity against its mob name's limit.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		}

		/* If a custom mob was selected... */
		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {

			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

			/* If there was a return and it was not empty... */
			if (data != null && !data.isEmpty()) {
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				// HEALTH sets the attribute a and then the current health to the same value.
				this.getAttributeInstance(GenericAttributes.a).setValue(
						health);
				this.setHealth(health.floatValue());
				// BURN is the number of fire ticks the mob starts with.
				this.fireTicks = burn;

				this.setCustomNameVisible(displayname != null
						&& displayname.length() > 0);
				if (this.getCustomNameVisible()) {
					if (displayname.length() > 64) {
						// Cuts the name to 64 characters, the most that the check allows.
						displayname = displayname.substring(0, 64);
					}
					this.setCustomName(displayname);
				}

				handleEquipment(data);

				handlePotionEffects(data);

				// Tags the Bukkit entity with its mob name so other code can tell which custom mob
				// it is.
				this.getBukkitEntity().setMetadata("CustomMobs-Filename",
						new FixedMetadataValue(CustomMobs.getCustomMobs(),
								cmobName));

				// preCheck is still false here, so this call runs the full BiomeUtil check;
				// setting preCheck afterwards freezes that answer.
				canSpawn = canSpawn();
				preCheck = true;
			}
		}
	}

	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

		for (PotionEffect effect : effects) {
			// Each Bukkit effect is rebuilt as a MobEffect from its type id, duration, amplifier
			// and ambient flag.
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

		// Slots: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; a missing key leaves that
		// slot unchanged.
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

		// All five drop chances become -0.1, below zero, even for slots left empty; this is
		// skipped when EQUIP is null or empty.
		this.dropChances[0] = -0.1f;
		this.dropChances[1] = -0.1f;
		this.dropChances[2] = -0.1f;
		this.dropChances[3] = -0.1f;
		this.dropChances[4] = -0.1f;
	}

	public boolean canSpawn() {
		try {
		if (preCheck) {
			return canSpawn;
		}
		
		return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX,
				this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(),
				getBukkitEntity());
		} catch (Exception e) {
			// Any exception is reported through handleListLoadFail and counts as not allowed to
			// spawn.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	public String getCmobName() {
		return this.cmobName;
	}

	/**
	 * Static descriptors of the base type: name "Ozelot", id 98 and the EntityOcelot class.
	 */
	public static String getNMSTypeName() {
		return "Ozelot";
	}

	public static Integer getNMSTypeId() {
		return 98;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityOcelot.class;
	}
}
