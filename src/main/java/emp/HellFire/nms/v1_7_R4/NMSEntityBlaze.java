/*
 * Turns a server blaze into a configured custom mob the first time it is positioned.
 * setPositionRotation passes each new position to firstSpawn, whose creation and first flags let
 * the frequency roll run at most once and the spawn-limit and spec work at most once. A chosen
 * spec that the limit allows supplies health, burn time, display name, equipment and potion
 * effects, and its name is attached as metadata. canSpawn passes the vanilla result and the spec
 * name to BiomeUtil.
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

import net.minecraft.server.v1_7_R4.EntityBlaze;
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
public class NMSEntityBlaze extends EntityBlaze {

    public NMSEntityBlaze(World world) {
        super(world);
    }

    /**
     * Spec name from SpawnUtils.selectMob, also read by canSpawn and getCmobName; null when no
     * spec was picked.
     */
    private String cmobName = null;
    /**
     * Both branches of the roll clear this on the first call, so later repositioning never rolls
     * again.
     */
    private boolean creation = true;
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // The roll is 1..100 and must not exceed the frequency. For example, a frequency of 30
        // passes on rolls 1..30, which is 30%.
        if (creation && cmobName == null && (new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.BLAZE);
            // A null result returns before first is cleared, so a later positioning meets the limit
            // check with no name. A "frequency" result means no custom mob and clears first too.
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
        
        // A refused limit kills the entity only when it carries a spec name; without one it just
        // returns.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                this.dead = true;
            }
            return;
        }

        if (SpawnLimit.getInstance().canSpawn(cmobName)) {
            // Counts the entity against the limit for cmobName, which is still null here when the
            // roll failed.
            SpawnLimit.getInstance().addOne(cmobName,(LivingEntity) this.getBukkitEntity());
        }
        
        if (cmobName != null) {
            if (cmobName.equalsIgnoreCase("frequency")) {
                return;
            }
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            if (data == null || data.isEmpty()) {
                return;
            }
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // Max health is raised before setHealth, which clamps to the maximum, so a spec health
            // above the vanilla cap survives.
            this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;

            // Visibility is on only for a non-empty name, and that flag then decides whether the
            // name is set.
            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (this.getCustomNameVisible()) {
                // A 70-character name keeps its first 64 characters.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            handleEquipment(data);
            handlePotionEffects(data);
            // The metadata is owned by the plugin instance and holds the spec name.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        }
    }

    /**
     * Each Bukkit PotionEffect in "POTIONS" becomes a MobEffect with the same type id, duration,
     * amplifier and ambient flag.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    /**
     * Slots used: 0 weapon, 1 boots, 2 leggings, 3 chestplate, 4 helmet; an absent key leaves that
     * slot as it was.
     */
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
        // Negative drop chances are set on all five slots, but only when "EQUIP" held at least one
        // item.
        this.dropChances[0] = -0.1F;
        this.dropChances[1] = -0.1F;
        this.dropChances[2] = -0.1F;
        this.dropChances[3] = -0.1F;
        this.dropChances[4] = -0.1F;
    }

    @Override
    public boolean canSpawn() {
        // Any exception goes to NMSEntity.handleListLoadFail and the spawn is refused.
        try {
            return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public String getCmobName() {
        return cmobName;
    }

    public static String getNMSTypeName() {
        return "Blaze";
    }

    public static Integer getNMSTypeId() {
        return 61;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityBlaze.class;
    }
}
