/*
 * Turns a vanilla silverfish into a custom mob, at most once per instance, when its position is
 * first set. setPositionRotation calls firstSpawn, which may roll for a custom name through
 * SpawnUtils, then checks and records that name with SpawnLimit. It then copies health, burn
 * ticks, display name, equipment and potion effects from the CustomMobs data map onto the entity.
 * The creation and first flags stop that setup from repeating on later position updates. canSpawn
 * passes the vanilla verdict and the chosen name to BiomeUtil.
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

import net.minecraft.server.v1_7_R1.EntitySilverfish;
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
public class NMSEntitySilverfish extends EntitySilverfish {
	public NMSEntitySilverfish(World world) {
		super(world);
	}
	
	/**
	 * Name of the chosen custom mob, or null while the silverfish stays plain; canSpawn and
	 * getCmobName read it.
	 */
	private String cmobName = null;
	/**
	 * True only until the first firstSpawn call, so the frequency roll is made once.
	 */
	private boolean creation = true;
	/**
	 * True until setup passes its guard; a "frequency" result also clears it, which skips setup
	 * for good.
	 */
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// Runs after the super call, so the new position is already stored when the custom setup
		// starts.
		this.firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		// The roll is nextInt(100)+1, which is 1..100. With a frequency of 30, values 1..30 pass,
		// so 30 in 100 mobs roll for a custom type.
		if(creation && cmobName == null && (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(),x,y,z), EntityType.SILVERFISH);
			// When "frequency" comes back, first is cleared before this returns.
			if("frequency".equalsIgnoreCase(cmobName)) {
				first = false;
				return;
			}
		} else {
			creation = false;
		}

		// Every later call stops here, since first is false from then on.
		if(!first) {
			return;
		} else {
			first = false;
		}

		// Plain mobs pass a null name to the limit too; a refused named mob is marked dead and
		// gets no properties.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				dead = true;
			}

			return;
		}

		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Counts this entity against its name's limit before any properties are applied.
			SpawnLimit.getInstance().addOne(this.cmobName, (LivingEntity) this.getBukkitEntity());
		}

		if(cmobName != null && !cmobName.equalsIgnoreCase("frequency")){
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if (data != null && !data.isEmpty()) {
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				// HEALTH must be a Double and BURN an Integer, since both are cast and unboxed
				// without a null check.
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

				this.handleEquipment(data);
				this.handlePotionEffects(data);

				this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName)); // Tells the rest of the plugin that this is indeed a CustomMob.
			}
		}
	}
	
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		// "POTIONS" must hold a list, since it is iterated without a null check; each Bukkit
		// effect is rebuilt as a MobEffect from its type id, duration, amplifier and ambient flag.
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	
	private void handleEquipment(Map<String, Object> data) {
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		// A missing or empty "EQUIP" map leaves equipment and drop chances as they were.
		if((eq != null) && (!eq.isEmpty())) {
			if(eq.containsKey("WEAPON")) {
				// Slots used: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet; each item is
				// converted with asNMSCopy.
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
			// Once any equipment is given, all five drop chances are set negative, including slots
			// left empty.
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
			// Builds the location from the current locX, locY and locZ; cmobName stays null when
			// no custom mob was chosen.
			return BiomeUtil.canSpawn(new Location(world.getWorld(),locX,locY,locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			// Any exception is reported through NMSEntity.handleListLoadFail and the spawn is
			// refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {
		return this.cmobName;
	}
    
    public static String getNMSTypeName() {
        return "Silverfish";
    }
    
    public static Integer getNMSTypeId() {
        return 60;
    }
    
    public static Class<?> getNMSTypeClass() {
    	// Returns the vanilla superclass, not this subclass.
    	return EntitySilverfish.class;
    }
}
