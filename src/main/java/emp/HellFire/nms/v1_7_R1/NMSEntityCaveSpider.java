/*
 * Replaces the vanilla cave spider so that one placed in the world can be turned into a configured
 * custom mob. Each setPositionRotation call goes through firstSpawn. There the frequency roll and
 * SpawnUtils pick a name, SpawnLimit is checked and counted, and the mob's specification sets
 * health, fire ticks, name, equipment and potions. The Bukkit entity is then tagged. The creation
 * and first flags keep the roll and the setup to one run each per entity. canSpawn asks BiomeUtil,
 * passing the vanilla result and the chosen name.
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

import net.minecraft.server.v1_7_R1.EntityCaveSpider;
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
public class NMSEntityCaveSpider extends EntityCaveSpider {

        /**
         * Chosen custom mob name; null for a vanilla cave spider, or the value "frequency".
         */
        private String cmobName = null;
	/**
	 * Cleared once the frequency roll has been made, whichever way it went.
	 */
	private boolean creation = true;
	/**
	 * Cleared on entering setup, or early when selectMob returns "frequency".
	 */
	private boolean first = true;
	
	public NMSEntityCaveSpider(World world) {
		super(world);
	}
	
	/**
	 * Each placement passes through firstSpawn; after the first, the flags make it return at once.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		
		firstSpawn(x, y, z);
	}
	
	private void firstSpawn(double x, double y, double z){
		// The roll nextInt(100)+1 lies in 1..100 and must not exceed the frequency. With frequency
		// 50, rolls 1..50 pass (50%). A frequency of 0 or less never passes. creation is cleared
		// either way, so only one roll is made.
		if(!creation || cmobName != null || new Random().nextInt(100) + 1 > CustomMobs.data().getFrequency()){
                                    creation = false;
				}else{
					creation = false;
					cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CAVE_SPIDER);
					// No selected mob keeps the vanilla cave spider and leaves first set.
					// "frequency" keeps the vanilla cave spider too, but clears first.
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
				
				// On a failed roll or a null selection, cmobName is null here; a failed limit
				// check then only returns, and a passed one reaches the null guard below.
				if(!SpawnLimit.getInstance().canSpawn(cmobName)){
					if(cmobName != null) {
						// Only a named mob over its limit is flagged dead; a vanilla spider is
						// left alone.
						this.dead = true;
					}
					return;
				}
				
				if(SpawnLimit.getInstance().canSpawn(cmobName)) {
					// Registers this Bukkit entity under the mob name so the limit counts it.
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
                                
				// The same HEALTH value sets both the attribute and the current health.
				getAttributeInstance(GenericAttributes.a).setValue(health);
				setHealth(health.floatValue());
				this.fireTicks = burn;
				// The name is shown only for a non-empty DISPLN; otherwise no custom name is set.
				this.setCustomNameVisible(displayname != null && displayname.length() > 0);
				if(this.getCustomNameVisible()){
					// Longer names are cut to 64 characters; 64 is kept unchanged.
					if(displayname.length() > 64){
						displayname = displayname.substring(0, 64);
					}
					this.setCustomName(displayname);
				}
			
                                handleEquipment(data);
                                handlePotionEffects(data);
		// Stores the chosen name as plugin metadata on the Bukkit entity, only once every setup
		// step above has run.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
	}

	/**
	 * Each Bukkit PotionEffect becomes an NMS MobEffect built from its type id, duration,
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
	 * Maps EQUIP keys to slots: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4. A key that is
	 * absent leaves its slot untouched.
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
            // All five drop chances become negative, but only when EQUIP held items; otherwise the
            // early return leaves them as they were.
            dropChances[0] = -0.1f;
            dropChances[1] = -0.1f;
            dropChances[2] = -0.1f;
            dropChances[3] = -0.1f;
            dropChances[4] = -0.1f;
	}
	
	@Override
	public boolean canSpawn() {
		// The chosen name (null if vanilla) and the vanilla canSpawn answer go to BiomeUtil. An
		// exception is reported through handleListLoadFail and counts as a refused spawn.
		try {
                    return BiomeUtil.canSpawn(new Location(world.getWorld(),this.locX, this.locY, this.locZ), this.getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
                } catch (Exception e) {
                    NMSEntity.handleListLoadFail(e);
                    return false;
                }
                }
	
	public String getCmobName(){
		return this.cmobName;
	}
	
	public static String getNMSTypeName(){
		return "CaveSpider";
	}
	
	public static Integer getNMSTypeId(){
		return 59;
	}
        
        /**
         * Returns the vanilla parent class, matching the fixed name and id above.
         */
        public static Class<?> getNMSTypeClass(){
            return EntityCaveSpider.class;
        }
}
