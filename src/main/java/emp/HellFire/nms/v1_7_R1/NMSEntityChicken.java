/*
 * Replaces the vanilla chicken so that it can become a configured custom mob when first placed.
 * firstSpawn runs on every setPositionRotation call and guards itself with the creation and first
 * flags. It rolls against the frequency, lets SpawnUtils choose a name, checks and counts
 * SpawnLimit, applies the mob's health, fire ticks, name, equipment and potions, and tags the
 * Bukkit entity. Unlike the other mob types, a fully set up chicken runs the BiomeUtil check once
 * and caches the answer, which canSpawn then returns on later calls.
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

import net.minecraft.server.v1_7_R1.EntityChicken;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityChicken extends EntityChicken {
	
	public NMSEntityChicken(World world) {
		super(world);
	}

	/**
	 * Chosen custom mob name; null for a vanilla chicken, or the value "frequency".
	 */
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * Set once a canSpawn() result has been stored; from then on canSpawn() returns that value.
	 */
	private boolean preCheck = false;
	/**
	 * Stored spawn answer, meaningful only while preCheck is true.
	 */
	private boolean canSpawn = false;
	/**
	 * Gates the caching at the end of setup; it starts true.
	 */
	private boolean repeat = true;
	/**
	 * Cleared on entering setup, or early on a "frequency" result.
	 */
	private boolean first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		
		firstSpawn(x, y, z);
	}
	
	private void firstSpawn(double x, double y, double z){
				// One roll per entity in 1..100, passing only up to the frequency. Frequency 20
				// passes on 1..20, which is 20%.
				if(!creation || cmobName != null || new Random().nextInt(100) + 1 > CustomMobs.data().getFrequency()){
                                    creation = false;
				}else{
					creation = false;
					cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CHICKEN);
					// Null leaves a vanilla chicken, and first stays true for the setup block.
					// "frequency" also leaves a vanilla chicken, but clears first.
					if(cmobName == null){
						return;
					}
					if(cmobName.equalsIgnoreCase("frequency")) {
                                            first = false;
                                            return;
                                        }
                                }
				//Only set up the mob once
				if(!first) {
					return;
				}
				first = false;
				
				// After a failed roll or a null selection, cmobName is null here, so a failed
				// check only returns and a passed one stops at the null guard below.
				if(!SpawnLimit.getInstance().canSpawn(cmobName)){
					if(cmobName != null) {
						// A named chicken over its limit is flagged dead rather than left as a
						// vanilla chicken.
						this.dead = true;
					}
					return;
				}
				
				if(SpawnLimit.getInstance().canSpawn(cmobName)) {
					// Adds this Bukkit entity to the count kept for this mob name.
					SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity() );
				}				
				
                                if(cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
                                    return;
                                }
			
				// Specification keys used: HEALTH (Double), BURN (Integer), DISPLN (String), EQUIP
				// and POTIONS.
				Map<String,Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

				if(data == null || data.isEmpty()){ return; }
				
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");
                                
				// The attribute value and the current health are both taken from HEALTH.
				getAttributeInstance(GenericAttributes.a).setValue(health);
				setHealth(health.floatValue());
				this.fireTicks = burn;
				// A non-empty DISPLN shows the name; an empty or missing one sets no name.
				this.setCustomNameVisible(displayname != null && displayname.length() > 0);
				if(this.getCustomNameVisible()){
					// Over 64 characters keeps 64; exactly 64 is left whole.
					if(displayname.length() > 64){
						displayname = displayname.substring(0, 64);
					}
					this.setCustomName(displayname);
				}
			
                                handleEquipment(data);
                                handlePotionEffects(data);
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
		// Cache the spawn check result for later canSpawn() calls
		if(repeat){
                    // preCheck is set only after this call, so the call still runs the BiomeUtil
                    // check instead of returning the default false.
                    canSpawn = canSpawn();
                    preCheck = true;
               }
        }

	/**
	 * Each Bukkit PotionEffect is rebuilt as an NMS MobEffect from its type id, duration,
	 * amplifier and ambient flag.
	 */
	private void handlePotionEffects(Map<String,Object> data){
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects){
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	
	/**
	 * EQUIP keys map to slots WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; absent keys
	 * leave their slot as it is.
	 */
	private void handleEquipment(Map<String,Object> data){
            @SuppressWarnings("unchecked")
            HashMap<String,ItemStack> equipment = (HashMap<String,ItemStack>) data.get("EQUIP");
            if(equipment == null || equipment.isEmpty()) { return; }
		if(equipment.containsKey("WEAPON")){
			this.setEquipment(0, CraftItemStack.asNMSCopy(equipment.get("WEAPON")));
		}
            if(equipment.containsKey("HELMET")){
			this.setEquipment(4, CraftItemStack.asNMSCopy(equipment.get("HELMET")));
		}
            if(equipment.containsKey("CHESTPL")){
			this.setEquipment(3, CraftItemStack.asNMSCopy(equipment.get("CHESTPL")));
		}
            if(equipment.containsKey("LEGGINGS")){
			this.setEquipment(2, CraftItemStack.asNMSCopy(equipment.get("LEGGINGS")));
		}
            if(equipment.containsKey("BOOTS")){
			this.setEquipment(1, CraftItemStack.asNMSCopy(equipment.get("BOOTS")));
		}
            // The drop chances of all five slots are made negative, reached only when EQUIP held
            // items.
            dropChances[0] = -0.1f;
            dropChances[1] = -0.1f;
            dropChances[2] = -0.1f;
            dropChances[3] = -0.1f;
            dropChances[4] = -0.1f;
	}
	
	public String getCmobName(){
		return this.cmobName;
	}
	
	@Override
	public boolean canSpawn() {
            try {
                // Only chickens that finished custom setup reach the cached answer; vanilla
                // chickens are checked live on each call.
                if(preCheck) {
                   return canSpawn;
                 }
                 // The live check passes the position, this class, the name and the vanilla result
                 // to BiomeUtil; an exception goes to handleListLoadFail and refuses the spawn.
                 return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
                 } catch (Exception e) {
                 NMSEntity.handleListLoadFail(e);
                 return false;
                }
                }
	
	public static String getNMSTypeName(){
		return "Chicken";
	}
	
	
	
	public static Integer getNMSTypeId(){
		return 93;
	}
        
        /**
         * Returns the vanilla parent class, alongside the fixed name and id above.
         */
        public static Class<?> getNMSTypeClass(){
            return EntityChicken.class;
        }
}
