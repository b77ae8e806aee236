/*
 * Gives the server cow a chance to become a configured custom mob when it is first positioned.
 * Every setPositionRotation call reaches firstSpawn, where the creation flag allows one frequency
 * roll and mob selection and the first flag allows one pass through the spawn limit and spec
 * setup. An allowed spec supplies health, fire ticks, display name, equipment and potion effects
 * and is recorded as metadata. Once that setup finishes, canSpawn is evaluated and cached, and the
 * preCheck flag makes canSpawn return the cached value from then on.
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

import net.minecraft.server.v1_7_R4.EntityCow;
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
public class NMSEntityCow extends EntityCow {

    public NMSEntityCow(World world) {
        super(world);
    }

    private String cmobName = null;
    private boolean creation = true;
    /**
     * Set after the cached answer is stored; while false, canSpawn asks BiomeUtil each time.
     */
    private boolean preCheck = false;
    /**
     * Cached canSpawn answer, only meaningful once preCheck is true.
     */
    private boolean canSpawn = false;
    private boolean repeat = true;
    /**
     * Guards the limit and spec section; a "frequency" selection clears it early so that section
     * is skipped.
     */
    private boolean first = true;


    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // The roll 1..100 must not exceed the frequency. A frequency of 20 passes on rolls 1..20,
        // which is 20%.
        if (creation && cmobName == null && (new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.COW);
            // A null result returns with first still set, so the next positioning continues to the
            // limit check. A "frequency" result means no custom mob and clears first too.
            if (cmobName == null) {
                return;
            }
            if (cmobName.equalsIgnoreCase("frequency")) {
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

        // The cow is marked dead only if it holds a spec name; with none, a refused limit simply
        // returns.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                this.dead = true;
            }
            return;
        }

        if (SpawnLimit.getInstance().canSpawn(cmobName)) {
            // cmobName may be null here, and the entity is still counted.
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
        }

        if (cmobName != null) {
            if (cmobName.equalsIgnoreCase("frequency")) {
                return;
            }
            // Empty or missing properties stop here, after the entity has been counted.
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            if (data == null || data.isEmpty()) {
                return;
            }
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // setHealth clamps to the maximum, hence the attribute goes up first.
            this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;

            // Visible only for a non-empty name, and that flag then guards setting it.
            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (this.getCustomNameVisible()) {
                // Names beyond 64 characters keep the first 64, so a 65-character name drops one.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            handleEquipment(data);
            handlePotionEffects(data);
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
            if (repeat) {
                // Computed while preCheck is still false so this call takes the live BiomeUtil
                // path.
                canSpawn = canSpawn();
                preCheck = true;
            }
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        // Each Bukkit effect is rebuilt as a MobEffect from its type id, duration, amplifier and
        // ambient flag.
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(Map<String, Object> data) {
        HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
        if (eq == null || eq.isEmpty()) {
            return;
        }

        // Slots: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet; absent keys leave slots
        // unchanged.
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
        // Every slot gets a negative drop chance, but only when some equipment was listed.
        this.dropChances[0] = -0.1F;
        this.dropChances[1] = -0.1F;
        this.dropChances[2] = -0.1F;
        this.dropChances[3] = -0.1F;
        this.dropChances[4] = -0.1F;
    }

    public String getCmobName() {
        return cmobName;
    }

    @Override
    public boolean canSpawn() {
        try {
            if (preCheck) {
                return canSpawn;
            }
            // Passes the vanilla super.canSpawn() result with location, class and spec name; any
            // exception is reported and refuses the spawn.
            return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public static String getNMSTypeName() {
        return "Cow";
    }

    public static Integer getNMSTypeId() {
        return 92;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityCow.class;
    }
}
