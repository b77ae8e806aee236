/*
 * Turns an iron golem into a configured custom mob the first time it is positioned. Each
 * setPositionRotation call forwards to firstSpawn, and the creation and first flags make every
 * call after the first a no-op. On that first call it runs a frequency roll, selects a mob through
 * SpawnUtils and checks SpawnLimit, which may mark the entity dead. It then applies health, fire
 * ticks, name, equipment, potion effects and a metadata tag from the mob's property map. canSpawn
 * hands the vanilla spawn result, the location and the chosen name to BiomeUtil.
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

import net.minecraft.server.v1_7_R3.EntityIronGolem;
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

@NMSListTarget(target = NMSListTarget.ListTargets.AMBIENT)
public class NMSEntityIronGolem extends EntityIronGolem {

	public NMSEntityIronGolem(World world) {
		super(world);
	}
	
	/**
	 * Name of the selected custom mob. It stays null when the roll fails or selectMob returns
	 * null, and the golem then keeps its vanilla setup.
	 */
	private String cmobName = null;
	/**
	 * True only until the first firstSpawn call, which clears it on every branch.
	 */
	private boolean creation = true;
	/**
	 * Cleared either by the frequency return or by the spawn-limit step, so every later
	 * positioning leaves firstSpawn early.
	 */
	private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // Runs on every repositioning, not only at creation; the flags inside firstSpawn keep the
        // setup to a single pass.
        firstSpawn(x, y, z);
    }
	
	private void firstSpawn(double x, double y, double z) {
    	if (creation && cmobName==null) {
			// The roll 1..100 must not exceed the configured frequency, so 100 always passes and 0
			// or less never succeeds.
			if (new Random().nextInt(100)+1<=CustomMobs.data().getFrequency()) {
				creation = false;
				cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y,z), EntityType.IRON_GOLEM);
				// Returning here clears first, so no later positioning does the spawn-limit work;
				// a null result falls through as a plain mob.
				if ("frequency".equalsIgnoreCase(cmobName)) {
					first = false;
					return;
				}
			}else {
	            creation = false;
			}
		}else
            creation = false;

        if (!first)
            return;
        first = false;
    	//Check SpawnLimit
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			//without a custom mob name the vanilla entity is left alive
			if (cmobName != null)
				this.dead = true;
			return;
		} else if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// The entity is counted against the limit even when cmobName is null, because the null
			// check comes after this step.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}
		if (cmobName==null || cmobName.equalsIgnoreCase("frequency")) return;
			
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		
		if (data==null || data.isEmpty()) return;

			// HEALTH and BURN are unboxed below, so a custom mob's map must hold both. HEALTH is
			// written to the attribute instance and to the current health.
			Double health = (Double) data.get("HEALTH");
			Integer burn = (Integer) data.get("BURN");
			String displayname = (String) data.get("DISPLN");

			this.getAttributeInstance(GenericAttributes.a).setValue(health);
			this.setHealth(health.floatValue());
		    this.fireTicks = burn;

			this.setCustomNameVisible(displayname!=null && displayname.length()>0);
			if (this.getCustomNameVisible()) {
				// Longer names are cut to their first 64 characters, so a 70-character name keeps
				// characters 0 to 63.
				if (displayname.length()>64)
					displayname = displayname.substring(0, 64);
				this.setCustomName(displayname);
			}

		handleEquipment(data);
		handlePotionEffects(data);

		// Tag the entity with the custom mob's file name
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
	}
		
	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		// POTIONS must be present for the loop. Each Bukkit effect is rebuilt as a MobEffect from
		// its type id, duration, amplifier and ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect:effects)
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		// With no EQUIP map, or an empty one, no slot is set and the drop chances keep their
		// defaults.
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		if (eq==null || eq.isEmpty()) return;

		// Keys map to slots 0 weapon, 4 helmet, 3 chestplate, 2 leggings and 1 boots. An absent
		// key leaves that slot untouched.
		if (eq.containsKey("WEAPON"))
			this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
		if (eq.containsKey("HELMET"))
			this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
		if (eq.containsKey("CHESTPL"))
			this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
		if (eq.containsKey("LEGGINGS"))
			this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
		if (eq.containsKey("BOOTS"))
			this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
		
		//Set drop chance to never drop
		this.dropChances[0] = - 0.1F;
		// All five slots get the negative chance whenever EQUIP is non-empty, including slots that
		// this map left unfilled.
		this.dropChances[1] = - 0.1F;
		this.dropChances[2] = - 0.1F;
		this.dropChances[3] = - 0.1F;
		this.dropChances[4] = - 0.1F;
	}
	
	@Override
	public boolean canSpawn() {
		try {
			// Every call asks BiomeUtil afresh and passes it the vanilla super.canSpawn() answer;
			// this class stores no earlier result.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
            // Any exception from the check is reported, and the spawn is refused.
            NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	public String getCmobName(){
		return this.cmobName;
	}

	/*
	 * Return the name of the original entity
	 */
	public static String getNMSTypeName() { return "VillagerGolem"; }
	/*
	 * return the original entity ID
	 */
	public static Integer getNMSTypeId() {
		return 99;
	}
	/*
	 * return the original entity class
	 */
	public static Class<?> getNMSTypeClass() {
		return EntityIronGolem.class;
	}
}
