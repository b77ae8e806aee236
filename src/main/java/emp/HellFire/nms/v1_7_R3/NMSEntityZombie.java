/*
 * Turns a newly placed zombie into a configured custom mob. The first position update rolls the
 * frequency and picks a name through SpawnUtils. It then checks and counts the SpawnLimit quota
 * and loads the mob's property map. A TYPE of babyzombie makes it a baby; health, burn, name,
 * equipment and potions are applied and the entity is tagged with its name. canSpawn hands the
 * decision to BiomeUtil.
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

import net.minecraft.server.v1_7_R3.EntityZombie;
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
public class NMSEntityZombie extends EntityZombie {

	/**
	 * Chosen custom mob name, or null when the zombie stays plain.
	 */
	private String cmobName = null;
	/**
	 * Both flags start true and are cleared by the first firstSpawn call, so later position
	 * updates skip the roll and the setup.
	 */
	private boolean creation = true;

	private boolean first = true;
	
    public NMSEntityZombie(World world) {
        super(world);
    }

    /**
     * The parent updates the position before firstSpawn builds a Location from the same
     * coordinates.
     */
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
    	// Example with frequency 10: a roll of 7 converts, while a roll of 55 leaves the name
    	// null; every branch clears creation.
    	if (creation && cmobName == null) {
    		// Converts only when a 1 to 100 roll does not exceed the frequency.
    		if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            	creation = false;
            	cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.ZOMBIE);
        		// Clears first before returning, so a later call never reaches the limit step.
        		if ("frequency".equalsIgnoreCase(cmobName)) { first = false; return; }
        	} else {
        		creation = false;
        	}
        } else {
        	creation = false;
        }
        
        // Passed only once, even when cmobName is null, so the limit step still runs for a plain
        // zombie.
        if (first) {
        	first = false;
        } else {
        	return;
        }
    	
    	// Over quota, a named zombie is flagged dead and a plain one stays alive.
    	if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
    		if (cmobName != null) dead = true;
 			return; 
 		}
 		
 		// Adds this entity to its name's count once the quota allows it.
 		if (SpawnLimit.getInstance().canSpawn(cmobName)) SpawnLimit.getInstance().addOne(
 			cmobName, (LivingEntity) getBukkitEntity()
 		);
    	
        if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) return;

        // Fields come from fixed keys and are cast directly.
        Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
        
        if (data == null || data.isEmpty()) return;
        
        /*
         * Custom mobs of type babyzombie spawn as babies
         */
        String type = (String) data.get("TYPE");
        // The match ignores case, so BabyZombie also makes a baby; any other TYPE leaves the
        // zombie grown.
        if (type.equalsIgnoreCase("babyzombie")) setBaby(true);
        
        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");
        
        // HEALTH drives both this attribute and the current health.
        getAttributeInstance(GenericAttributes.a).setValue(health);
        setHealth(health.floatValue());
        
        fireTicks = burn;
        
        // Shown only for a non-empty DISPLN; one over 64 characters is cut to 64.
        setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (getCustomNameVisible()) {
        	// A name longer than 64 characters is cut to 64.
        	if (displayname.length() > 64) displayname = displayname.substring(0, 64);
        	setCustomName(displayname);
        }

        // Equipment and potions go on before the name tag is set.
        handleEquipment(data);
        handlePotionEffects(data);
        
        getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
    }
    
	/**
	 * Wraps each PotionEffect in POTIONS as a MobEffect with the same type id, duration, amplifier
	 * and ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = 
						(List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            addEffect(
            	new MobEffect(
            		effect.getType().getId(), 
            		effect.getDuration(), 
            		effect.getAmplifier(), 
            		effect.isAmbient()
            	)
            );
        }
	}

	/**
	 * Puts each present EQUIP item in slot 0 WEAPON, 1 BOOTS, 2 LEGGINGS, 3 CHESTPL or 4 HELMET;
	 * an absent or empty map changes nothing.
	 */
	private void handleEquipment(Map<String, Object> data) {
		HashMap<String, ItemStack> equipment = 
				(HashMap<String, ItemStack>) data.get("EQUIP");
        
        if (equipment == null || equipment.isEmpty()) return;

        if (equipment.containsKey("WEAPON")) {
            this.setEquipment(0, CraftItemStack.asNMSCopy(equipment.get("WEAPON")));
        }
        if (equipment.containsKey("HELMET")) {
            this.setEquipment(4, CraftItemStack.asNMSCopy(equipment.get("HELMET")));
        }
        if (equipment.containsKey("CHESTPL")) {
            this.setEquipment(3, CraftItemStack.asNMSCopy(equipment.get("CHESTPL")));
        }
        if (equipment.containsKey("LEGGINGS")) {
            this.setEquipment(2, CraftItemStack.asNMSCopy(equipment.get("LEGGINGS")));
        }
        if (equipment.containsKey("BOOTS")) {
            this.setEquipment(1, CraftItemStack.asNMSCopy(equipment.get("BOOTS")));
        }
        
        // Negative drop chances keep the custom equipment from dropping
        this.dropChances[0] = -0.1f;
        this.dropChances[1] = -0.1f;
        this.dropChances[2] = -0.1f;
        this.dropChances[3] = -0.1f;
        this.dropChances[4] = -0.1f;
	}
	
	/**
	 * BiomeUtil decides from the location, class, name, world, parent result and Bukkit entity;
	 * any exception is passed to NMSEntity.handleListLoadFail and yields false.
	 */
	@Override
	public boolean canSpawn() {
		try {
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), 
					this.getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	
	public String getCmobName() {
		return cmobName;
	}

	/**
	 * Fixed name, number and base class for this type.
	 */
	public static String getNMSTypeName() {
        return "Zombie";
    }

    public static Integer getNMSTypeId() {
        return 54;
    }
    
    public static Class<?> getNMSTypeClass() {
        return EntityZombie.class;
    }
}
