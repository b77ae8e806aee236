/*
 * Extends the server spider so that, when it is first positioned, it may become a configured
 * custom mob. A percentage roll and SpawnUtils choose a name, and SpawnLimit admits the spider or
 * marks it dead. Stored properties then set its health, fire ticks, name, equipment, potion
 * effects and a metadata tag; the spider has no TYPE variant step. The creation and first flags
 * limit both the roll and the setup to one run. canSpawn defers to BiomeUtil with the chosen name.
 */
package emp.HellFire.nms.v1_7_R3;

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

import net.minecraft.server.v1_7_R3.EntitySpider;
import net.minecraft.server.v1_7_R3.GenericAttributes;
import net.minecraft.server.v1_7_R3.MobEffect;
import net.minecraft.server.v1_7_R3.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntitySpider extends EntitySpider {
	public NMSEntitySpider(World world) {
		super(world);
	}

	private String cmobName = null;
	/**
	 * Cleared by the first call on either branch, so no later move makes another roll.
	 */
	private boolean creation = true;
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// Called on every position update, but only the first call gets past the flag checks.
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		// A roll of 1 to 100 must not exceed the configured frequency, so a frequency of 0
		// or less never picks a custom mob and 100 always picks one.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			// With a frequency of 20, rolls 1 to 20 reach this line, about one spawn in five; a
			// failed roll takes the else branch with no name.
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.SPIDER);
			// The "frequency" result clears first, so a later repositioning never reaches the
			// spawn limit and setup steps. A null result falls through as a plain mob.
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

		// A named spider over its limit is marked dead; with a null name the method only returns,
		// and no setup follows.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null)
				dead = true;
			return;
		}

		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Registers the entity under its name before the properties are applied, and does so
			// for a null name too when the limit allows it.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		}

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

			if (data != null) {
				// An empty map returns before any property is set, so the spider gets no metadata
				// tag.
				if (data.isEmpty()) {
					return;
				}

				// Spider setup starts directly with HEALTH, since no TYPE value is read.
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				getAttributeInstance(GenericAttributes.a).setValue(health);
				setHealth(health.floatValue());
				this.fireTicks = burn.intValue();
				// The name is shown only for a non-null, non-empty DISPLN; otherwise no custom
				// name is set at all.
				setCustomNameVisible(displayname != null && displayname.length() > 0);
				if (getCustomNameVisible()) {
					// A name over 64 characters is cut to its first 64.
					if (displayname.length() > 64) {
						displayname = displayname.substring(0, 64);
					}
					setCustomName(displayname);
				}

				handleEquipment(data);
				handlePotionEffects(data);

				// Marks the Bukkit entity with the chosen name, as the final step of a full setup.
				this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			}
		}
	}

	/**
	 * Converts each POTIONS entry to a MobEffect that keeps its type id, duration, amplifier and
	 * ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect
					.isAmbient()));
		}
	}

	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data
				.get("EQUIP");
		if (eq != null) {
			if (eq.isEmpty())
				return;

			if (eq.containsKey("WEAPON")) {
				// equip = 0: Weapon
				this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
			}

			if (eq.containsKey("HELMET")) {
				// equip = 4: Helmet
				this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
			}

			if (eq.containsKey("CHESTPL")) {
				// equip = 3: Chestplate
				this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
			}

			if (eq.containsKey("LEGGINGS")) {
				// equip = 2: Leggings
				this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
			}

			if (eq.containsKey("BOOTS")) {
				// equip = 1: Boots
				this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
			}

			// Equipped items never drop
			this.dropChances[0] = -0.1F;
			this.dropChances[1] = -0.1F;
			this.dropChances[2] = -0.1F;
			this.dropChances[3] = -0.1F;
			this.dropChances[4] = -0.1F;
		}
	}

	@Override
	public boolean canSpawn() {
		try {
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this
					.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}

	public String getCmobName() {
		return cmobName;
	}

	public static String getNMSTypeName() {
		return "Spider";
	}

	public static Integer getNMSTypeId() {
		return 52;
	}

	public static Class<?> getNMSTypeClass() {
		return EntitySpider.class;
	}
}
