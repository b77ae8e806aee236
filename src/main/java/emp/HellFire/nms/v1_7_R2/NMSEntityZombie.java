/*
 * Lets a spawning zombie become a configured custom mob, possibly a baby, the first time it is
 * placed. The first setPositionRotation call rolls the configured frequency, asks SpawnUtils for a
 * name at that location, and checks and records it with SpawnLimit. It then applies the name's
 * properties: baby state from TYPE, health, burn ticks, display name, equipment and potion
 * effects. It also stores the name as metadata. canSpawn hands the stored name and the vanilla
 * result to BiomeUtil.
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

import net.minecraft.server.v1_7_R2.EntityZombie;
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
public class NMSEntityZombie extends EntityZombie {

	/**
	 * Name picked on first placement, or null for an ordinary zombie.
	 */
	private String cmobName = null;
	/**
	 * Keeps the frequency roll and mob selection to a single attempt.
	 */
	private boolean creation = true;
	/**
	 * False after the first firstSpawn call on every path, so the limit and setup steps never
	 * repeat.
	 */
	private boolean first = true;

	public NMSEntityZombie(World world) {
		super(world);
	}

	/**
	 * The position is stored by the superclass before firstSpawn runs; later updates return
	 * straight away.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		this.firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		// The roll is uniform over 1..100 and at most the frequency, so a frequency of 10
		// means 10%.
		if (this.creation && this.cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			this.creation = false;
			this.cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.ZOMBIE);
			// Clears first too, so a later position update never runs the limit and setup steps
			// for this entity.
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
		// Over its limit, a named zombie is marked dead rather than configured; a zombie with no
		// name is neither killed nor counted.
		if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			if (this.cmobName != null) {
				this.dead = true;
			}
			return;
		}
		// Counts the zombie under its name, a null name for an ordinary zombie included.
		if (SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			SpawnLimit.getInstance().addOne(this.cmobName, (LivingEntity) this.getBukkitEntity());
		}
		if (this.cmobName == null || this.cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
		// With a null or empty property map the zombie keeps its vanilla state and no metadata is
		// set.
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(this.cmobName);
		if (data == null || data.isEmpty()) {
			return;
		}
		// TYPE must be present, since a null value throws here; matching ignores case.
		String type = (String) data.get("TYPE");
		if (type.equalsIgnoreCase("babyzombie")) {
			this.setBaby(true);
		}
		Double health = (Double) data.get("HEALTH");
		// A missing BURN value throws while unboxing to int.
		int burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// More than 64 characters is trimmed to 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		this.handleEquipment(data);
		this.handlePotionEffects(data);
		// The chosen name becomes Bukkit metadata owned by the plugin instance.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
	}

	@SuppressWarnings("unchecked")
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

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
	 * BiomeUtil takes the location, class, custom name and vanilla spawn result; any exception is
	 * passed to NMSEntity.handleListLoadFail and the spawn is refused.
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
        return "Zombie";
    }

    public static Integer getNMSTypeId() {
        return 54;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityZombie.class;
    }

}
