/*
 * Turns a newly placed wolf into a configured custom mob, following the same steps as the other
 * entity classes. The first position update rolls the frequency, picks a name through SpawnUtils,
 * checks and counts SpawnLimit, and applies health, burn, name, equipment and potions from the
 * property map. It also computes canSpawn once and caches it in preCheck and canSpawn. After that,
 * canSpawn() returns the stored answer instead of asking BiomeUtil again.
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

import net.minecraft.server.v1_7_R3.EntityWolf;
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
public class NMSEntityWolf extends EntityWolf {

    public NMSEntityWolf(World world) {
        super(world);
    }

    /**
     * Chosen custom mob name, or null for a plain wolf; it feeds SpawnLimit, BiomeUtil and
     * getCmobName.
     */
    private String cmobName = null;
    /**
     * Cleared on the first firstSpawn call, so the frequency roll happens once.
     */
    private boolean creation = true;
    /**
     * preCheck marks that canSpawn holds a cached answer; both stay false until firstSpawn
     * finishes a full setup.
     */
    private boolean preCheck = false;
    private boolean canSpawn = false;
    
    /**
     * While true, the end of firstSpawn takes the spawn check and caches it.
     */
    private boolean repeat = true;
	
	/**
	 * Cleared by the first call that gets past the roll, so the setup below runs once.
	 */
	private boolean first = true;
	
    /**
     * The parent sets the position first, so firstSpawn sees the wolf at x, y, z.
     */
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
    	// Example with frequency 40: a roll of 12 picks a name, while a roll of 73 keeps cmobName
    	// null; every branch clears creation.
    	if (creation && cmobName == null) {
    		// Converts only when a 1 to 100 roll does not exceed the frequency setting.
    		if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            	creation = false;
            	cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.WOLF);
        		// Clearing first before returning keeps a later call from running the limit step.
        		if ("frequency".equalsIgnoreCase(cmobName)) { first = false; return; }
        	} else {
        		creation = false;
        	}
        } else {
        	creation = false;
        }
    	
        // A null cmobName still reaches the limit step below.
        if (first) {
        	first = false;
        } else {
        	return;
        }
    	
    	// A refused custom mob is flagged dead; a plain wolf is kept.
    	if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
    		if (cmobName != null) dead = true;
 			return; 
 		}
 		
 		// Records this entity under its name once the quota allows it.
 		if (SpawnLimit.getInstance().canSpawn(cmobName)) SpawnLimit.getInstance().addOne(
 			cmobName, (LivingEntity) getBukkitEntity()
 		);
    	
        if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) return;

        // HEALTH, BURN and DISPLN are cast directly from the map.
        Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
        
        if (data == null || data.isEmpty()) return;

        Double health = (Double) data.get("HEALTH");
        Integer burn = (Integer) data.get("BURN");
        String displayname = (String) data.get("DISPLN");
        
        // HEALTH sets both this attribute and the current health.
        getAttributeInstance(GenericAttributes.a).setValue(health);
        setHealth(health.floatValue());
        
        fireTicks = burn;
        
        // A null or empty DISPLN hides the name; one over 64 characters is cut, so 80 characters
        // show 64.
        setCustomNameVisible(displayname != null && displayname.length() > 0);
        if (getCustomNameVisible()) {
        	if (displayname.length() > 64) displayname = displayname.substring(0, 64);
        	setCustomName(displayname);
        }

        handleEquipment(data);
        handlePotionEffects(data);
        
        getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        
        // Cache the spawn check so later calls return the same result
        if (repeat) {
        	// preCheck is still false here, so this call really asks BiomeUtil; setting preCheck
        	// afterwards makes that result stick.
        	canSpawn = canSpawn();
        	preCheck = true;
        }
    }
    
	/**
	 * Builds a MobEffect from each PotionEffect's type id, duration, amplifier and ambient flag,
	 * and adds it.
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
	 * Places each present EQUIP item in slot 0 WEAPON, 1 BOOTS, 2 LEGGINGS, 3 CHESTPL or 4 HELMET;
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

	public String getCmobName() {
		return cmobName;
	}
	
	/**
	 * Returns the cached answer once firstSpawn has stored it; otherwise BiomeUtil decides from
	 * the location, class, name, world, parent result and entity, and any exception is reported
	 * and yields false.
	 */
	@Override
	public boolean canSpawn() {
		try {
			if (preCheck) return canSpawn;
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), 
					this.getClass(), cmobName, world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	
    /**
     * Fixed name, number and base class for this type.
     */
    public static String getNMSTypeName() {
        return "Wolf";
    }

    public static Integer getNMSTypeId() {
        return 95;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityWolf.class;
    }
}
