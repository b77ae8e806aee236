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

import net.minecraft.server.v1_7_R4.EntityWitch;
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

/**
 * This class handles the required mob
 */


@NMSListTarget (target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityWitch extends EntityWitch {

	public NMSEntityWitch(World world) {
		super(world);
	}

	private String cmobName = null;
	private boolean creation = true;
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	
	/**
	 * This is executed once, to 'determine' which custommob this instance of Witch is going to use.
	 * 
	 * It determines by chance percentage, based upon CustomMobs.data().getFrequency()
	 */
	private void firstSpawn(double x, double y, double z) {

		// The roll happens only on the first call, since creation is cleared on both branches.
		// nextInt(100) + 1 spans 1 to 100 and must not exceed the frequency, so a frequency of 50
		// gives a 50% chance, and 0 or less never picks a custom mob.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())
		{
			creation = false;

			cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.WITCH);

			// "frequency" means no custom mob: first is cleared before returning, so no limit ever
			// counts the plain witch. A null result falls through as a plain mob.
			if ("frequency".equalsIgnoreCase(cmobName)) {first = false; return;}
		}
		else {creation = false;}

		// Everything below runs at most once per instance, however often the position is set.
		if (!first)	return;
		else first = false;

		// A witch given a custom spec but over its limit is marked dead; a plain witch is left
		// alone.
		if (!SpawnLimit.getInstance().canSpawn(cmobName))
		{
			if (cmobName != null) this.dead = true;

			return;
		}
		else if (SpawnLimit.getInstance().canSpawn(cmobName))
		{
			// Counts this entity toward its spec's limit before any properties are applied.
			SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
		}

		// Retrieve props and apply them, if specification is available.

		if (cmobName != null && !cmobName.equalsIgnoreCase("frequency"))
		{
			Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);

			if  (data != null && !data.isEmpty())
			{
				Double health = (Double) data.get("HEALTH");
				Integer burn = (Integer) data.get("BURN");
				String displayname = (String) data.get("DISPLN");
				
				// Apply basic specifications.
				this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health.doubleValue());
				// Max health is raised first so the new health is not capped at the vanilla
				// maximum.
				this.setHealth(health.floatValue());
				this.fireTicks = burn.intValue();
				this.setCustomNameVisible(displayname != null && displayname.length() > 0);

				if (this.getCustomNameVisible())
				{
					// Names over 64 characters are cut to 64, so a 70-character name keeps its
					// first 64.
					if (displayname.length() > 64) displayname = displayname.substring(0, 64);

					this.setCustomName(displayname);
				}

				// Apply complex specifications.
				
				this.handleEquipment(data);

				this.handlePotionEffects(data);

				// Tags the Bukkit entity with the spec name so it can be recognised as a custom
				// mob later.
				this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
			}
		}
	}

	// Copies each Bukkit effect into a vanilla effect with the same id, duration, amplifier and
	// ambient flag.
	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

		for (PotionEffect effect : effects)
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	// Slots used: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet. Keys missing from the map
	// leave that slot untouched.
	private void handleEquipment(Map<String, Object> data)
	{
		HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");

		if (eq != null && !eq.isEmpty())
		{
			if (eq.containsKey("WEAPON"))
				this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));

			if (eq.containsKey("HELMET"))
				this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));

			if (eq.containsKey("CHESTPL"))
				this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));

			if (eq.containsKey("LEGGINGS"))
				this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));

			if (eq.containsKey("BOOTS"))
				this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));

			// A negative drop chance keeps the gear from dropping on death; vanilla chances stay
			// when the spec has no equipment.
			this.dropChances[0] = -0.1F;
			this.dropChances[1] = -0.1F;
			this.dropChances[2] = -0.1F;
			this.dropChances[3] = -0.1F;
			this.dropChances[4] = -0.1F;
		}
	}
	
	@Override
	public boolean canSpawn() {
		try{
			return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		}catch(Exception e){
			// Any failure is reported and blocks the spawn.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public String getCmobName() {return cmobName;}
	public static String getNMSTypeName() {return "Witch";}
	// 66 is the vanilla entity id for witches.
	public static Integer getNMSTypeId() {return 66;}
	public static Class<?> getNMSTypeClass() {return EntityWitch.class;}
}
