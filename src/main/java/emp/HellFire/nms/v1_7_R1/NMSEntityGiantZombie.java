/*
 * Turns a newly placed giant into a configured custom mob. The first setPositionRotation call runs
 * firstSpawn, which rolls against the configured frequency and asks SpawnUtils for a spec name. It
 * then checks and records the spawn limit and applies health, burn time, name, equipment, potion
 * effects and a metadata tag from the spec's property map. The creation and first flags keep that
 * work to one call per entity. canSpawn passes the vanilla answer and the chosen name to
 * BiomeUtil.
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

import net.minecraft.server.v1_7_R1.EntityGiantZombie;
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
public class NMSEntityGiantZombie extends EntityGiantZombie {

	public NMSEntityGiantZombie(World world) {
		super(world);
	}

	/**
	 * Spec name chosen at first spawn; it stays null for a plain giant, and "frequency" makes
	 * firstSpawn stop before the limit check.
	 */
	private String cmobName = null;
	/**
	 * Every path through firstSpawn's opening branch clears this, so the frequency roll happens at
	 * most once.
	 */
	private boolean creation = true;
	private boolean first = true;

	/**
	 * Every positioning call runs firstSpawn after the vanilla update; once both flags are
	 * cleared, calls after the first return at once.
	 */
	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		this.firstSpawn(x, y, z);
	}

	@SuppressWarnings("unchecked")
	private void firstSpawn(double x, double y, double z) {
		if (this.creation && this.cmobName == null) {
			// nextInt(100)+1 gives 1..100, and the roll must not exceed the frequency. A frequency
			// of 30 converts on rolls 1..30, which is 30 in 100.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				this.creation = false;
				this.cmobName = SpawnUtils.selectMob(
						new Location(world.getWorld(), x, y, z),
						EntityType.GIANT);
				// A "frequency" result clears first before returning, so no later positioning call
				// reaches the limit check below.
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
        // A refused limit marks the giant dead only when a spec was chosen; with a null name it
        // lives on but skips all setup.
        if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
        	if (this.cmobName != null) {
        		this.dead = true;
        	}
            return;
        }
        // A null name is passed here too, so a plain giant reaches addOne whenever canSpawn(null)
        // allows it.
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
		// HEALTH is unboxed for the attribute and BURN for fireTicks, so a spec lacking either
		// throws before its name, gear and effects are applied.
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		this.setCustomNameVisible(displayname != null
				&& displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// Names over 64 characters are cut to 64, so a 70-character name keeps 64. A name of
			// exactly 64 is kept whole.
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
	}

	private void handlePotionEffects(Map<String, Object> data) {
		// POTIONS must be a list, possibly empty, or the loop throws; each entry is rebuilt as a
		// MobEffect from its type id, duration, amplifier and ambient flag.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect
					.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	private void handleEquipment(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		// Without EQUIP entries the method returns before touching dropChances, which then keep
		// whatever values they already had.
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
		// All five slots get -0.1 once any equipment is listed, including slots that received no
		// item.
		this.dropChances[0] = -0.1f;
		this.dropChances[1] = -0.1f;
		this.dropChances[2] = -0.1f;
		this.dropChances[3] = -0.1f;
		this.dropChances[4] = -0.1f;
	}

	@Override
	public boolean canSpawn() {
		try {
	        // super.canSpawn() is evaluated first and handed to BiomeUtil with the location, class
	        // and name; any exception goes to handleListLoadFail and counts as a refusal.
	        return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {
		return this.cmobName;
	}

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
