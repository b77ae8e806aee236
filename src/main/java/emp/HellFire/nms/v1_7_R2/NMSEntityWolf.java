/*
 * Gives a spawning wolf the chance to become a configured custom mob when it is first placed. The
 * first setPositionRotation call rolls the frequency, picks a name through SpawnUtils, and checks
 * and counts it in SpawnLimit. It then copies health, burn ticks, name, equipment, potions and
 * metadata from that name's properties. Unlike the other mobs, a fully set-up wolf computes its
 * spawn decision once at the end of that setup. canSpawn then keeps returning that cached result.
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

import net.minecraft.server.v1_7_R2.EntityWolf;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityWolf extends EntityWolf {

	public NMSEntityWolf(World world) {
		super(world);
	}

	/**
	 * Custom mob name chosen on first placement; null for an ordinary wolf, and read by canSpawn
	 * and getCmobName.
	 */
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * Set only after a custom wolf finishes setup; from then on canSpawn returns the stored
	 * decision.
	 */
	private boolean preCheck = false;
	/**
	 * Spawn decision stored by firstSpawn; it is ignored while preCheck is false.
	 */
	private boolean canSpawn = false;
	private boolean repeat = true;
	private boolean first = true;

	/**
	 * Runs firstSpawn after the superclass stores the new position; the flags make every call
	 * after the first return at once.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		// A roll of 1..100 must not exceed the frequency, so a frequency of 50 gives 50
		// chances in 100.
		if (this.creation && this.cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
			this.creation = false;
			this.cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.WOLF);
			// Returning here clears first too, so the next position update skips the limit and
			// setup steps.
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
		// Over the limit, a named wolf is marked dead; a wolf without a name just returns,
		// uncounted.
		if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			if (this.cmobName != null) {
				this.dead = true;
			}
			return;
		}
		// Registers the entity with SpawnLimit under its name, which may be null for an ordinary
		// wolf.
		if (SpawnLimit.getInstance().canSpawn(this.cmobName)) {
			SpawnLimit.getInstance().addOne(this.cmobName, (LivingEntity) this.getBukkitEntity());
		}
		if (this.cmobName == null || this.cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
		// Missing or empty properties end setup here, so no cached spawn decision is made and
		// canSpawn keeps asking BiomeUtil.
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(this.cmobName);
		if (data == null || data.isEmpty()) {
			return;
		}
		Double health = (Double) data.get("HEALTH");
		// BURN has to be present as an Integer, since a null value throws on unboxing.
		int burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// Names longer than 64 characters keep only the first 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		this.handleEquipment(data);
		this.handlePotionEffects(data);
		// Records the chosen name as Bukkit metadata owned by the plugin instance.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
		if (!this.repeat) {
			return;
		}
		// cache the spawn decision so later canSpawn() calls return the same result
		this.canSpawn = this.canSpawn();
		// preCheck is set only after the call above, so that call runs through BiomeUtil with the
		// custom name instead of returning the default false.
		this.preCheck = true;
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

	public String getCmobName() {
		return this.cmobName;
	}

	@Override
	public boolean canSpawn() {
		try {
			// A cached decision skips both BiomeUtil and the vanilla check; otherwise any
			// exception is reported and the spawn is refused.
			if (this.preCheck) {
				return this.canSpawn;
			}
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

    public static String getNMSTypeName() {
        return "Wolf";
    }

    public static Integer getNMSTypeId() {
        return 95;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityWolf.class;
    }

}
