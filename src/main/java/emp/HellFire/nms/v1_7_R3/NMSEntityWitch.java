/*
 * Turns a newly placed witch into a configured custom mob. Each position update calls firstSpawn,
 * but only the first call does any work. That call rolls against the configured frequency and asks
 * SpawnUtils for a mob name. It then checks and counts the SpawnLimit quota. Last, it applies
 * health, burn ticks, display name, equipment and potion effects from the mob's property map, and
 * tags the Bukkit entity with the name. canSpawn hands the spawn decision to BiomeUtil.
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

import net.minecraft.server.v1_7_R3.EntityWitch;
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
public class NMSEntityWitch extends EntityWitch {

    public NMSEntityWitch(World world) {
        super(world);
    }

    /**
     * Name of the chosen custom mob, or null for a plain witch; it is passed to SpawnLimit and
     * BiomeUtil and returned by getCmobName.
     */
    private String cmobName = null;
    /**
     * Both flags start true and are cleared by the first firstSpawn call, so the roll and the
     * setup run at most once per entity.
     */
    private boolean creation = true;
    private boolean first = true;

    /**
     * Runs the parent first so the entity already sits at x, y, z when firstSpawn builds its
     * Location and Bukkit entity.
     */
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
    	// Every branch clears creation, so no later call rolls again. Example with frequency 25: a
    	// roll of 20 converts, while a roll of 30 leaves cmobName null.
    	if (creation && cmobName == null) {
    		// Rolls 1 to 100 and converts only when the roll does not exceed the configured
    		// frequency, so a frequency of 0 or less never converts.
    		if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            	creation = false;
            	cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.WITCH);
        		// A "frequency" result means no custom mob applies; returning here clears first
        		// too, so a later call never reaches the spawn-limit step.
        		if ("frequency".equalsIgnoreCase(cmobName)) { first = false; return; }
        	} else {
        		creation = false;
        	}
        } else {
        	creation = false;
        }
        
        // Reached once per entity; a null cmobName still passes through the limit step below
        // before returning.
        if (first) {
        	first = false;
        } else {
        	return;
        }
        
    	// A refused quota marks a custom mob dead, while a plain witch with a null name is left
    	// alive.
    	if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
    		if (cmobName != null) dead = true;
 			return; 
 		}
 		
 		// Counts this entity against its name's quota once the check has passed.
 		if (SpawnLimit.getInstance().canSpawn(cmobName)) SpawnLimit.getInstance().addOne(
 			cmobName, (LivingEntity) getBukkitEntity()
 		);
    	
        if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) return;

        // Properties are read by fixed keys; HEALTH, BURN and DISPLN are cast straight to Double,
        // Integer and String.
        Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
        
        if (data == null || data.isEmpty()) return;

        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");
        
        // The same HEALTH value sets both this attribute and the current health.
        getAttributeInstance(GenericAttributes.a).setValue(health);
        setHealth(health.floatValue());
        
        fireTicks = burn;
        
        // The name is shown only when DISPLN is non-empty; a null or empty value hides it and
        // leaves the custom name unset.
        setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (getCustomNameVisible()) {
        	// Names over 64 characters are cut to the first 64, so a 70-character name shows 64.
        	if (displayname.length() > 64) displayname = displayname.substring(0, 64);
        	setCustomName(displayname);
        }

        handleEquipment(data);
        handlePotionEffects(data);
        
        // The tag is set last, and only for mobs whose property map loaded.
        getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
    }
    
	/**
	 * Converts each Bukkit PotionEffect in POTIONS into a MobEffect from its type id, duration,
	 * amplifier and ambient flag, then adds it to this entity.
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
	 * Copies each present EQUIP item to an NMS stack in its slot: 0 WEAPON, 1 BOOTS, 2 LEGGINGS, 3
	 * CHESTPL, 4 HELMET; a missing or empty map leaves equipment and drop chances untouched.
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
	 * Passes the location, this class, cmobName, the world, the parent's own result and the Bukkit
	 * entity to BiomeUtil; any exception goes to NMSEntity.handleListLoadFail and the answer
	 * becomes false.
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
	 * Fixed name, number and base class for this type, independent of any instance.
	 */
	public static String getNMSTypeName() {
        return "Witch";
    }

    public static Integer getNMSTypeId() {
        return 66;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityWitch.class;
    }
}
