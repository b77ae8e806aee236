/*
 * Lets a newly placed horse become a configured custom mob and remembers its spawn verdict. The
 * first setPositionRotation call runs firstSpawn, which rolls against the configured frequency,
 * picks a spec through SpawnUtils and checks and records the spawn limit. It then applies health,
 * burn time, name, equipment, potion effects and a metadata tag. After a full setup it stores the
 * result of canSpawn, and from then on canSpawn returns that stored value instead of asking
 * BiomeUtil again.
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

import net.minecraft.server.v1_7_R1.EntityHorse;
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
public class NMSEntityHorse extends EntityHorse {

	public NMSEntityHorse(World world) {
		super(world);
	}

	private String cmobName = null;
	private boolean creation = true;
	/**
	 * Set only at the end of a full custom setup; until then canSpawn computes its answer live.
	 */
	private boolean preCheck = false;
	/**
	 * Verdict cached at the end of firstSpawn; it is only read once preCheck is true.
	 */
	private boolean canSpawn = false;
	/**
	 * Nothing in this class clears this flag, so the verdict is cached after every full setup.
	 */
	private boolean repeat = true;
	private boolean first = true;

	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		this.firstSpawn(x, y, z);
	}

	@SuppressWarnings("unchecked")
	private void firstSpawn(double x, double y, double z) {
		if (this.creation && this.cmobName == null) {
			// The roll gives 1..100 and must not exceed the frequency. A frequency of 0 or less
			// never converts.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				this.creation = false;
				this.cmobName = SpawnUtils.selectMob(
						new Location(world.getWorld(), x, y, z),
						EntityType.HORSE);
				// Returning here clears first too, so a later positioning call never runs the limit
				// check.
				if ("frequency".equalsIgnoreCase(this.cmobName)) {
					this.first = false;
					return;
				}
			} else {
				this.creation = false;
			}
		} else {
			this.creation = false;
		}
		if (!this.first) {
			return;
		}
		this.first = false;
        // A refusal marks a custom horse dead; a plain horse with a null name survives but stops
        // here.
        if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
        	if (this.cmobName != null) {
        		this.dead = true;
        	}
            return;
        }
        // For a plain horse, addOne receives null whenever canSpawn(null) is true.
        if (SpawnLimit.getInstance().canSpawn(this.cmobName)) {
            SpawnLimit.getInstance().addOne(this.cmobName, (LivingEntity) this.getBukkitEntity());
        }
		if (this.cmobName == null || this.cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
		Map<String, Object> data = CustomMobs.data()
				.getSpecificationProperties(this.cmobName);
		if (data == null || data.isEmpty()) {
			return;
		}
		// HEALTH and BURN are unboxed below, so a spec missing either throws midway through setup
		// and never reaches the caching at the end.
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		this.setCustomNameVisible(displayname != null
				&& displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// Over 64 characters the name becomes its first 64, for example 80 characters become
			// 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		this.handleEquipment(data);
		this.handlePotionEffects(data);
		this.getBukkitEntity().setMetadata("CustomMobs-Filename",
				new FixedMetadataValue(CustomMobs.getCustomMobs(),
						this.cmobName));
		// preCheck is still false during this call, so canSpawn runs the BiomeUtil check once at
		// the position of the first call; setting preCheck first would cache the default false.
		if (this.repeat) {
			this.canSpawn = this.canSpawn();
			this.preCheck = true;
		}
	}

	private void handlePotionEffects(Map<String, Object> data) {
		// A missing POTIONS list makes the loop throw; each Bukkit effect becomes a MobEffect
		// built from its type id, duration, amplifier and ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect
					.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	private void handleEquipment(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		// With no EQUIP entries the method returns early and leaves dropChances as they were.
		if (eq == null || eq.isEmpty()) {
			return;
		}
		// Slot numbers used: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4.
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
		this.dropChances[0] = -0.1f;
		this.dropChances[1] = -0.1f;
		this.dropChances[2] = -0.1f;
		this.dropChances[3] = -0.1f;
		this.dropChances[4] = -0.1f;
	}

	@Override
	public boolean canSpawn() {
		try {
			// Plain horses, and horses whose setup stopped early, never set preCheck, so they are
			// checked afresh on each call; exceptions from BiomeUtil or super.canSpawn() go to
			// handleListLoadFail and yield false.
			if (this.preCheck) {
				return this.canSpawn;
			} else {
		        return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());				
			}
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {
		return this.cmobName;
	}

	public static String getNMSTypeName() {
		return "EntityHorse";
	}

	public static Integer getNMSTypeId() {
		return 100;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityHorse.class;
	}
}
