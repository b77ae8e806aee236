/*
 * Turns a spawning witch into a configured custom mob the first time it is placed. The first
 * setPositionRotation call rolls against the configured frequency and asks SpawnUtils for a mob
 * name for that spot. It then checks and counts the name in SpawnLimit and applies health, burn
 * ticks, display name, equipment, potion effects and metadata from that name's properties. The
 * name kept in cmobName is also passed to BiomeUtil by canSpawn.
 */
package emp.HellFire.nms.v1_7_R2;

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

import net.minecraft.server.v1_7_R2.EntityWitch;
import net.minecraft.server.v1_7_R2.GenericAttributes;
import net.minecraft.server.v1_7_R2.MobEffect;
import net.minecraft.server.v1_7_R2.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityWitch extends EntityWitch {

	public NMSEntityWitch(World world) {
		super(world);
	}

	private String cmobName = null;
	/**
	 * True until the first firstSpawn call, so the frequency roll and mob selection happen at most
	 * once.
	 */
	private boolean creation = true;
	/**
	 * Cleared on every path through the first firstSpawn call, so the limit check and setup run
	 * once.
	 */
	private boolean first = true;

	/**
	 * Every position update reaches firstSpawn after the superclass has stored the position, but
	 * only the first call does any work.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		// nextInt(100)+1 gives 1..100 and may equal the frequency, so a frequency of 30 gives a roll
		// of 1..30 and a 30% chance; 0 or less never chooses a custom mob.
		if (this.creation && this.cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			this.creation = false;
			this.cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.WITCH);
			// The "frequency" result clears first before returning, so this call skips the limit
			// count, and later position updates never reach the checks below.
			if ("frequency".equalsIgnoreCase(this.cmobName)) {
				this.first = false;
				return;
			}
		} else {
			this.creation = false;
		}
		if (!this.first) {
			return;
		}
		this.first = false;
		// A named mob over its limit is marked dead instead of being set up; an ordinary witch
		// with a null name stays alive but is not counted.
		if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			if (this.cmobName != null) {
				this.dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			// The entity is counted under its name, a null name for an ordinary witch included.
			SpawnLimit.getInstance().addOne(this.cmobName, (LivingEntity) this.getBukkitEntity());
		}
		if (this.cmobName == null || this.cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
		// When the name has no properties, or an empty map, the witch keeps its vanilla stats and
		// gets no metadata.
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(this.cmobName);
		if (data == null || data.isEmpty()) {
			return;
		}
		Double health = (Double) data.get("HEALTH");
		// BURN must be a non-null Integer, since unboxing a null value throws here.
		int burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// A name over 64 characters is cut to its first 64, e.g. 70 characters become 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		this.handleEquipment(data);
		this.handlePotionEffects(data);
		// Stores the chosen name as plugin-owned Bukkit metadata, so Bukkit-side code can tell
		// which custom mob this is.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
	}

	/**
	 * Rebuilds each Bukkit PotionEffect as a MobEffect with the same type id, duration, amplifier
	 * and ambient flag; POTIONS must hold a list, because iterating a null value throws.
	 */
	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	/**
	 * Slots are filled as WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3 and HELMET 4, and an absent key
	 * leaves its slot as it was; with no EQUIP map the drop chances are not touched.
	 */
	@SuppressWarnings("unchecked")
	private void handleEquipment(Map<String, Object> data) {
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		if (eq == null || eq.isEmpty()) {
			return;
		}
		if (eq.containsKey("WEAPON")) {
			this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
		}
		if (eq.containsKey("HELMET")) {
			this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
		}
		if (eq.containsKey("CHESTPL")) {
			this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
		}
		if (eq.containsKey("LEGGINGS")) {
			this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
		}
		if (eq.containsKey("BOOTS")) {
			this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
		}
		// negative chances keep the custom equipment from dropping
		this.dropChances[0] = -0.1f;
		this.dropChances[1] = -0.1f;
		this.dropChances[2] = -0.1f;
		this.dropChances[3] = -0.1f;
		this.dropChances[4] = -0.1f;
	}

	/**
	 * BiomeUtil decides from the location, class, chosen name and the vanilla result; any
	 * exception goes to NMSEntity.handleListLoadFail and refuses the spawn.
	 */
	@Override
	public boolean canSpawn() {
		try {
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	public String getCmobName() {
		return this.cmobName;
	}

    public static String getNMSTypeName() {
        return "Witch";
    }

    public static Integer getNMSTypeId() {
        return 66;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityWitch.class;
    }

}
