/*
 * Lets a spawning skeleton become a custom mob the first time its position is set.
 * setPositionRotation calls firstSpawn, which may roll for a custom name through SpawnUtils, gates
 * it with SpawnLimit and records it. It then applies the data map: it may switch to the wither
 * variant, then sets health, burn ticks, name, equipment and potion effects. The flags creation
 * and first keep this to at most one pass per instance. canSpawn defers to BiomeUtil with the
 * vanilla result.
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

import net.minecraft.server.v1_7_R1.EntitySkeleton;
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
public class NMSEntitySkeleton extends EntitySkeleton {
	public NMSEntitySkeleton(World world) {
		super(world);
	}
	
	/**
	 * Chosen custom mob name; null means a plain skeleton.
	 */
	private String cmobName = null;
	/**
	 * Stays true only until the first firstSpawn call, so the random roll happens once.
	 */
	private boolean creation = true;
	/**
	 * Cleared by the first pass through setup, or early by a "frequency" result, which then skips
	 * setup permanently.
	 */
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// Called after the super call, so the position is set before the custom setup reads it.
		this.firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		// The roll is nextInt(100)+1, which is 1..100. With a frequency of 30, values 1..30 pass,
		// so 30 in 100 mobs roll for a custom type.
		if(creation && cmobName == null && (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(),x,y,z), EntityType.SKELETON);
			// A "frequency" result clears first and returns, so no custom properties are ever
			// applied.
			if("frequency".equalsIgnoreCase(cmobName)) {
				first = false;
				return;
			}
		} else {
			creation = false;
		}

		// Later position updates return here without repeating setup.
		if (!first) {
			return;
		} else {
			first = false;
		}

		// A null name is also checked for plain skeletons; a named one that is over its limit is
		// marked dead and left unconfigured.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				dead = true;
			}

			return;
		}

		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Registers this entity under its name with SpawnLimit before the data is applied.
			SpawnLimit.getInstance().addOne(this.cmobName, (LivingEntity) this.getBukkitEntity());
		}

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if ((data != null) && (!data.isEmpty())) {
				// "TYPE" must be present, since it is compared without a null check. Only
				// "witherskeleton", in any case, switches the skeleton type to 1.
				String type = (String) data.get("TYPE");
				if (type.equalsIgnoreCase("witherskeleton")) {
					this.setSkeletonType(1);
				}

				// HEALTH must be a Double and BURN an Integer, since they are cast and unboxed
				// with no null check.
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				this.getAttributeInstance(GenericAttributes.a).setValue(health);
				this.setHealth(health.floatValue());
				this.fireTicks = burn;
				this.setCustomNameVisible((displayname != null) && (displayname.length() > 0));
				if (this.getCustomNameVisible()) {
					// Names over 64 characters are cut to their first 64.
					if (displayname.length() > 64) {
						displayname = displayname.substring(0, 64);
					}
					this.setCustomName(displayname);
				}

				handleEquipment(data);
				handlePotionEffects(data);

				this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName)); // Tells the rest of the plugin that this is indeed a CustomMob.
			}
		}
	}
	
	private void handlePotionEffects(Map<String, Object> data) {
		// "POTIONS" must be a list, as it is iterated unchecked; each entry becomes a MobEffect
		// carrying its type id, duration, amplifier and ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	
	private void handleEquipment(Map<String, Object> data) {
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		// With no "EQUIP" map, or an empty one, equipment and drop chances are left unchanged.
		if((eq != null) && (!eq.isEmpty())) {
			if(eq.containsKey("WEAPON")) {
				// Slot order used: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet.
				this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
			}
			if(eq.containsKey("HELMET")) {
				this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
			}
			if(eq.containsKey("CHESTPL")) {
				this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
			}
			if(eq.containsKey("LEGGINGS")) {
				this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
			}
			if(eq.containsKey("BOOTS")) {
				this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
			}
			// All five drop chances become negative whenever any equipment was configured, even
			// for empty slots.
			this.dropChances[0] = -0.1F;
			this.dropChances[1] = -0.1F;
			this.dropChances[2] = -0.1F;
			this.dropChances[3] = -0.1F;
			this.dropChances[4] = -0.1F;
		}
	}
	
	// Do things with biomes.
	@Override
	public boolean canSpawn() {
		try{
			// The location comes from the current locX, locY and locZ, and super.canSpawn() is
			// evaluated before BiomeUtil decides.
			return BiomeUtil.canSpawn(new Location(world.getWorld(),locX,locY,locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			// Failures go to NMSEntity.handleListLoadFail and the spawn is refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {
		return this.cmobName;
	}
    
    public static String getNMSTypeName() {
        return "Skeleton";
    }
    
    public static Integer getNMSTypeId() {
        return 51;
    }
    
    public static Class<?> getNMSTypeClass() {
    	// Gives the vanilla class that this one extends.
    	return EntitySkeleton.class;
    }
}
