/*
 * Lets a sheep become a configured custom mob the first time its position is set.
 * setPositionRotation forwards the coordinates to firstSpawn, which rolls against the frequency,
 * asks SpawnUtils for a mob at that spot, checks and counts it with SpawnLimit, and then applies
 * health, burn time, name, equipment, potion effects and a metadata tag from the spec map. The
 * creation and first flags keep this to a single pass per entity. For a custom sheep with spec
 * data, the BiomeUtil answer is computed once at the end of firstSpawn and then served from the
 * preCheck and canSpawn fields.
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

import net.minecraft.server.v1_7_R4.EntitySheep;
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
public class NMSEntitySheep extends EntitySheep {
    public NMSEntitySheep(World world) {
        super(world);
    }

    /**
     * Null for a plain sheep, a configured mob name, or the "frequency" marker from the selector.
     */
    private String cmobName  = null;
    private boolean creation = true;
    /**
     * Switches canSpawn() from asking BiomeUtil to returning the cached canSpawn field.
     */
    private boolean preCheck = false;
    /**
     * Cached spawn answer, read only once preCheck is true.
     */
    private boolean canSpawn = false;
    /**
     * Never reassigned here, so caching happens whenever firstSpawn reaches its last block.
     */
    private boolean repeat   = true;
    /**
     * Ensures the limit check, counting and setup run at most once per sheep.
     */
    private boolean first    = true;

    /**
     * Each placement goes through firstSpawn, and every call after the first returns early because
     * of its flags.
     */
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // The roll is 1..100 and must not exceed the frequency, so a frequency of 10 gives 10
        // chances in 100. Because creation is cleared on both paths, a sheep is only considered
        // once.
        if (creation && cmobName == null && new Random().nextInt(100)+1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.SHEEP);
            // A "frequency" marker clears first before returning, so the plain sheep is never
            // counted against a limit. A null selection falls through as a plain mob.
            if ("frequency".equalsIgnoreCase(cmobName)) {
                first = false;
                return;
            }
        } else {
            creation = false;
        }

        if (!first) {
            return;
        }
        first = false;

        // A refused custom sheep is flagged dead and removed from the world, while a refused plain
        // sheep is neither removed nor counted.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null)
                this.dead = true;
            return;
        }

        // Asks the limit again, then addOne records this entity under its name, and a null name
        // also gets here when allowed.
        if (SpawnLimit.getInstance().canSpawn(cmobName))
            SpawnLimit.getInstance().addOne(cmobName, ((LivingEntity)this.getBukkitEntity()));

        if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
            return;
        } else {
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            // Without spec data the sheep stays counted and named but otherwise vanilla.
            if (data == null || data.isEmpty())
                return;

            // HEALTH must be a Double and BURN an Integer, since both are cast and then unboxed.
            Double health      = (Double) data.get("HEALTH");
            Integer burn       = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // Raising max health first keeps setHealth from being clamped to the old cap, and
            // HEALTH 20.0 yields a sheep at 20 of 20.
            getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            setHealth(health.floatValue());
            fireTicks = burn;

            // Empty or missing names are hidden. Anything over 64 characters keeps only 64.
            setCustomNameVisible(!(displayname == null || displayname.length() <= 0));
            if (getCustomNameVisible()) {
                if (displayname.length() > 64)
                    displayname = displayname.substring(0, 64);
                setCustomName(displayname);
            }

            handleEquipment(data);
            handlePotionEffects(data);
            // Attaches the custom mob name as Bukkit metadata, with the plugin as owner, so
            // Bukkit-side code can recognise this sheep.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));

            // preCheck is still false during this canSpawn() call, so BiomeUtil decides, and that
            // answer is then kept for later checks.
            if (repeat) {
                this.canSpawn = canSpawn();
                this.preCheck = true;
            }
        }
    }

    /**
     * Needs a non-null POTIONS list. Each Bukkit effect becomes an NMS MobEffect built from its
     * numeric type id, duration, amplifier and ambient flag.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    /**
     * Named slots map to NMS indices 0 weapon, 1 boots, 2 leggings, 3 chestplate and 4 helmet.
     * Keys that are absent leave the slot as it was.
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

        // Negative chances on all five slots keep the configured gear from dropping. This runs
        // only when EQUIP held items.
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
     * If anything in the check throws, handleListLoadFail gets the exception and the sheep is
     * treated as unable to spawn.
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
     * Fixed descriptors: a type name, a numeric id and the vanilla class this subclass extends.
     */
    public static String getNMSTypeName() {
        return "Sheep";
    }

    public static Integer getNMSTypeId() {
        return 91;
    }

    public static Class<?> getNMSTypeClass() {
        return EntitySheep.class;
    }
}
