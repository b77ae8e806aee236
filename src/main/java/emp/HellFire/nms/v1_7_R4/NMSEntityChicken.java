/*
 * Wraps the server chicken so it can become a configured custom mob the first time it is
 * positioned. setPositionRotation calls firstSpawn, which rolls against the configured frequency
 * at most once and applies the spawn limit once. On an allowed spec it sets health, burn, name,
 * equipment and potion effects and tags the entity with the spec name. After a spec is applied,
 * the result of canSpawn is computed once and stored in the canSpawn field with preCheck set, so
 * later calls return that stored answer instead of asking BiomeUtil again.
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

import net.minecraft.server.v1_7_R4.EntityChicken;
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
public class NMSEntityChicken extends EntityChicken{

    public NMSEntityChicken(World world) {
        super(world);
    }

    /**
     * Spec name chosen by SpawnUtils.selectMob; null means no spec and is what canSpawn passes to
     * BiomeUtil in that case.
     */
    private String cmobName = null;
    private boolean creation = true;
    /**
     * Once true, canSpawn() returns the stored canSpawn field instead of computing a live answer.
     */
    private boolean preCheck = false;
    private boolean canSpawn = false;
    /**
     * Enables the one-time canSpawn caching at the end of firstSpawn; it starts true.
     */
    private boolean repeat = true;
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // The roll 1..100 must not exceed the frequency. A frequency of 10 passes on rolls 1..10,
        // which is 10%.
        if (creation && cmobName == null && (new Random().nextInt(100) + 1) <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CHICKEN);
            // A null result returns before first is cleared, so a later positioning still reaches
            // the limit check. A "frequency" result means no custom mob and clears first too.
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
        
        // Without a spec name a refused limit just returns; with one the chicken is marked dead.
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            if (cmobName != null) {
                this.dead = true;
            }
            return;
        }

        if (SpawnLimit.getInstance().canSpawn(cmobName)) {
            // The entity is counted even when cmobName is null.
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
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

            // Raising the attribute first matters because setHealth clamps to the current maximum.
            this.getAttributeInstance(GenericAttributes.maxHealth).setValue(health);
            this.setHealth(health.floatValue());
            this.fireTicks = burn;

            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (this.getCustomNameVisible()) {
                // Display names over 64 characters are trimmed; 100 characters in leaves 64.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0, 64);
                }
                this.setCustomName(displayname);
            }
            handleEquipment(data);
            handlePotionEffects(data);
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
            if (repeat) {
                // The live check runs here while preCheck is still false; setting preCheck first
                // would make this call return the default false.
                canSpawn = canSpawn();
                preCheck = true;
            }
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        // Each Bukkit effect maps to a MobEffect by type id, duration, amplifier and ambient flag.
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(Map<String, Object> data) {
        HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
        if (eq == null || eq.isEmpty()) {
            return;
        }

        // Slot indices: weapon 0, boots 1, leggings 2, chestplate 3, helmet 4; a missing key
        // leaves its slot alone.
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
        // Reached only with a non-empty "EQUIP" map; every slot gets a negative drop chance.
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
            // A chicken that never had a spec applied keeps running the live BiomeUtil check on
            // each call.
            if (preCheck) {
                return canSpawn;
            }
            return BiomeUtil.canSpawn(new Location(world.getWorld(), this.locX, this.locY, this.locZ), this.getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // Exceptions go to NMSEntity.handleListLoadFail and refuse the spawn.
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public static String getNMSTypeName() {
        return "Chicken";
    }

    public static Integer getNMSTypeId() {
        return 93;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityChicken.class;
    }
}
