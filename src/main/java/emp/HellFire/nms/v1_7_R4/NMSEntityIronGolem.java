/*
 * Turns an iron golem into a configured custom mob on its first positioning and routes spawn
 * checks through BiomeUtil. setPositionRotation calls firstSpawn, which rolls against the
 * configured frequency, selects a mob name through SpawnUtils, counts the entity in SpawnLimit,
 * then applies the name's health, fire ticks, display name, equipment, potions and a metadata tag.
 * The creation and first flags limit this to one run per entity. Unlike the horse variant,
 * canSpawn keeps no cached answer and calls BiomeUtil every time.
 */
package emp.HellFire.nms.v1_7_R4;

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

import net.minecraft.server.v1_7_R4.EntityIronGolem;
import net.minecraft.server.v1_7_R4.GenericAttributes;
import net.minecraft.server.v1_7_R4.MobEffect;
import net.minecraft.server.v1_7_R4.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.AMBIENT)
public class NMSEntityIronGolem extends EntityIronGolem {

	public NMSEntityIronGolem(World world) {
		super(world);
	}

	/**
	 * Null for a plain golem; otherwise the specification name handed to SpawnLimit, BiomeUtil and
	 * getCmobName.
	 */
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * Cleared on the first pass, or when selection yields "frequency", so later positioning never
	 * repeats setup.
	 */
	private boolean first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// Runs after the superclass call; the coordinates passed here become the Location used for
		// mob selection.
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		if (!creation) {
			creation = false;
		} else if (cmobName != null) {
			creation = false;
		} else if ((new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()) {
			creation = false;
			// Select Mob from Type.
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.IRON_GOLEM);
			// "frequency" means no mob was selected. This clears first before returning; a null
			// result falls through as a plain mob.
			if ("frequency".equalsIgnoreCase(cmobName)) {
				first = false;
				return;
			}
		} else {
			creation = false;
		}
		if (!first) {
			return;
		}
		first = false;
		// A null name is checked too; only a refused custom golem is marked dead, and a refused
		// plain one simply skips setup.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Registers this entity under its name, including null for plain golems.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		}
		if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
			return;
		}	
		// No stored properties means the golem stays counted but gets none of the settings below.
		final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		if (data == null || data.isEmpty())
			return;

		// HEALTH and BURN are unboxed below, so they must be a Double and an Integer.
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		// The maximum is raised first because setHealth is capped by it; HEALTH 150.0 yields 150
		// of 150.
		getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
		setHealth(health.floatValue());
		
		this.fireTicks = burn.intValue();

		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// A name over 64 characters keeps only its first 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		
		handleEquipment(data);
		
		handlePotionEffects(data);
		
		// The tag stores the specification name under the plugin returned by
		// CustomMobs.getCustomMobs().
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(
				CustomMobs.getCustomMobs(), cmobName));
	}
	
	private void handlePotionEffects(Map<String, Object> data) {
		// A null POTIONS entry would make the loop throw; each effect is copied into a MobEffect
		// by type id, duration, amplifier and ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(),
					effect.getAmplifier(), effect.isAmbient()));
		}
	}

	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		if (eq == null || eq.isEmpty()) {
			return;
		}

		if (eq.containsKey("WEAPON")) {
			this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
		}
		if (eq.containsKey("HELMET")) {
			this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
		}
		if (eq.containsKey("CHESTPL")) {
			this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
		}
		if (eq.containsKey("LEGGINGS")) {
			this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
		}
		if (eq.containsKey("BOOTS")) {
			this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
		}
		
		// Reached only with a non-empty map, and sets every slot's drop chance negative whether or
		// not it got an item.
		dropChances[0] = -0.1f;
		dropChances[1] = -0.1f;
		dropChances[2] = -0.1f;
		dropChances[3] = -0.1f;
		dropChances[4] = -0.1f;
	}
	
	@Override
	public boolean canSpawn() {
		try {
			// Recomputed on each call from the current position, the vanilla super.canSpawn()
			// result and the mob name; exceptions go to handleListLoadFail and give false.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(),
					cmobName, world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}

	public String getCmobName() {
		return cmobName;
	}
	
	/**
	 * Static type name, id and base class, readable without an instance.
	 */
	public static String getNMSTypeName() {
		return "VillagerGolem";
	}
	
	public static Integer getNMSTypeId() {
		return 99;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityIronGolem.class;
	}
}
