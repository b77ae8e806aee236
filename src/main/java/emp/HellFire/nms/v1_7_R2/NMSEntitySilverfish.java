/*
 * Turns a silverfish into a configured custom mob on its first placement. setPositionRotation
 * hands each new position to firstSpawn, but only the first call rolls against the frequency and
 * picks a name through SpawnUtils. That call registers the entity with SpawnLimit, killing a
 * refused named mob, then applies health, fire ticks, name, equipment, potion effects and a
 * filename tag from the specification map. canSpawn stores nothing and consults BiomeUtil on every
 * call.
 */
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

import net.minecraft.server.v1_7_R2.EntitySilverfish;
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

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntitySilverfish extends EntitySilverfish {
	public NMSEntitySilverfish(World world) {
		super(world);
	}

	private String cmobName = null;
	/**
	 * Cleared on the first placement in every branch, so the roll is never repeated.
	 */
	private boolean creation = true;
	/**
	 * Keeps the limit and customization steps to a single placement.
	 */
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null) {
			// The roll gives 1 to 100, so a frequency of 10 passes on the 10 values 1 to 10; 100
			// passes on all 100.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data()
					.getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(),
						x, y, z), EntityType.SILVERFISH);
				// Returning here clears first too, so a later placement never reaches the limit
				// step.
				if ("frequency".equalsIgnoreCase(cmobName)) {
					first = false;
					return;
				}
			} else
				creation = false;
		} else
			creation = false;

		if (!first)
			return;
		else
			first = false;

		// A failed roll leaves the name null; a refusal then returns without marking the
		// silverfish dead.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null)
				this.dead = true;
			return;
		}

		// Asks the limit again and counts the entity, using a null name for a plain silverfish.
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName,
					(LivingEntity) this.getBukkitEntity());
		}
		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data()
					.getSpecificationProperties(cmobName);
			// Without a specification the silverfish remains counted but keeps its defaults.
			if (data == null || data.isEmpty())
				return;
			// TYPE,HEALTH,BURN,EQUIP,DISPLN
			Double health = (Double) data.get("HEALTH");
			int burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");
			// Setting the varibles to the mob.
			this.getAttributeInstance(GenericAttributes.a).setValue(health);
			this.setHealth(health.floatValue());
			this.fireTicks = burn;
			// The label is shown only for a non-empty name, and the visibility just set decides
			// whether the name is applied.
			this.setCustomNameVisible(displayname != null
					&& displayname.length() > 0);
			if (this.getCustomNameVisible()) {
				// Longer names keep their first 64 characters, so 65 characters become 64.
				if (displayname.length() > 64) {
					displayname = displayname.substring(0, 64);
				}
				this.setCustomName(displayname);
			}
			handleEquipment(data);
			handlePotionEffects(data);
			// The chosen name is stored as metadata owned by the plugin instance.
			this.getBukkitEntity().setMetadata(
					"CustomMobs-Filename",
					new FixedMetadataValue(CustomMobs.getCustomMobs(),
							cmobName));
		}
	}

	/**
	 * Converts each listed PotionEffect into a MobEffect with identical type id, duration,
	 * amplifier and ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect
					.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	/**
	 * Places present items by key: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; missing
	 * keys change nothing.
	 */
	private void handleEquipment(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		if (eq != null && !eq.isEmpty()) { // Equipment
			if (eq.containsKey("WEAPON")) {
				setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
			}
			if (eq.containsKey("HELMET")) {
				setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
			}
			if (eq.containsKey("CHESTPL")) {
				setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
			}
			if (eq.containsKey("LEGGINGS")) {
				setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
			}
			if (eq.containsKey("BOOTS")) {
				setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
			}
			// These overwrites happen only when the equipment map has entries.
			dropChances[0] = -0.1F;
			dropChances[1] = -0.1F;
			dropChances[2] = -0.1F;
			dropChances[3] = -0.1F;
			dropChances[4] = -0.1F;
		}
	}

	@Override
	public boolean canSpawn() {
		try {
			// Decided anew on each call from position, runtime class, mob name and the base
			// class's own check.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX,
					locY, locZ), this.getClass(), cmobName, world,
					super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			// Exceptions go to NMSEntity and yield false.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	/**
	 * Null for an unmodified silverfish; a "frequency" selection is kept as is.
	 */
	public String getCmobName() {
		return cmobName;
	}

	public static String getNMSTypeName() {
		return "Silverfish";
	}

	public static Integer getNMSTypeId() {
		return 60;
	}

	public static Class<?> getNMSTypeClass() {
		return EntitySilverfish.class;
	}
}
