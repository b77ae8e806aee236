/*
 * Giant zombie subclass that, on its first positioning, may be turned into a configured custom
 * mob. setPositionRotation runs firstSpawn every time, and the creation and first flags keep the
 * frequency roll and the setup to the first call. A name from SpawnUtils that SpawnLimit allows is
 * counted, after which health, fire ticks, display name, equipment and potion effects are read
 * from that name's specification and the Bukkit entity is tagged with the name. canSpawn passes
 * the vanilla answer and the chosen name to BiomeUtil.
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

import net.minecraft.server.v1_7_R3.EntityGiantZombie;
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
public class NMSEntityGiantZombie extends EntityGiantZombie {

	public NMSEntityGiantZombie(World world) {
		super(world);
	}

	/**
	 * Custom specification name; null for a plain giant, or "frequency" when selection returned
	 * that marker.
	 */
	private String cmobName = null;
	/**
	 * Limits the frequency roll to the first firstSpawn call.
	 */
	private boolean creation = true;
	/**
	 * Limits the limit check and attribute setup to one run per entity.
	 */
	private boolean first = true;

	/**
	 * Called on every repositioning, so the one-time logic in firstSpawn depends on its flags.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw,
	        float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	/**
	 * Example: with frequency 0 the roll, at least 1, never passes, and with 100 it always does; a
	 * lost roll reaches the limit check with a null name.
	 */
	private void firstSpawn(double x, double y, double z) {
		// The roll is 1..100 and must not exceed the frequency. A frequency of 30 passes on
		// 30 of 100 rolls.
		if (creation && cmobName == null
		        && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x,
			        y, z),EntityType.GIANT);
			// This clears the first flag before returning, so a later call stops before the limit
			// check. A null result falls through as a plain mob.
			if ("frequency".equalsIgnoreCase(cmobName)) { first = false; return; }
		} else {
			// Clearing the flag on a lost roll too stops later moves from rolling again.
			creation = false;
		}

		if (!first) { return; }
		first = false;

		// Only a named giant over its limit is marked dead; a refused null name returns and leaves
		// an ordinary giant.
		if(!SpawnLimit.getInstance().canSpawn(cmobName)){
			if(cmobName!=null){
				this.dead = true;
			}
			return;
		}
		// Counts this entity with SpawnLimit under its name, which may be null.
		if(SpawnLimit.getInstance().canSpawn(cmobName)){SpawnLimit.getInstance().addOne(cmobName,(LivingEntity)getBukkitEntity());}
		
		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
			if (data != null && !data.isEmpty()) {
				Double health = (Double) data.get("HEALTH");
				int burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");

				// The attribute and the current health are both set to the configured value, so
				// the giant spawns with exactly that.
				this.getAttributeInstance(GenericAttributes.a).setValue(health);
				this.setHealth(health.floatValue());
				this.fireTicks = burn;
				// The name is shown only when it is non-null and non-empty; otherwise the naming
				// block is skipped.
				this.setCustomNameVisible(displayname != null && displayname.length() > 0);

				if (this.getCustomNameVisible()) {
					// Longer names are cut, so a 70-character name keeps its first 64 characters.
					if (displayname.length() > 64) displayname = displayname.substring(0,
					        64);
					this.setCustomName(displayname);
				}

				handleEquipment(data);
				handlePotionEffects(data);

				// The specification name goes into Bukkit metadata so other code can tell which
				// custom mob this entity is.
				this.getBukkitEntity().setMetadata("CustomMobs-Filename",
				        new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		// Each Bukkit effect is converted to a MobEffect using its type id, duration, amplifier
		// and ambient flag.
		for (PotionEffect effect : effects)
			this.addEffect(new MobEffect(effect.getType().getId(),
			        effect.getDuration(), effect.getAmplifier(),
			        effect.isAmbient()));
	}

	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");

		// The drop chances below are set as soon as the map has any entry, even when none of the
		// five known keys is present.
		if (eq != null && !eq.isEmpty()) {
			// Slot indices used: 0 weapon, 4 helmet, 3 chestplate, 2 leggings, 1 boots; keys that
			// are absent leave that slot as it was.
			if (eq.containsKey("WEAPON")) this.setEquipment(0,
			        CraftItemStack.asNMSCopy(eq.get("WEAPON")));
			if (eq.containsKey("HELMET")) this.setEquipment(4,
			        CraftItemStack.asNMSCopy(eq.get("HELMET")));
			if (eq.containsKey("CHESTPL")) this.setEquipment(3,
			        CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
			if (eq.containsKey("LEGGINGS")) this.setEquipment(2,
			        CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
			if (eq.containsKey("BOOTS")) this.setEquipment(1,
			        CraftItemStack.asNMSCopy(eq.get("BOOTS")));
			this.dropChances[0] = -0.1F; // negative chance: equipment is not dropped
			this.dropChances[1] = -0.1F;
			this.dropChances[2] = -0.1F;
			this.dropChances[3] = -0.1F;
			this.dropChances[4] = -0.1F;
		}
	}

	@Override
	public boolean canSpawn() {
		try {
			// BiomeUtil gets the vanilla canSpawn result together with the location, this class,
			// the custom name and the Bukkit entity.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ),
			        this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			// Any exception is handed to NMSEntity, and the method then returns false, so the
			// spawn is refused.
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}

	public String getCmobName() {
		return this.cmobName;
	}

	/**
	 * These static descriptors are read without an instance and give the name, id and base class
	 * that this subclass stands in for.
	 */
	public static String getNMSTypeName() {
		return "Giant";
	}

	public static Integer getNMSTypeId() {
		return 53;
	}

	public static Class<?> getNMSTypeClass() {
		return EntityGiantZombie.class;
	}

}
