/*
 * Decides, on the first position update a cow receives, whether it becomes a custom mob. It then
 * configures the cow once and keeps its spawn verdict. setPositionRotation forwards every call to
 * firstSpawn, where the creation and first flags allow a single frequency roll and a single setup.
 * The setup picks a name through SpawnUtils, checks and counts it with SpawnLimit, then applies
 * health, fire ticks, display name, equipment, potion effects and a metadata tag. The canSpawn
 * answer taken at the end of that setup is reused afterwards; cows that did not finish it are
 * checked through BiomeUtil each time.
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

import net.minecraft.server.v1_7_R3.EntityCow;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityCow extends EntityCow {

	public NMSEntityCow(World world) {
		super(world);
	}
	
	/**
	 * Null for a plain cow, otherwise the name SpawnUtils.selectMob returned; read by canSpawn,
	 * getCmobName and the metadata tag.
	 */
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * When preCheck is true, canSpawn() answers from the canSpawn field rather than calling
	 * BiomeUtil again.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	private boolean repeat = true;
	private boolean first = true;
	
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x,y,z);
	}	
	
	private void firstSpawn(double x, double y, double z) {
		// nextInt(100)+1 yields 1 to 100, so a frequency of 50 lets 50 of the 100 values through
		// and a frequency of 0 or less never selects a custom mob.
		if(creation && cmobName==null && new Random().nextInt(100)+1 <= CustomMobs.data().getFrequency()) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x,y,z), EntityType.COW);
			// Returning here skips the limit checks and clears first, so a later position update
			// never runs them with this name. A null result falls through as a plain mob.
			if("frequency".equalsIgnoreCase(cmobName)) {
				first = false;
				return;
			}
		} else {
			creation = false;
		}
	//End Selection Checks
		
	//Start Creation Checks.
		if(!first) {
			return;
		}
		first = false;
		// A named cow that SpawnLimit rejects is marked dead. An unnamed one is left untouched and
		// uncounted.
		if(!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if(cmobName != null) {
				this.dead = true;
			}
			return;
		} 
		if(SpawnLimit.getInstance().canSpawn(cmobName) ) {
			// The cow is counted before its spec is loaded, so a null or empty spec map still
			// takes one place under the limit.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		}
	//End Limit Checks.
	
	//Start Setting Attributes.
		if(cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
		Map<String,Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		if(data == null || data.isEmpty()) {
			return;
		}
		
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		
		// The same HEALTH value feeds the GenericAttributes.a instance and setHealth; BURN sets
		// how many fire ticks the cow starts with.
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if(this.getCustomNameVisible()) {
			// Display names are limited to 64 characters; a 65-character name loses its final
			// character.
			if(displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			
			this.setCustomName(displayname);
		}
	//End Setting Attributes.
		
	//Start Equipment setting.
		this.handleEquipment(data);
		
	//Start Potion Effects Reading.		
		this.handlePotionEffects(data);
		
	//End Initial Creation Checks.	
		
		//Metadata
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		// The order matters: the live check in canSpawn() must run before preCheck becomes true,
		// or canSpawn() would return the unset false. Only a cow that completed setup gets here.
		if(repeat) {
			canSpawn = this.canSpawn();
			preCheck = true;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		// Slots used: 0 WEAPON, 1 BOOTS, 2 LEGGINGS, 3 CHESTPL, 4 HELMET; each Bukkit item is
		// turned into an NMS copy.
		HashMap<String,ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		if(eq == null || eq.isEmpty()) {
			return;
		}
		
		if(eq.containsKey("WEAPON")) {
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
	    
	    // Once any equipment is given, every slot's drop chance, filled or not, is set to -0.1.
	    this.dropChances[0] = -0.1f;
	    this.dropChances[1] = -0.1f;
	    this.dropChances[2] = -0.1f;
	    this.dropChances[3] = -0.1f;
	    this.dropChances[4] = -0.1f;
	}
	

	public String getCmobName() {
		return cmobName;
	}
	

	
	public boolean canSpawn() {
		try {
			// A stored verdict exists only for a cow that finished custom setup; for every other
			// cow this is a live check each time.
			if(preCheck) {
				return canSpawn;
			}
			// super.canSpawn() is passed as the vanilla verdict; any exception goes to
			// NMSEntity.handleListLoadFail and yields false.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, world, super.canSpawn(),
					this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	
	public static String getNMSTypeName() {
		return "Cow";
	}

	public static Integer getNMSTypeId() {
		return 92;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityCow.class;
	}
}
