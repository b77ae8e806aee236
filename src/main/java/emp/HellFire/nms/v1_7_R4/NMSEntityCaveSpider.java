/*
 * Replaces the server's cave spider with a version that can become a configured custom mob when
 * first positioned. Each setPositionRotation call feeds its coordinates to firstSpawn; the
 * creation flag limits the frequency roll and mob selection to one attempt, and the first flag
 * limits the spawn-limit and spec section to one pass. When a spec is chosen and allowed, its
 * health, fire ticks, name, equipment and potion effects are applied and the name is stored as
 * entity metadata. canSpawn defers to BiomeUtil with the vanilla answer and the spec name.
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

import net.minecraft.server.v1_7_R4.EntityCaveSpider;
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
public class NMSEntityCaveSpider extends EntityCaveSpider {

    /**
     * Chosen spec name, null until selectMob returns one; canSpawn, getCmobName and the metadata
     * tag all read it.
     */
    private String cmobName = null;
    private boolean creation = true;
    /**
     * Cleared just before the limit check, or at once on a "frequency" selection, so that section
     * runs once.
     */
    private boolean first = true;

    public NMSEntityCaveSpider(World world) {
        super(world);
    }

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // The roll 1..100 must not exceed the frequency. A frequency of 50 passes on rolls 1..50,
        // which is 50%.
        if (creation && cmobName == null && (new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CAVE_SPIDER);
            // A null result returns while first is still set, so the next positioning reaches the
            // limit check with no name. A "frequency" result means no custom mob and clears first.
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
        
        // When the limit refuses, only an entity with a spec name is marked dead; a plain one is
        // left alone.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                this.dead = true;
            }
            return;
        }

        if (SpawnLimit.getInstance().canSpawn(cmobName)) {
            // The count is recorded even with a null name, before any spec is looked up.
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity)this.getBukkitEntity());
        }
        if (cmobName != null) {
            if (cmobName.equalsIgnoreCase("frequency")) {
                return;
            }
            // An absent or empty spec map leaves the entity vanilla, though it is already counted.
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            if (data == null || data.isEmpty()) {
                return;
            }
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");

            // setHealth clamps to the maximum, so the attribute must be raised first or a high
            // spec health would be cut.
            this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;

            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (this.getCustomNameVisible()) {
                // Longer names are cut to 64 characters: 80 characters in, the first 64 out.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            handleEquipment(data);
            handlePotionEffects(data);
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        }
    }

    /**
     * Copies type id, duration, amplifier and ambient flag from each Bukkit effect into an NMS
     * MobEffect.
     */
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(Map<String, Object> data) {
        HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
        if (eq == null || eq.isEmpty()) {
            return;
        }

        // Each present key fills one slot: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4.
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
        // All five drop chances become negative whenever any equipment entry exists, including for
        // slots left unfilled.
        this.dropChances[0] = -0.1F;
        this.dropChances[1] = -0.1F;
        this.dropChances[2] = -0.1F;
        this.dropChances[3] = -0.1F;
        this.dropChances[4] = -0.1F;
    }

    @Override
    public boolean canSpawn() {
        try {
            // The vanilla super.canSpawn() result goes to BiomeUtil along with the location, class
            // and spec name; an exception is reported and counts as a refusal.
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
        return "CaveSpider";
    }

    public static Integer getNMSTypeId() {
        return 59;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityCaveSpider.class;
    }
}
