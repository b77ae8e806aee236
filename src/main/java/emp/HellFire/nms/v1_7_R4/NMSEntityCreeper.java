package emp.HellFire.nms.v1_7_R4;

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

import net.minecraft.server.v1_7_R4.EntityCreeper;
import net.minecraft.server.v1_7_R4.GenericAttributes;
import net.minecraft.server.v1_7_R4.MobEffect;
import net.minecraft.server.v1_7_R4.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

/**
 * Replaces the vanilla creeper so each spawn can become a configured custom mob; the annotation
 * files it under the monster list.
 */
@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityCreeper extends EntityCreeper {

	public NMSEntityCreeper(World world) {
		super(world);
	}

	private String cmobName = null;
	private boolean creation = true;
	private boolean first = true;

	// Class calls this at spawn
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	
	private void firstSpawn(double x, double y, double z) {
		// Select a custom mob only on the first call
		if(creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()){
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CREEPER); 
			// A "frequency" result means no custom mob and clears first, so the plain mob is never
			// counted against a limit later. A null result falls through as a plain mob.
			if("frequency".equalsIgnoreCase(cmobName)){ first = false; return; }
		}else{
			creation = false;
		}

		// Position can be set many times over the entity's life; without this guard health,
		// equipment and the spawn count would be applied again.
		if(!first) return; // The setup below runs only once
		first = false;
		
		// Checks the configured spawn limit for this name, then counts this mob
		if(!SpawnLimit.getInstance().canSpawn(cmobName)){
			// Only a named mob over its limit is killed; a plain creeper (null name) that fails
			// the check just skips setup.
			if(cmobName != null) this.dead = true;
			return;
		}else{
			if(SpawnLimit.getInstance().canSpawn(cmobName))
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}
		// Checks if there is a name attached to the spawn then gets the name properties
		if(cmobName != null && !cmobName.equalsIgnoreCase("frequency")){
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			
			if(data == null || data.isEmpty()) return;
			
			Double health = (Double)data.get("HEALTH");
			Integer burn = (Integer)data.get("BURN");
			String displayname = (String)data.get("DISPLN");
			
			this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
			this.setHealth(health.floatValue());
			this.fireTicks = burn;
			this.setCustomNameVisible(displayname != null && displayname.length() > 0);
			if(getCustomNameVisible()){
				// Names over 64 characters keep their first 64.
				if(displayname.length() > 64){ displayname = displayname.substring(0, 64); }
				setCustomName(displayname);
			}

			handleEquipment(data);
			handlePotionEffects(data);
			
			getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			
		}
	}
	
	private void handlePotionEffects(Map<String, Object> data){
		@SuppressWarnings("unchecked")
		List<PotionEffect> effects = (List<PotionEffect>)data.get("POTIONS");
		for(PotionEffect effect : effects){
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	private void handleEquipment(Map<String, Object> data){
		@SuppressWarnings("unchecked")
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>)data.get("EQUIP");
		if(eq == null || eq.isEmpty()) return;
		
		if(eq.containsKey("WEAPON")){ this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON"))); }
		if(eq.containsKey("HELMET")){ this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET"))); }
		if(eq.containsKey("CHESTPL")){ this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL"))); }
		if(eq.containsKey("LEGGINGS")){ this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS"))); }
		if(eq.containsKey("BOOTS")){ this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS"))); }
		
		// Negative drop chances keep the configured equipment from dropping on death, for all five
		// slots including the weapon.
		dropChances[0] = -0.1F;
		dropChances[1] = -0.1F;
		dropChances[2] = -0.1F;
		dropChances[3] = -0.1F;
		dropChances[4] = -0.1F;
	}

	// Class calls this to check if a mob can naturally be spawned in this location
	@Override
	public boolean canSpawn() {
		try {
			// Any exception in the biome check is reported and the spawn is refused rather than
			// thrown into the spawner.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}

	public String getCmobName() {
		return cmobName;
	}

	public static String getNMSTypeName() {
		return "Creeper";
	}

	public static Integer getNMSTypeId() {
		return 50;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityCreeper.class;
	}
}
