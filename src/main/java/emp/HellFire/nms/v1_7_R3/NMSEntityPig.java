/*
 * Replaces the server's pig so that, on its first positioning, it may become a configured custom
 * mob. setPositionRotation passes each new position to firstSpawn. firstSpawn rolls against the
 * configured frequency, asks SpawnUtils for a mob name, and checks and counts the spawn with
 * SpawnLimit. It then copies health, fire ticks, display name, equipment and potion effects from
 * that mob's properties map and tags the Bukkit entity with the name. The instance flags keep the
 * roll and the setup to at most one run each. For a configured pig, the end of setup runs the
 * biome check once and caches its result for later canSpawn calls.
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

import net.minecraft.server.v1_7_R3.EntityPig;
import net.minecraft.server.v1_7_R3.GenericAttributes;
import net.minecraft.server.v1_7_R3.MobEffect;
import net.minecraft.server.v1_7_R3.World;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.FixedMetadataValue;

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityPig extends EntityPig {

	public NMSEntityPig(World world) {
		super(world);
	}
	
	/**
	 * Name of the chosen custom mob. It stays null for a plain pig and can also hold the marker
	 * "frequency" returned by selectMob.
	 */
	private String cmobName = null;
	
	/**
	 * creation lets only the first call roll; first lets the setup after the roll run once;
	 * preCheck marks canSpawn as holding a cached result; repeat, true and never changed in this
	 * class, allows that caching.
	 */
	private boolean creation = true, preCheck = false, canSpawn = false, repeat = true, first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z); //position is known now, so run the first spawn setup
	}
	
	/**
	 * Runs on every repositioning but acts only on the first. With a frequency of 0 the roll, at
	 * least 1, never picks a custom mob; with 100 the roll, at most 100, always tries.
	 */
	private void firstSpawn(double x, double y, double z) {
		// The roll yields 1 to 100 and must not exceed the frequency, so a frequency of 50
		// picks a custom mob 50 times in 100. A null result from selectMob falls through as a
		// plain mob.
		if(this.creation && this.cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			this.creation = false;
			this.cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.PIG);
			// A "frequency" result clears first before returning, so the next positioning never
			// runs the setup below with that name.
			if("frequency".equalsIgnoreCase(this.cmobName)) {
				this.first = false;
				return;
			}
		} else {
			// After this, later calls skip the roll even though cmobName may still be null.
			this.creation = false;
		}
		
		if(!this.first) {
			return;
		}
		this.first = false;
		
		// A custom mob over its limit is marked dead. A plain pig, with a null name, that fails
		// the check just skips the rest of the setup.
		if(!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			if(cmobName != null)
				this.dead = true;
			return;
		}
		
		if(SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			// addOne is also reached with a null name, since the null check comes only after this.
			SpawnLimit.getInstance().addOne(this.cmobName, (LivingEntity) this.getBukkitEntity());
		}
		
		if(this.cmobName == null || this.cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
		
		// A null or empty map leaves the pig without custom attributes and without the metadata
		// tag, though it was already counted above.
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(this.cmobName);
		if(data == null || data.isEmpty()) {
			return;
		}
		
		// HEALTH is cast and BURN is cast and unboxed, so the map is expected to hold a Double and
		// an Integer under these keys.
		Double health = (Double) data.get("HEALTH");
		int burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		
		// The same health value goes to the attribute instance and to the current health;
		// fireTicks takes BURN directly.
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		// A missing or empty DISPLN hides the name, so a visible name below implies displayname is
		// non-null.
		if(displayname != null && displayname.length() > 0) {
			this.setCustomNameVisible(true);
		} else {
			this.setCustomNameVisible(false);
		}
		if(this.getCustomNameVisible()) {
			// Names over 64 characters keep their first 64. A 70-character name becomes 64
			// characters; a 64-character name is kept.
			if(displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		
		this.handleEquipment(data);
		this.handlePotionEffects(data);
		
		// The tag holds the mob name and is owned by the CustomMobs plugin instance.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));

		// canSpawn is called while preCheck is still false, so it computes the BiomeUtil result.
		// Setting preCheck afterwards makes every later call return that stored value.
		if(this.repeat) {
			this.canSpawn = this.canSpawn(); //precheck for spawning biomes
			this.preCheck = true;
		}
		
	}
	
	/**
	 * Each Bukkit PotionEffect becomes a MobEffect built from its type id, duration, amplifier and
	 * ambient flag. POTIONS is iterated without a null check, so the map must hold a list there,
	 * which may be empty.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<org.bukkit.potion.PotionEffect> effects = (List<org.bukkit.potion.PotionEffect>) data.get("POTIONS");
		for(org.bukkit.potion.PotionEffect effect: effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	
	/**
	 * Maps EQUIP keys to slots: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4, each converted
	 * with CraftItemStack.asNMSCopy. A missing key leaves that slot as it was.
	 */
	private void handleEquipment(Map<String, Object> data){
		HashMap<String, org.bukkit.inventory.ItemStack> eq = (HashMap<String, org.bukkit.inventory.ItemStack>) data.get("EQUIP");
		if(eq == null || eq.isEmpty()) {
			return;
		}
		if(eq.containsKey("WEAPON")) {
			this.setEquipment(0, org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack.asNMSCopy(eq.get("WEAPON")));
		}
		if(eq.containsKey("HELMET")) {
			this.setEquipment(4, org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack.asNMSCopy(eq.get("HELMET")));
		}
		if(eq.containsKey("CHESTPL")) {
			this.setEquipment(3, org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
		}
		if(eq.containsKey("LEGGINGS")) {
			this.setEquipment(2, org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
		}
		if(eq.containsKey("BOOTS")) {
			this.setEquipment(1, org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack.asNMSCopy(eq.get("BOOTS")));
		}
		// All five drop chances become -0.1f, including slots with no configured item. This step
		// is reached only when EQUIP has at least one entry.
		dropChances[0] = -0.1f;
		dropChances[1] = -0.1f;
		dropChances[2] = -0.1f;
		dropChances[3] = -0.1f;
		dropChances[4] = -0.1f;
	}
	
	
    public String getCmobName(){
    	return cmobName;
    }
	
	
	/**
	 * Once setup has stored a result, that result is returned. Otherwise BiomeUtil decides from
	 * the current position, this class, the mob name and the answer of super.canSpawn(). Any
	 * exception is handed to NMSEntity.handleListLoadFail and yields false.
	 */
	@Override
	public boolean canSpawn() {
		try{
			if(preCheck) {
				return canSpawn;
			}
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}
	
	/**
	 * These fixed static descriptors give a type name, a type id and the base class EntityPig for
	 * this subclass.
	 */
	public static String getNMSTypeName() {
		return "Pig";
	}

	public static Integer getNMSTypeId() {
		return 90;
	}
	
	public static Class<?> getNMSTypeClass(){
		return EntityPig.class;
	}

}
