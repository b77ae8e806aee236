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

import net.minecraft.server.v1_7_R4.EntityWolf;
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

@NMSListTarget (target = NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityWolf extends EntityWolf {

	public NMSEntityWolf(World world) {
		super(world);
	}

	private String cmobName = null;
	private boolean creation = true;
	private boolean preCheck = false;
	private boolean canSpawn = false;
	private boolean repeat = true;
	private boolean first = true;

	@Override
	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		super.setPositionRotation(x, y, z, yaw, pitch);
		firstSpawn(x, y, z);
	}
	
	/**
	 * This is executed once, to 'determine' which custommob this instance of Wolf is going to use.
	 * 
	 * It determines by chance percentage, based upon CustomMobs.data().getFrequency()
	 */
	private void firstSpawn(double x, double y, double z) {

		// Rolled only on the first call, since creation is cleared on both branches. Values run 1
		// to 100 and must not exceed the frequency, so a frequency of 30 gives 30%, and 0 or less
		// never picks a custom mob.
		if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency())
		{
			creation = false;

			cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.WOLF);
			
			// "frequency" means no custom mob: first is cleared before returning, so no limit ever
			// counts the plain wolf. A null result falls through as a plain mob.
			if ("frequency".equalsIgnoreCase(cmobName)) {first = false; return;}
		}
		else {creation = false;}

		// The rest runs at most once per instance.
		if (!first)	return;
		else first = false;

		// Only a wolf given a custom spec is killed when over its limit; a plain wolf spawns
		// normally.
		if (!SpawnLimit.getInstance().canSpawn(cmobName))
		{
			if (cmobName != null) this.dead = true;

			return;
		}
		else if (SpawnLimit.getInstance().canSpawn(cmobName))
		{
			// Registers this entity against its spec's limit before properties are applied.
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
				// Max health is set first so the health value is not capped at the vanilla
				// maximum.
				this.setHealth(health.floatValue());
				this.fireTicks = burn.intValue();
				this.setCustomNameVisible(displayname != null && displayname.length() > 0);

				if (this.getCustomNameVisible())
				{
					// Names longer than 64 characters become 64 characters long.
					if (displayname.length() > 64) displayname = displayname.substring(0, 64);

					this.setCustomName(displayname);
				}
				
				// Apply complex specifications.
				
				this.handleEquipment(data);

				this.handlePotionEffects(data);

				// Marks the entity with its spec name for later lookup.
				this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), this.cmobName));
				
				// repeat is never cleared here, so with a spec applied the spawn check runs once
				// now, at the final position, and its result is cached.
				if (repeat)
				{
					canSpawn = canSpawn();
					preCheck = true;
				}
			}
		}
	}

	private void handlePotionEffects(Map<String, Object> data) {
		List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");

		for (PotionEffect effect : effects)
			this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
	}

	// Slots: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet; absent keys leave the slot as
	// it was.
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

			// Negative chances stop equipped items dropping on death; set only when the spec lists
			// equipment.
			this.dropChances[0] = -0.1F;
			this.dropChances[1] = -0.1F;
			this.dropChances[2] = -0.1F;
			this.dropChances[3] = -0.1F;
			this.dropChances[4] = -0.1F;
		}
	}
	
	public String getCmobName() {return cmobName;}

	@Override
	public boolean canSpawn() {
		try {
			// Once cached, the biome check is not repeated; an exception during the cached run is
			// stored as false.
			if (preCheck)
				return canSpawn;
			else
				return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
		} catch(Exception e){
			// Failures are reported and the spawn is refused.
			NMSEntity.handleListLoadFail(e);
			return false;
		}
	}
	
	public static String getNMSTypeName() {return "Wolf";}
	// 95 is the vanilla entity id for wolves.
	public static Integer getNMSTypeId() {return 95;}
	public static Class<?> getNMSTypeClass() {return EntityWolf.class;}
}
