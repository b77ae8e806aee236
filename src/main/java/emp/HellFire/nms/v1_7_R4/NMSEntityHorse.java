/*
 * Turns a horse into a configured custom mob the first time the server positions it, and answers
 * spawn checks through BiomeUtil. Each setPositionRotation call runs firstSpawn, which rolls
 * against the configured frequency, asks SpawnUtils for a mob name, registers the entity with
 * SpawnLimit, and applies that name's health, fire ticks, display name, equipment, potion effects
 * and a metadata tag. The creation and first flags make this setup run once per entity. For a
 * custom mob the spawn check is then computed once and cached, with preCheck telling canSpawn to
 * return the stored answer.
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

import net.minecraft.server.v1_7_R4.EntityHorse;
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

@NMSListTarget(target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityHorse extends EntityHorse {

	public NMSEntityHorse(World world) {
		super(world);
	}

	/**
	 * Name of the chosen specification; stays null for a plain horse and is passed to SpawnLimit,
	 * BiomeUtil and getCmobName.
	 */
	private String cmobName = null;
	private boolean creation = true;
	/**
	 * Set only after canSpawn has been computed and stored at the end of setup; until then
	 * canSpawn does the full check.
	 */
	private boolean preCheck = false;
	private boolean canSpawn = false;
	/**
	 * Never reassigned in this class, so every completed custom setup caches the spawn result.
	 */
	private boolean repeat = true;
	private boolean first = true;
	
	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		// Runs after the superclass call, and firstSpawn builds its selection Location from these
		// same coordinates.
		firstSpawn(x, y, z);
	}

	private void firstSpawn(double x, double y, double z) {
		if (!creation) {
			creation = false;
		} else if (cmobName != null) {
			creation = false;
		} else if ((new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()) {
			creation = false;
			// Select Mob from Type.
			cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.HORSE);
			// The name "frequency" means no mob was selected. This clears first before returning;
			// a null result falls through as a plain mob.
			if ("frequency".equalsIgnoreCase(cmobName)) {
				first = false;
				return;
			}
		} else {
			creation = false;
		}
		// Once first is false, every later call ends here, so the setup below happens at most
		// once.
		if (!first) {
			return;
		}
		first = false;
		// SpawnLimit is asked even for a null name; a refused custom mob is marked dead, while a
		// refused plain horse is left alone.
		if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
			if (cmobName != null) {
				dead = true;
			}
			return;
		}
		if (SpawnLimit.getInstance().canSpawn(cmobName)) {
			// Counts this entity under its name, null included for plain horses.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) getBukkitEntity());
		}
		if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
			return;
		}
			
		// A name without stored properties leaves the entity counted by SpawnLimit but otherwise
		// unchanged.
		final Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
		if (data == null || data.isEmpty())
			return;

		// HEALTH must hold a Double and BURN an Integer, since both are unboxed below.
		Double health = (Double) data.get("HEALTH");
		Integer burn = (Integer) data.get("BURN");
		String displayname = (String) data.get("DISPLN");

		// Max health is set before setHealth, because setHealth is capped by the current maximum;
		// HEALTH 40.0 gives 40 of 40.
		getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
		setHealth(health.floatValue());
		
		this.fireTicks = burn.intValue();

		this.setCustomNameVisible(displayname != null && displayname.length() > 0);
		if (this.getCustomNameVisible()) {
			// A longer name keeps its first 64 characters.
			if (displayname.length() > 64) {
				displayname = displayname.substring(0, 64);
			}
			this.setCustomName(displayname);
		}
		
		handleEquipment(data);
		
		handlePotionEffects(data);
		
		getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(
				CustomMobs.getCustomMobs(), cmobName));

		// canSpawn() runs here while preCheck is still false, so it does the full BiomeUtil check;
		// preCheck is set afterwards so later calls return this result.
		if (repeat) {
			canSpawn = canSpawn();
			preCheck = true;
		}
	}
	
	/**
	 * POTIONS must be a non-null list; each Bukkit effect becomes a MobEffect with the same type
	 * id, duration, amplifier and ambient flag.
	 */
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
		for (PotionEffect effect : effects) {
			addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(),
					effect.getAmplifier(), effect.isAmbient()));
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
		
		// All five drop chances go negative whenever the map has any entry, including slots not
		// filled here.
		dropChances[0] = -0.1f;
		dropChances[1] = -0.1f;
		dropChances[2] = -0.1f;
		dropChances[3] = -0.1f;
		dropChances[4] = -0.1f;
	}
	
	@Override
	public boolean canSpawn() {
		try {
			if (preCheck)
				return canSpawn;
			// BiomeUtil gets the vanilla super.canSpawn() answer with the location, class, mob
			// name and Bukkit entity; any exception goes to handleListLoadFail and the result is
			// false.
			return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(),
					cmobName, world, super.canSpawn(), getBukkitEntity());
		} catch (Exception e) {
			NMSEntity.handleListLoadFail(e);
		}
		return false;
	}

	public String getCmobName() {
		return cmobName;
	}
	
	/**
	 * The type name, id and base class are static so they can be read without an instance.
	 */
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
