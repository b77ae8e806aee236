/*
 * Lets a pig become a configured custom mob the first time its position is set.
 * setPositionRotation hands the coordinates to firstSpawn, which rolls against the configured
 * frequency, asks SpawnUtils for a mob for that spot, checks and counts it with SpawnLimit, and
 * then applies the spec map's health, burn time, name, equipment, potion effects and a metadata
 * tag. The creation and first flags keep that work to one pass per entity, however often the
 * position is set again. For custom pigs, the biome answer from canSpawn is worked out once at the
 * end of firstSpawn and cached for later calls.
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

import net.minecraft.server.v1_7_R4.EntityPig;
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
public class NMSEntityPig extends EntityPig {
    public NMSEntityPig(World world) {
        super(world);
    }

    /**
     * Selected custom mob name: null for a plain pig, or the "frequency" marker when the selector
     * returned it.
     */
    private String cmobName  = null;
    private boolean creation = true;
    /**
     * Once true, canSpawn() returns the cached canSpawn field instead of asking BiomeUtil.
     */
    private boolean preCheck = false;
    private boolean canSpawn = false;
    /**
     * Not reassigned in this class, so the caching step at the end of firstSpawn runs whenever it
     * is reached.
     */
    private boolean repeat   = true;
    /**
     * Guards the limit check, counting and setup so they run at most once per entity.
     */
    private boolean first    = true;

    /**
     * Every placement passes through firstSpawn, and its flags make every call after the first
     * return early.
     */
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // Runs at most once per entity, since creation is cleared on both branches. nextInt(100)+1
        // gives 1..100 and must not exceed the frequency, so a frequency of 30 passes 30 rolls in
        // 100, and a frequency of 0 or less never passes.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.PIG);
            // The selector may return "frequency" as a marker. Returning on it also clears first, so
            // the pig stays plain and is never counted against a limit. A null return falls through
            // as a plain mob.
            if ("frequency".equalsIgnoreCase(cmobName)) {
                first = false;
                return;
            }
        } else {
            creation = false;
        }

        // Calls after the first stop here, as does a first call whose marker path has already
        // cleared first.
        if (!first) {
            return;
        }
        first = false;

        // A denied custom pig is flagged dead so the world removes it, while a denied plain pig
        // (null name) stays alive and is not counted.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null)
                this.dead = true;
            return;
        }

        // addOne records this entity under its name once the limit allows it, and a null name
        // reaches this step too.
        if (SpawnLimit.getInstance().canSpawn(cmobName))
            SpawnLimit.getInstance().addOne(cmobName, ((LivingEntity)this.getBukkitEntity()));

        if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
            return;
        } else {
            // A null or empty spec map leaves the pig counted and holding its name, but otherwise
            // vanilla.
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            if (data == null || data.isEmpty())
                return;

            // HEALTH must be stored as a Double and BURN as an Integer, because both are cast and
            // then unboxed.
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // Max health is raised before setHealth so the new value is not clamped to the old
            // maximum, and HEALTH 40.0 gives a pig at 40 of 40.
            getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            setHealth(health.floatValue());
            fireTicks = burn;

            // Null or empty names stay hidden. Longer names are cut to 64 characters.
            setCustomNameVisible(!(displayname == null || displayname.length() <= 0));
            if (getCustomNameVisible()) {
                if (displayname.length() > 64)
                    displayname = displayname.substring(0, 64);
                setCustomName(displayname);
            }

            handleEquipment(data);
            handlePotionEffects(data);
            // Tags the Bukkit entity with the custom mob name, with the plugin as owner, so
            // Bukkit-side code can tell which spec it came from.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));

            // canSpawn() is called while preCheck is still false, so BiomeUtil really decides, and
            // the answer is then frozen for later calls.
            if (repeat) {
                this.canSpawn = canSpawn();
                this.preCheck = true;
            }
        }
    }

    /**
     * POTIONS must be a non-null list. Each Bukkit effect is rebuilt as an NMS MobEffect from its
     * numeric type id, duration, amplifier and ambient flag.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    /**
     * Maps named slots to NMS indices: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet. A
     * missing key leaves that slot unchanged.
     */
    private void handleEquipment(Map<String, Object> data) {
        HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
        if (eq == null || eq.isEmpty())
            return;

        if (eq.containsKey("WEAPON")) this.setEquipment(0, CraftItemStack.asNMSCopy(eq.get("WEAPON")));
        if (eq.containsKey("HELMET")) this.setEquipment(4, CraftItemStack.asNMSCopy(eq.get("HELMET")));
        if (eq.containsKey("CHESTPL")) this.setEquipment(3, CraftItemStack.asNMSCopy(eq.get("CHESTPL")));
        if (eq.containsKey("LEGGINGS")) this.setEquipment(2, CraftItemStack.asNMSCopy(eq.get("LEGGINGS")));
        if (eq.containsKey("BOOTS")) this.setEquipment(1, CraftItemStack.asNMSCopy(eq.get("BOOTS")));

        // Every slot gets a negative drop chance, even without an item, so the equipped items are
        // not dropped. With no EQUIP map the vanilla chances stay.
        dropChances[0] = -0.1F;
        dropChances[1] = -0.1F;
        dropChances[2] = -0.1F;
        dropChances[3] = -0.1F;
        dropChances[4] = -0.1F;
    }

    public String getCmobName() {
        return this.cmobName;
    }

    /**
     * If BiomeUtil or anything else in the check throws, the exception goes to handleListLoadFail
     * and the pig is treated as unable to spawn.
     */
    @Override
    public boolean canSpawn() {
        try {
            if (preCheck) {
                return canSpawn;
            } else {
                return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
            }
        } catch (Exception e) {
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    /**
     * Fixed descriptors for this subclass: a type name, a numeric id and the vanilla class it
     * extends.
     */
    public static String getNMSTypeName() {
        return "Pig";
    }

    public static Integer getNMSTypeId() {
        return 90;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityPig.class;
    }
}
