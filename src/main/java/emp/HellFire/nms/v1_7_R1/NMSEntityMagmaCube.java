/*
 * Lets a newly placed magma cube become a configured custom mob. On the first setPositionRotation
 * call, firstSpawn rolls against the configured frequency, picks a spec through SpawnUtils, and
 * checks and records the spawn limit. It then applies the spec: slime size when its type is
 * lavaslime, health, burn time, display name, equipment, potion effects and a metadata tag. The
 * creation and first flags keep all of this to one pass per entity, and canSpawn asks BiomeUtil
 * using the vanilla result and the chosen name.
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

import net.minecraft.server.v1_7_R1.EntityMagmaCube;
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
public class NMSEntityMagmaCube extends EntityMagmaCube {

	public NMSEntityMagmaCube(World world) {
		super(world);
	}

	/**
	 * Null for a plain cube; "frequency" ends firstSpawn before any limit check.
	 */
	private String cmobName = null;
	private boolean creation = true;
	private boolean first = true;

	/**
	 * Runs firstSpawn after every vanilla position update; only the first call does any work.
	 */
	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		this.firstSpawn(x, y, z);
	}

	@SuppressWarnings("unchecked")
	private void firstSpawn(double x, double y, double z) {
		if (this.creation && this.cmobName == null) {
			// Rolls run 1..100 against a less-than-or-equal. A frequency of 100 or more always
			// converts.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				this.creation = false;
				this.cmobName = SpawnUtils.selectMob(
						new Location(world.getWorld(), x, y, z),
						EntityType.MAGMA_CUBE);
				// The early return clears first too, so no later positioning call hits the
				// limit check.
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
        // A refused limit marks the cube dead only when a spec was chosen; plain cubes just skip
        // the rest.
        if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
        	if (this.cmobName != null) {
        		this.dead = true;
        	}
            return;
        }
        // This is reached with a null name too, so addOne may record plain cubes when
        // canSpawn(null) allows it.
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
		// TYPE must be present, or equalsIgnoreCase throws.
		String type = (String) data.get("TYPE");
		if (type.equalsIgnoreCase("lavaslime")) {
			// SLIMESIZE is read and unboxed only for lavaslime specs; the size is set before
			// HEALTH, so the configured health is applied after the resize.
			this.setSize((Integer) data.get("SLIMESIZE"));
		}
		// HEALTH and BURN must be present since both are unboxed; a HEALTH of 20.0 sets both the
		// GenericAttributes.a value and the current health to 20.
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		this.setCustomNameVisible(displayname != null
				&& displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// Names over 64 characters keep their first 64.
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
		// Each Bukkit effect becomes a MobEffect from its type id, duration, amplifier and ambient
		// flag; POTIONS must be a list, possibly empty.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect
					.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	private void handleEquipment(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		// An absent or empty EQUIP returns early, so dropChances keep their prior values;
		// otherwise the listed slots are filled (WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET
		// 4) and all five chances become -0.1.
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
		this.dropChances[0] = -0.1f;
		this.dropChances[1] = -0.1f;
		this.dropChances[2] = -0.1f;
		this.dropChances[3] = -0.1f;
		this.dropChances[4] = -0.1f;
	}

	@Override
	public boolean canSpawn() {
		try {
	        // super.canSpawn() is computed before BiomeUtil sees it; any exception is handed to
	        // handleListLoadFail and means no spawn.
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
		return "LavaSlime";
	}

	public static Integer getNMSTypeId() {
		return 62;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityMagmaCube.class;
	}
}
