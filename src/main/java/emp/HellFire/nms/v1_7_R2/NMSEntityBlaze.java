/*
 * Blaze subclass that may turn itself into a configured custom mob the first time the server
 * places it. Each setPositionRotation call passes its coordinates to firstSpawn. firstSpawn rolls
 * against the configured frequency and asks SpawnUtils for a mob name at that spot. It then checks
 * and counts the name with SpawnLimit and applies the spec's health, fire ticks, display name,
 * equipment and potion effects. The creation and first flags keep the roll and the setup from
 * repeating, and canSpawn hands the spawn decision to BiomeUtil.
 */
package emp.HellFire.nms.v1_7_R2;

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

import net.minecraft.server.v1_7_R2.EntityBlaze;
import net.minecraft.server.v1_7_R2.GenericAttributes;
import net.minecraft.server.v1_7_R2.MobEffect;
import net.minecraft.server.v1_7_R2.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

@NMSListTarget(target= NMSListTarget.ListTargets.MONSTER)
public class NMSEntityBlaze extends EntityBlaze {

    public NMSEntityBlaze(World world) {
        super(world);
    }

    private String cmobName = null;
    private boolean creation = true;
    /**
     * Cleared once setup has run or the "frequency" marker was picked; after that every firstSpawn
     * call stops at the first check below.
     */
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        // Runs on every position update, so firstSpawn relies on its flags to do its work only
        // once.
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // nextInt(100) + 1 gives 1 to 100 and may equal the frequency, so a frequency of 30 lets
        // rolls 1 to 30 through, 30 in 100; a frequency of 0 or below never picks a custom mob.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.BLAZE);
            // A null pick leaves first true, so the next position update skips the roll and runs
            // the limit steps below with a null name.
            if(cmobName == null){
                return;
            }
            // The "frequency" result, in any letter case, clears first and skips all setup for
            // good.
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
        // When the limit refuses, a picked mob is marked dead; with no name the entity is simply
        // left without custom setup.
        if(!SpawnLimit.getInstance().canSpawn(cmobName)){
            if(cmobName != null){
                this.dead = true;
            }
            return;
        }
        if(SpawnLimit.getInstance().canSpawn(cmobName)){
            // The entity is counted before its spec is read, so it stays counted even when the
            // spec turns out empty.
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
        }
        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            if (data == null || data.isEmpty()) {
                return;
            }
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");
            // HEALTH sets both the GenericAttributes.a attribute and current health, and BURN
            // becomes the fire ticks; a HEALTH of 40.0 puts 40 in both.
            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            this.setHealth(health.floatValue()); fireTicks = burn;
            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (this.getCustomNameVisible()) {
                // Names longer than 64 characters are cut to the first 64.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0,64);
                }
                this.setCustomName(displayname);
            }
            this.handleEquipment(data);
            this.handlePotionEffects(data);
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        } else {
            return;
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(Map<String, Object> data) {
        HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
        if (eq == null || eq.isEmpty()) {
            return;
        }
        // Only keys present in the map are set; slots pair as 0 weapon, 1 boots, 2 leggings, 3
        // chestplate, 4 helmet.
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
        // All five drop chances go below zero whenever any equipment was given, including slots
        // left empty.
        dropChances[0] = -0.1f;
        dropChances[1] = -0.1f;
        dropChances[2] = -0.1f;
        dropChances[3] = -0.1f;
        dropChances[4] = -0.1f;
    }

    @Override
    public boolean canSpawn() {
        try {
            // BiomeUtil gets the current position, runtime class, picked name, world, the vanilla
            // answer and the Bukkit entity; any exception is reported through handleListLoadFail
            // and refuses the spawn.
            return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch(Exception e){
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

    public static Integer getNMSTypeId(){
        return 61;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityBlaze.class;
    }

}
