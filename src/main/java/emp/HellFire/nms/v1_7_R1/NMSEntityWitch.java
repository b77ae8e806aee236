/*
 * Lets a witch become a configured custom mob on its first position set. setPositionRotation feeds
 * each placement to firstSpawn, which rolls once against the frequency, takes a spec name for the
 * location from SpawnUtils, checks and counts it against SpawnLimit, and then applies health, fire
 * ticks, display name, equipment and potions from the spec map. canSpawn defers to BiomeUtil with
 * the chosen name and the inherited result, treating any exception as a refusal.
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

import net.minecraft.server.v1_7_R1.EntityWitch;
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

/**
 * An NMS implementation of EntityWitch
 */
@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityWitch extends EntityWitch {
	public NMSEntityWitch(World world) {
		super(world);
	}
	/**
	 * Null until a roll succeeds; also read by canSpawn and getCmobName.
	 */
	private String cmobName = null;
	/**
	 * Roll guard: set false on every path of the first call.
	 */
	private boolean creation = true;
	/**
	 * Setup guard: makes the limit check and spec setup run at most once.
	 */
	private boolean first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw,float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// Called on every position set; the flags make only the first do work.
		firstSpawn(x,y,z);
	}
	
	/**
	 * Picks and applies a custom mob on the first placement. Example: with frequency 30, the roll
	 * takes 1..100 and only 1..30 pass, a 30 in 100 chance.
	 */
	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null) {
			// nextInt(100)+1 spans 1..100, so frequency 0 never passes and 100 or more always
			// does.
			if (new Random().nextInt(100)+1 <= CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.WITCH);
				// This return also clears first, so no later position update carries on past the
				// roll with this name.
				if ("frequency".equalsIgnoreCase(cmobName)) {
					first = false;
					return;
				}
			} else {
				creation = false;
			}
		} else {
			creation = false;
		}
		if (!first) return;
		first = false;
		// canSpawn is also asked with a null name when no name was chosen; only a named refusal
		// kills the entity.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) { // check limit and normally not spawn
				this.dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Records this entity's Bukkit view under cmobName.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)getBukkitEntity());
		}
		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if (data != null && !data.isEmpty()) {
				// HEALTH must be a Double and BURN an Integer; a missing BURN throws on unboxing.
				Double health = (Double)data.get("HEALTH");
				int burn = (Integer)data.get("BURN");
				String displayname = (String)data.get("DISPLN");
				// The attribute and the current health both take HEALTH, e.g. 30.0 then 30.0f.
				this.getAttributeInstance(GenericAttributes.a).setValue(health);
				this.setHealth(health.floatValue());
				this.fireTicks = burn;
				// A null or empty DISPLN hides the name and leaves it unset.
				this.setCustomNameVisible(displayname != null && displayname.length() > 0);
				if (this.getCustomNameVisible()) {
					// Example: a 70-character name is cut to 64 characters.
					if (displayname.length() > 64) displayname = displayname.substring(0, 64);
					this.setCustomName(displayname);
				}
				this.handleEquipment(data);
				this.handlePotionEffects(data);
				// Written only after every spec step succeeded, so a failure leaves the witch
				// untagged.
				getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			} else {
				return;
			}
		} else {
			return;
		}
	}
	private void handlePotionEffects(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
		for (PotionEffect effect : effects) {
			// Carries over type id, duration, amplifier and ambient flag unchanged.
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	private void handleEquipment(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>)data.get("EQUIP");
		// A null or empty EQUIP map leaves gear and drop chances untouched.
		if (eq != null && !eq.isEmpty()) {
			if (eq.containsKey("WEAPON")) setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
			if (eq.containsKey("HELMET")) setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
			if (eq.containsKey("CHESTPL")) setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
			if (eq.containsKey("LEGGINGS")) setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
			if (eq.containsKey("BOOTS")) setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
			// Every slot gets -0.1f, including ones with no configured item.
			dropChances[0] = -0.1f;
			dropChances[1] = -0.1f;
			dropChances[2] = -0.1f;
			dropChances[3] = -0.1f;
			dropChances[4] = -0.1f;
		} else {
			return;
		}
	}
	@Override
	public boolean canSpawn() {
		try {
			// super.canSpawn() runs first, its result passed to BiomeUtil with the spec name.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	public String getCmobName() {
		return cmobName;
	}
    /**
     * @return the NMS name of the entity
     */
    public static String getNMSTypeName() {
        return "Witch";
    }
    /**
     * @return the registered entity id number
     */
    public static Integer getNMSTypeId() {
        return 66;
    }
    /**
     * @return the Class of the NMS Entity
     */
    public static Class<?> getNMSTypeClass() {
        return EntityWitch.class;
    }
}
