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

import net.minecraft.server.v1_7_R2.EntitySlime;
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
public class NMSEntitySlime extends EntitySlime {
	public NMSEntitySlime(World world) {
		super(world);
	}

	private String cmobName = null;
	private boolean creation = true;
	private boolean first = true;

	/*******************************************************************************************************************
	 * Sets up the custom mob when the mob is first positioned
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}

	/**
	 * Rolls for a custom mob, checks the spawn limit and applies the stored spec once.
	 * nextInt(100)+1 gives 1..100, so a frequency of 50 picks a custom mob on rolls 1..50, 50
	 * times in 100.
	 */
	private void firstSpawn(double x, double y, double z) {
		if (creation && cmobName == null
				&& (new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())) {
			// creation is cleared on both branches, so the roll happens only on the first call.
			creation = false;
			this.cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.SLIME);
			// "frequency" from selectMob means no custom mob fits here. first is cleared before
			// the early return, so a later call never runs the limit check with this name.
			if ("frequency".equalsIgnoreCase(this.cmobName)) {
				first = false;
				return;
			}
		} else {
			creation = false;
		}

		// Everything below runs at most once per entity.
		if (!first) {
			return;
		}
		first = false;

		// A null name is passed too, so plain slimes are also checked and counted by SpawnLimit.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Over the spawn limit: a chosen custom mob is discarded
			if (cmobName != null) {
				// Only chosen custom mobs are removed; a plain slime over the limit stays.
				this.dead = true;
			}
			return;
		}

		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}

		if ((cmobName == null) || (cmobName.equalsIgnoreCase("frequency"))) {
			return;
		}

		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(this.cmobName);

		if ((data == null) || (data.isEmpty())) {
			return;
		}

		String type = (String) data.get("TYPE");
		// A slime spec must hold SLIMESIZE, since the Integer is unboxed directly.
		if (type.equalsIgnoreCase("slime"))
			setSize((Integer) data.get("SLIMESIZE"));

		Double health = (Double) data.get("HEALTH");
		int burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		// Sets the max health after the size, and before setHealth, which is bounded by the
		// current maximum.
		getAttributeInstance(GenericAttributes.a).setValue(health);
		setHealth(health.floatValue());
		// BURN is counted in ticks; 100 keeps the mob burning for five seconds.
		fireTicks = burn;
		this.setCustomNameVisible((displayname != null) && (displayname.length() > 0));
		if (getCustomNameVisible()) {
			// Names over 64 characters keep only their first 64.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}

		handleEquipment(data);
		handlePotionEffects(data);

		// The spec name is stored on the Bukkit entity so other code can find which custom mob
		// this is.
		this.getBukkitEntity().setMetadata("CustomMobs-Filename",
				new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
	}

	/*******************************************************************************************************************
	 * Puts any specified potion effects on the mob
	 * 
	 * @param data
	 *            : Mobs data
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		// POTIONS must be present; a null list throws here.
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(),
					effect.isAmbient()));
		}
	}

	/*******************************************************************************************************************
	 * Puts the equipment from the loaded data onto the mob
	 * 
	 * @param data
	 *            : Mobs data
	 */
	private void handleEquipment(Map<String, Object> data) {
		// Slots: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet.
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");

		if ((eq == null) || (eq.isEmpty())) {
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

		// Every slot's drop chance is set below zero, including slots the spec left empty.
		this.dropChances[4] = -0.1F;
		this.dropChances[3] = -0.1F;
		this.dropChances[2] = -0.1F;
		this.dropChances[1] = -0.1F;
		this.dropChances[0] = -0.1F;
	}

	/*******************************************************************************************************************
	 * Check if the location the mob is at is a valid spot for the mob to live
	 */
	@Override
	public boolean canSpawn() {
		// Any error from the biome lists makes spawning fail instead of passing up.
		try {
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ),
					getClass(), cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}

	public String getCmobName() {
		return this.cmobName;
	}

	public static String getNMSTypeName() {
		return "Slime";
	}

	public static Integer getNMSTypeId() {
		return 55;
	}

	public static Class<?> getNMSTypeClass() {
		return EntitySlime.class;
	}
}
