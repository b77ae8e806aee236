/*
 * Extends the server's cow so that its first placement may turn it into a configured custom mob.
 * setPositionRotation passes the coordinates to firstSpawn, which rolls the global frequency,
 * takes a spec name from SpawnUtils, checks and counts the entity in SpawnLimit, then applies the
 * spec's health, fire ticks, name, equipment, potion effects and a metadata tag. The creation and
 * first flags confine this to the first placement. canSpawn defers to BiomeUtil, and a custom cow
 * stores that answer once at spawn time.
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

import net.minecraft.server.v1_7_R1.EntityCow;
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
public class NMSEntityCow extends EntityCow {

	public NMSEntityCow(World world) {
		super(world);
	}
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * preCheck marks that canSpawn below already holds the answer computed at spawn, which
	 * canSpawn() then returns instead of asking BiomeUtil again.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	private boolean repeat = true;
	private boolean first = true;

	/**
	 * Both branches of the roll clear creation and every path clears first, so only the first
	 * placement does any work; later calls return at the first check.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);		
	}

	private void firstSpawn(double x, double y, double z) {
		if(creation && cmobName == null) {
			// nextInt(100)+1 gives 1..100 and must not exceed the frequency, so a frequency of 30
			// passes on rolls 1..30, 30%.
			if(new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()){ // Global frequency
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.COW);
				// A "frequency" result means no custom mob: first is cleared too, so a later
				// placement never counts the plain cow against a limit.
				if("frequency".equalsIgnoreCase(cmobName)){first = false; return;} // Spec frequency
			} else {
				// A failed roll leaves cmobName null; the plain cow still goes through the limit
				// check below under that null name.
				creation = false;
			}
		}
		if(!first){return;}
		first = false;

		//Check spawn limit
		if(!SpawnLimit.getInstance().canSpawn(cmobName)){
			// Only a custom mob is removed when the limit refuses; a plain cow is left alive.
			if(cmobName != null){dead = true;}
			return; // Global or Spec limit
		} else if (SpawnLimit.getInstance().canSpawn(cmobName)){
			SpawnLimit.getInstance().addOne(cmobName,((LivingEntity)getBukkitEntity()));
		}
		if(cmobName != null && !(cmobName.equalsIgnoreCase("frequency"))){
			//start spawn
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			// With no spec properties the cow stays plain but has already been counted by
			// SpawnLimit.
			if(data != null && !data.isEmpty()){
				// HEALTH must be a Double and BURN an Integer, as they are cast and unboxed
				// directly.
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				getAttributeInstance(GenericAttributes.a).setValue(health);
				setHealth(health.floatValue());
				fireTicks = burn;
				// Visibility is true only for a non-empty name, so the branch below never sees a
				// null displayname.
				setCustomNameVisible(displayname != null && displayname.length() > 0);
				if(getCustomNameVisible()){
					if(displayname.length() > 64){
						// Names over 64 characters keep their first 64.
						displayname = displayname.substring(0,64);}
					setCustomName(displayname);}

				handleEquipment(data);
				handlePotionEffects(data);

				getBukkitEntity().setMetadata("CustomMobs-Filename",
						new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
				// canSpawn() runs here while preCheck is still false, so it asks BiomeUtil;
				// flipping preCheck afterwards makes later calls return this stored result.
				if(repeat){
					canSpawn = canSpawn();
					preCheck = true;
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * Each Bukkit PotionEffect becomes a MobEffect built from its type's numeric id, duration,
	 * amplifier and ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for(PotionEffect effect : effects){
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	/**
	 * Copies each configured item into its slot: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET
	 * 4.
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

		// All five drop chances are set, including slots left empty, but only when EQUIP has
		// entries.
		dropChances[0] = -0.1f;
		dropChances[1] = -0.1f;
		dropChances[2] = -0.1f;
		dropChances[3] = -0.1f;
		dropChances[4] = -0.1f;
	}

	public String getCmobName() {
		return cmobName;
	}



	@Override
	public boolean canSpawn() {
		try{
			return preCheck ?
					canSpawn
					:
						BiomeUtil.canSpawn (
								new Location(world.getWorld(), locX,locY,locZ),
								this.getClass(),
								cmobName,
								world,
								super.canSpawn(),
								getBukkitEntity()
								);
		} catch (Exception e){
			// A failure is passed to handleListLoadFail and counted as a refusal to spawn.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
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
