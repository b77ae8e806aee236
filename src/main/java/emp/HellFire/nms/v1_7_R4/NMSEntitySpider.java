/*
 * Makes a spider that can be turned into a configured custom mob once, on its first position
 * update. setPositionRotation calls firstSpawn with the new coordinates, and firstSpawn goes from
 * a frequency roll to name selection, then a SpawnLimit check and count, then the application of
 * properties. Unlike the other mob types, no TYPE value is read here; the properties set are
 * health, fire ticks, display name, equipment and potion effects. The creation and first flags are
 * shared between calls to keep both stages single-shot.
 */
package emp.HellFire.nms.v1_7_R4;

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

import net.minecraft.server.v1_7_R4.GenericAttributes;
import net.minecraft.server.v1_7_R4.MobEffect;
import net.minecraft.server.v1_7_R4.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntitySpider extends net.minecraft.server.v1_7_R4.EntitySpider {

	public NMSEntitySpider(World world) {
		super(world);
	}
	
	/**
	 * The chosen custom mob name; null marks a plain spider.
	 */
	private String cmobName = null;
	/**
	 * True only until the first call decides the roll.
	 */
	private boolean creation = true;
	/**
	 * True until setup begins or the selector answers "frequency"; afterwards firstSpawn returns
	 * at once.
	 */
	private boolean first = true;
	/**
	 * The vanilla position is stored before firstSpawn reads the coordinates.
	 */
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	@SuppressWarnings("unchecked")
	private void firstSpawn(double x, double y, double z) {
		// nextInt(100)+1 yields 1..100 and must not exceed the frequency: a frequency of 50 passes
		// on 50 of 100 rolls. The roll happens only on the first call.
		if (creation && cmobName == null && new Random().nextInt(100)+1 <= CustomMobs.data().getFrequency()) {
			creation = false;
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.SPIDER);
			if ("frequency".equalsIgnoreCase(cmobName)) { first = false; return; }
		} else creation = false;
		if (!first) return;
		first = false;
		// A refused named spider is marked dead; a refused plain spider is kept unchanged.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) this.dead = true;
			return;
		}
		// Because this precedes the null check, a plain spider is also recorded through addOne.
		if (SpawnLimit.getInstance().canSpawn(cmobName)) SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)this.getBukkitEntity());
		
		if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) return;
		Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		// A name without a property map ends setup after counting.
		if (data == null || data.isEmpty()) return;

		// HEALTH must be a Double and BURN an Integer, since both are unboxed.
		final Double health = (Double) data.get("HEALTH");
		final Integer burn = (Integer)data.get("BURN");
		String displayname = (String) data.get("DISPLN");
		// Max health goes first so setHealth is not held to the previous maximum; 24.0 leaves the
		// spider at 24 of 24.
		getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
		setHealth(health.floatValue());
		// Starts the spider burning for BURN ticks; zero means no fire.
		fireTicks = burn;
		setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (getCustomNameVisible()){
			// A name longer than 64 characters is cut to its first 64.
			if (displayname.length() > 64) displayname = displayname.substring(0, 64);
			setCustomName(displayname);
		}
		handleEquipment(data);
		handlePotionEffects(data);
		// Records the custom mob name as plugin metadata on the Bukkit entity.
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
	}
	/**
	 * Maps each configured effect to a MobEffect by type id, duration, amplifier and ambient flag;
	 * the list must not be null.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		final List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (final PotionEffect effect : effects) {
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
		}
	}
	/**
	 * Key-to-slot mapping: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4; missing keys leave
	 * a slot as it was.
	 */
	private void handleEquipment(Map<String, Object> data) {
		final HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
		if (eq == null || eq.isEmpty()) return;
		if (eq.containsKey("WEAPON")) setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
		if (eq.containsKey("HELMET")) setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
		if (eq.containsKey("CHESTPL")) setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
		if (eq.containsKey("LEGGINGS")) setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
		if (eq.containsKey("BOOTS")) setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));
		// Only runs when some equipment was configured; every slot, filled or not, gets the
		// negative chance.
		this.dropChances[0] = -0.1f;		
		this.dropChances[1] = -0.1f;
		this.dropChances[2] = -0.1f;
		this.dropChances[3] = -0.1f;
		this.dropChances[4] = -0.1f;
	}
	
	/**
	 * Defers to BiomeUtil with the vanilla verdict included; an exception is logged via
	 * handleListLoadFail and counts as a refusal.
	 */
	@Override
	public boolean canSpawn() {
		try {
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
		}catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	/**
	 * Returns null when no custom mob was picked.
	 */
	public String getCmobName() {	return cmobName;	}
	/**
	 * Static descriptors of the vanilla spider type: name, numeric id and class.
	 */
	public static String getNMSTypeName() {	return "Spider";	}
	public static Integer getNMSTypeId() { return 52;	}
	public static Class<?> getNMSTypeClass() { return net.minecraft.server.v1_7_R4.EntitySpider.class; }
	
}
