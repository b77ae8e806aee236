/*
 * Gives a newly placed iron golem the chance to become a configured custom mob. The first
 * setPositionRotation call runs firstSpawn: a frequency roll, a spec chosen by SpawnUtils for this
 * location, and a spawn-limit check that records the golem. After that come health, burn time,
 * display name, equipment, potion effects and a metadata tag from the spec's properties. The flags
 * limit this to one pass, and canSpawn defers to BiomeUtil with the vanilla answer and the chosen
 * name.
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

import net.minecraft.server.v1_7_R1.EntityIronGolem;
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

@NMSListTarget(target = NMSListTarget.ListTargets.AMBIENT)
public class NMSEntityIronGolem extends EntityIronGolem {

	public NMSEntityIronGolem(World world) {
		super(world);
	}

	/**
	 * Null unless the roll passes and selectMob returns a name; only a non-null name lets a
	 * refused limit mark the golem dead.
	 */
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * True until the single pass reaches the limit check, or until selectMob answers "frequency".
	 */
	private boolean first = true;

	public void setPositionRotation(double x, double y, double z, float yaw,
			float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		this.firstSpawn(x, y, z);
	}

	@SuppressWarnings("unchecked")
	private void firstSpawn(double x, double y, double z) {
		if (this.creation && this.cmobName == null) {
			// Inclusive comparison: with frequency 50, rolls 1..50 convert, which is 50 in 100.
			if (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
				this.creation = false;
				this.cmobName = SpawnUtils.selectMob(
						new Location(world.getWorld(), x, y, z),
						EntityType.IRON_GOLEM);
				// This return clears the first flag too, so the limit check never runs on a later
				// positioning call.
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
        // canSpawn is asked twice with the same name; only the second, positive answer leads to
        // addOne.
        if (!SpawnLimit.getInstance().canSpawn(this.cmobName)) {
        	if (this.cmobName != null) {
        		this.dead = true;
        	}
            return;
        }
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
		// The casts expect HEALTH as a Double, BURN as an Integer and DISPLN as a String; HEALTH
		// and BURN are unboxed, so both must exist.
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		this.getAttributeInstance(GenericAttributes.a).setValue(health);
		this.setHealth(health.floatValue());
		this.fireTicks = burn;
		// The name is shown and set only when DISPLN is non-empty, so an empty or missing DISPLN
		// never calls setCustomName.
		this.setCustomNameVisible(displayname != null
				&& displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// Names longer than 64 are shortened to 64 characters.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		this.handleEquipment(data);
		this.handlePotionEffects(data);
		// Tags the Bukkit entity with the spec name under the key "CustomMobs-Filename", with the
		// plugin instance as owner.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename",
				new FixedMetadataValue(CustomMobs.getCustomMobs(),
						this.cmobName));
	}

	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		// Each Bukkit effect is copied into a MobEffect by type id, duration, amplifier and
		// ambient flag; a missing POTIONS list throws.
		for (PotionEffect effect : effects) {
			this.addEffect(new MobEffect(effect.getType().getId(), effect
					.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}

	private void handleEquipment(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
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
		// Drop chances change only when EQUIP had entries, and then all five slots get -0.1 alike.
		this.dropChances[0] = -0.1f;
		this.dropChances[1] = -0.1f;
		this.dropChances[2] = -0.1f;
		this.dropChances[3] = -0.1f;
		this.dropChances[4] = -0.1f;
	}

	@Override
	public boolean canSpawn() {
		try {
	        // Any exception, including one from super.canSpawn(), is passed to handleListLoadFail
	        // and the golem is refused.
	        return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {
		return this.cmobName;
	}

	/**
	 * Static, so the type name, id and vanilla class can be read without an instance.
	 */
	public static String getNMSTypeName() {
		return "VillagerGolem";
	}

	public static Integer getNMSTypeId() {
		return 99;
	}
	
	public static Class<?> getNMSTypeClass() {
		return EntityIronGolem.class;
	}
}
