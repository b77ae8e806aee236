/*
 * Replaces the vanilla Blaze so that a spawned Blaze can become a configured custom mob. Every
 * setPositionRotation call runs firstSpawn, which does the following in order. It rolls against
 * the global frequency and asks SpawnUtils for a mob name for this location. It then checks and
 * counts the SpawnLimit, applies health, fire ticks, display name, equipment and potion effects,
 * and tags the Bukkit entity with the chosen name. The creation and first flags make the roll and
 * the setup each run at most once per entity. canSpawn hands the vanilla answer and the chosen
 * name to BiomeUtil.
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

import net.minecraft.server.v1_7_R1.EntityBlaze;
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
public class NMSEntityBlaze extends EntityBlaze {
	
	public NMSEntityBlaze(World world) {
		super(world);
	}

	/**
	 * Chosen custom mob name; null while the Blaze stays vanilla, and it may also hold the value
	 * "frequency".
	 */
	private String cmobName = null;
	/**
	 * True until the frequency roll has been made; both outcomes clear it.
	 */
	private boolean creation = true;
	/**
	 * True until the setup block has been entered; a "frequency" result clears it early.
	 */
	private boolean first = true;

	/**
	 * Passes the new position to firstSpawn so the mob choice can depend on where the Blaze is
	 * placed.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x,y,z);
	}
	
	private void firstSpawn(double x, double y, double z){
				// The roll is 1..100, and a custom mob is chosen only when it does not exceed the
				// frequency. For example, frequency 30 succeeds on 1..30, a 30% chance. Clearing
				// creation on both paths means the roll happens once per entity.
				if(!creation || cmobName != null || new Random().nextInt(100) + 1 > CustomMobs.data().getFrequency()){
                                    creation = false;
				}else{
					creation = false;
					cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.BLAZE);
					// A null result leaves a plain Blaze with first still true. "frequency" also
					// leaves a plain Blaze but clears first, so no later placement is counted.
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
				
				// When the roll failed or selectMob gave null, cmobName is still null on this
				// path. The limit check then runs with null, and the null guard below ends setup.
				if(!SpawnLimit.getInstance().canSpawn(cmobName)){
					if(cmobName != null) {
						// A chosen mob over its limit is flagged dead instead of spawning as a
						// plain Blaze.
						this.dead = true;
					}
					return;
				}
				
				if(SpawnLimit.getInstance().canSpawn(cmobName)) {
					// Counts this entity against the mob's limit, registered by name together with
					// its Bukkit entity.
					SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity() );
				}				
				
                                if(cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
                                    return;
                                }
			
				// Keys read here and in the helpers: HEALTH (Double), BURN (Integer), DISPLN
				// (String), EQUIP and POTIONS.
				Map<String,Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

				if(data == null || data.isEmpty()){ return; }
				
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");
				
				// The attribute value and the current health both come from the same HEALTH value.
				getAttributeInstance(GenericAttributes.a).setValue(health);
				setHealth(health.floatValue());
				// BURN is copied straight into fireTicks.
				this.fireTicks = burn;
				// An empty or missing DISPLN leaves the name hidden and never calls setCustomName.
				this.setCustomNameVisible(displayname != null && displayname.length() > 0);
				if(this.getCustomNameVisible()){
					// Names over 64 characters keep their first 64. A 70-character name becomes 64
					// characters, while exactly 64 stays whole.
					if(displayname.length() > 64){
						displayname = displayname.substring(0, 64);
					}
					this.setCustomName(displayname);
				}
			
                                handleEquipment(data);
                                handlePotionEffects(data);
		// Tags the Bukkit entity with the chosen name, owned by the plugin instance; this runs
		// only after the full setup.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
	}

	/**
	 * Converts each Bukkit PotionEffect to an NMS MobEffect using its type id, duration, amplifier
	 * and ambient flag; an empty POTIONS list adds nothing.
	 */
	private void handlePotionEffects(Map<String,Object> data){
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects){
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	
	/**
	 * Slots used: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet. A missing key leaves that
	 * slot as it is.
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
			// The drop chances of all five slots are set negative only when EQUIP has items; an
			// empty or missing EQUIP returns before this point.
			dropChances[0] = -0.1f;
			dropChances[1] = -0.1f;
			dropChances[2] = -0.1f;
			dropChances[3] = -0.1f;
			dropChances[4] = -0.1f;
	}
	
	@Override
	public boolean canSpawn() {
		// BiomeUtil gets the position, this class, the chosen name (null for a vanilla Blaze) and
		// the vanilla canSpawn result. Any exception is passed to handleListLoadFail, and the
		// spawn is refused.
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
		return "Blaze";
	}
	
	public static Integer getNMSTypeId(){
		return 61;
	}
        
        /**
         * Returns the vanilla parent class, next to the fixed name and id reported by the two
         * methods above.
         */
        public static Class<?> getNMSTypeClass(){
            return EntityBlaze.class;
        }
}
