/*
 * Lets a silverfish become a configured custom mob the first time its position is set.
 * setPositionRotation passes the coordinates to firstSpawn, which rolls against the frequency,
 * chooses a mob through SpawnUtils, checks and counts it with SpawnLimit, and then applies health,
 * burn time, name, equipment, potions and a metadata tag from the spec map. The creation and first
 * flags keep that to one pass per entity. canSpawn caches nothing and defers to BiomeUtil on every
 * call.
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

import net.minecraft.server.v1_7_R4.EntitySilverfish;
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
public class NMSEntitySilverfish extends EntitySilverfish {
    public NMSEntitySilverfish(World world) {
        super(world);
    }

    /**
     * Holds null for a plain silverfish, the chosen custom mob name, or the "frequency" marker.
     */
    private String cmobName = null;
    private boolean creation = true;
    /**
     * Cleared on the first pass through the setup path so every later firstSpawn call returns
     * early.
     */
    private boolean first    = true;

    /**
     * Each placement reaches firstSpawn, and its flags make every repeat do nothing.
     */
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // A less-or-equal comparison against a 1..100 roll means a frequency of 100 always wins.
        // Clearing creation on both branches means only one roll per entity.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.SILVERFISH);
            // On the "frequency" marker the method clears first before leaving, so the plain mob is
            // never counted against a limit. A null selection falls through as a plain mob.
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

        // If the limit refuses, a custom silverfish is set dead and removed, while a plain one
        // stays and is not counted.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null)
                this.dead = true;
            return;
        }

        // Re-checks the limit, then addOne records this entity, and a null name is passed along
        // too when allowed.
        if (SpawnLimit.getInstance().canSpawn(cmobName))
            SpawnLimit.getInstance().addOne(cmobName, ((LivingEntity)this.getBukkitEntity()));

        if (cmobName == null || cmobName.equalsIgnoreCase("frequency")) {
            return;
        } else {
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            // Missing or empty spec data leaves the silverfish counted and named but with vanilla
            // stats.
            if (data == null || data.isEmpty())
                return;

            // These casts and the unboxing below need HEALTH as a Double and BURN as an Integer.
            Double health      = (Double) data.get("HEALTH");
            Integer burn       = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // Max health is set before setHealth so the value is not clamped to the vanilla limit,
            // and HEALTH 30.0 gives 30 of 30.
            getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            setHealth(health.floatValue());
            // The silverfish burns for BURN ticks.
            fireTicks = burn;

            // Names longer than 64 characters are cut to 64.
            setCustomNameVisible(!(displayname == null || displayname.length() <= 0));
            if (getCustomNameVisible()) {
                if (displayname.length() > 64)
                    displayname = displayname.substring(0, 64);
                setCustomName(displayname);
            }

            handleEquipment(data);
            handlePotionEffects(data);
            // Puts the custom mob name into Bukkit metadata, owned by the plugin, so the mob can
            // be identified through its Bukkit entity.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        }
    }

    /**
     * POTIONS must be non-null. Each effect is rebuilt as an NMS MobEffect from its numeric type
     * id, duration, amplifier and ambient flag.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    /**
     * Slot indices are 0 weapon, 1 boots, 2 leggings, 3 chestplate and 4 helmet. asNMSCopy
     * converts each Bukkit stack, and missing keys leave the slot untouched.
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

        // Every slot's drop chance is made negative, so equipped items are not dropped. With no
        // EQUIP map the vanilla chances remain.
        dropChances[0] = -0.1F;
        dropChances[1] = -0.1F;
        dropChances[2] = -0.1F;
        dropChances[3] = -0.1F;
        dropChances[4] = -0.1F;
    }

    /**
     * BiomeUtil receives the location, this class, the custom name, the vanilla super.canSpawn()
     * result and the Bukkit entity. An exception goes to handleListLoadFail and the answer becomes
     * false.
     */
    @Override
    public boolean canSpawn() {
        try {
            return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    /**
     * Returns null, a custom mob name, or the "frequency" marker.
     */
    public String getCmobName() {
        return this.cmobName;
    }

    /**
     * Constant descriptors for this subclass: a type name, a numeric id and the vanilla class it
     * extends.
     */
    public static String getNMSTypeName() {
        return "Silverfish";
    }

    public static Integer getNMSTypeId() {
        return 60;
    }

    public static Class<?> getNMSTypeClass() {
        return EntitySilverfish.class;
    }
}
