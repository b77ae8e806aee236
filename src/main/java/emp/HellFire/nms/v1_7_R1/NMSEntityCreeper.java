/*
 * Extends the server's creeper so that its first placement may turn it into a configured custom
 * mob. setPositionRotation hands the coordinates to firstSpawn, which rolls the global frequency,
 * takes a spec name from SpawnUtils, checks and records the SpawnLimit, and then applies the
 * spec's health, fire ticks, name, equipment, potion effects and a metadata tag. The creation and
 * first flags confine this to the first call. canSpawn asks BiomeUtil on every call, passing the
 * parent's own verdict along.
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

import net.minecraft.server.v1_7_R1.EntityCreeper;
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
public class NMSEntityCreeper extends EntityCreeper {

	
	public NMSEntityCreeper(World world) {
		super(world);
	}
	private String cmobName = null;
	private boolean creation = true;
	private boolean first = true;

	/**
	 * Every placement reaches firstSpawn, but after the first one creation and first are both
	 * false, so it returns at once.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);		
	}

	private void firstSpawn(double x, double y, double z) {
		if(creation && cmobName == null) {
			// nextInt(100)+1 gives 1..100 and must not exceed the frequency, so a frequency of 30
			// passes on rolls 1..30.
			if(new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()){ // Global frequency
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CREEPER);
				// A "frequency" result means no custom mob: first is cleared too, so a later
				// placement never counts the plain creeper against a limit.
				if("frequency".equalsIgnoreCase(cmobName)){first = false; return;} // Spec frequency
			} else {
				// The roll failed: cmobName stays null and the creeper is checked and counted by
				// SpawnLimit as a plain mob.
				creation = false;
			}
		}
		if(!first){return;}
		first = false;

		//Check spawn limit
		if(!SpawnLimit.getInstance().canSpawn(cmobName)){
			// A refused custom creeper is marked dead; a plain one with a null name survives the
			// refusal.
			if(cmobName != null){dead = true;}
			return; // Global or Spec limit
		} else if (SpawnLimit.getInstance().canSpawn(cmobName)){
			SpawnLimit.getInstance().addOne(cmobName,((LivingEntity)getBukkitEntity()));
		}
		if(cmobName != null && !(cmobName.equalsIgnoreCase("frequency"))){
			//start spawn
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			// A missing or empty property map leaves the creeper plain after SpawnLimit has
			// already counted it.
			if(data != null && !data.isEmpty()){
				// The spec map must hold HEALTH as a Double and BURN as an Integer, since both are
				// cast and unboxed without checks.
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				getAttributeInstance(GenericAttributes.a).setValue(health);
				setHealth(health.floatValue());
				fireTicks = burn;
				// The name is shown only when non-empty, which also keeps displayname non-null
				// inside the following branch.
				setCustomNameVisible(displayname != null && displayname.length() > 0);
				if(getCustomNameVisible()){
					if(displayname.length() > 64){
						// Names over 64 characters keep their first 64.
						displayname = displayname.substring(0,64);}
					setCustomName(displayname);}

				handleEquipment(data);
				handlePotionEffects(data);
				// Stores the spec name on the Bukkit entity under the plugin, so it can be read
				// from the Bukkit side.
				getBukkitEntity().setMetadata("CustomMobs-Filename",
						new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			} else {
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * Converts each Bukkit PotionEffect into a MobEffect from its type id, duration, amplifier and
	 * ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects){
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	/**
	 * Slot numbers used: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; absent keys leave
	 * their slot untouched.
	 */
	private void handleEquipment(Map<String, Object> data) {

		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		if(eq == null || eq.isEmpty()){
			return;}
		if(eq.containsKey("WEAPON")){
			this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));}
		if(eq.containsKey("HELMET")){
			this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));}
		if(eq.containsKey("CHESTPL")){
			this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));}
		if(eq.containsKey("LEGGINGS")){
			this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));}
		if(eq.containsKey("BOOTS")){
			this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));}

		// All five drop chances are set, even for empty slots, and only when EQUIP has at least
		// one entry.
		dropChances[0] = -0.1f;
		dropChances[1] = -0.1f;
		dropChances[2] = -0.1f;
		dropChances[3] = -0.1f;
		dropChances[4] = -0.1f;

	}

	@Override
	public boolean canSpawn() {
		try{
			// Each call builds a Location from the current position and lets BiomeUtil decide,
			// given the class, spec name, world and the parent's own check.
			return BiomeUtil.canSpawn(
					new Location(world.getWorld(), locX,locY,locZ),
					this.getClass(),
					cmobName,
					world,
					super.canSpawn(), getBukkitEntity()
					);
		} catch (Exception e){
			// Any exception goes to handleListLoadFail and the spawn is refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	/**
	 * null for a plain creeper, otherwise the spec name, which may be "frequency".
	 */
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
