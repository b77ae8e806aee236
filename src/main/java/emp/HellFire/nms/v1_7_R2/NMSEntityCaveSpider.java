/*
 * Cave spider subclass that may become a configured custom mob when the server first positions it.
 * setPositionRotation feeds each position to firstSpawn. On the first pass, firstSpawn rolls
 * against the frequency, picks a mob name through SpawnUtils, and registers the mob with
 * SpawnLimit. It then copies the spec's health, fire ticks, name, gear and potions onto the
 * entity, and tags the Bukkit entity with the name. canSpawn defers to BiomeUtil, passing the
 * picked name and the vanilla result.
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

import net.minecraft.server.v1_7_R2.EntityCaveSpider;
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
public class NMSEntityCaveSpider extends EntityCaveSpider{

    /**
     * Holds the picked custom mob name; null when the roll fails or no mob is selected.
     */
    private String cmobName = null;
    /**
     * True only before the first firstSpawn call, so the frequency roll is made at most once.
     */
    private boolean creation = true;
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
        // nextInt(100) + 1 ranges from 1 to 100 and may equal the frequency, so a frequency of 50
        // succeeds on 50 rolls out of 100.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CAVE_SPIDER);
            if(cmobName == null){
                return;
            }
            // A "frequency" pick, in any letter case, ends setup and sets first to false so no
            // later call repeats it.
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
        // With no name picked, a refusal from the limit leaves the entity alive and without custom
        // setup.
        if(!SpawnLimit.getInstance().canSpawn(cmobName)){
            if(cmobName != null){
                this.dead = true;
            }
            return;
        }
        if(SpawnLimit.getInstance().canSpawn(cmobName)){
            SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
        }
        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
            Map<String, Object> data = CustomMobs.data().getSpecificationProperties(cmobName);
            // A missing or empty spec keeps the entity counted by SpawnLimit but without stats,
            // gear or metadata.
            if (data == null || data.isEmpty()) {
                return;
            }
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");
            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            this.setHealth(health.floatValue()); fireTicks = burn;
            // The name tag shows only for a non-null DISPLN with at least one character.
            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (this.getCustomNameVisible()) {
                // Display names longer than 64 characters are cut down to 64.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0,64);
                }
                this.setCustomName(displayname);
            }
            this.handleEquipment(data);
            this.handlePotionEffects(data);
            // Stores the mob name under "CustomMobs-Filename" on the Bukkit entity, owned by the
            // CustomMobs plugin instance.
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        } else {
            return;
        }
    }

    private void handlePotionEffects(Map<String, Object> data) {
        // Each Bukkit PotionEffect is rebuilt as a MobEffect from its type id, duration, amplifier
        // and ambient flag.
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }

    private void handleEquipment(Map<String, Object> data) {
        HashMap<String, ItemStack> eq = (HashMap<String, ItemStack>) data.get("EQUIP");
        // With no EQUIP entry or an empty map, equipment and drop chances stay as the base entity
        // set them.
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
        dropChances[0] = -0.1f;
        dropChances[1] = -0.1f;
        dropChances[2] = -0.1f;
        dropChances[3] = -0.1f;
        dropChances[4] = -0.1f;
    }

    @Override
    public boolean canSpawn() {
        try {
            // Errors from the biome check are reported and turned into a refusal rather than
            // thrown to the caller.
            return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch(Exception e){
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    /**
     * Returns the picked name, null if none, or the "frequency" marker when that was picked.
     */
    public String getCmobName() {
        return cmobName;
    }

    public static String getNMSTypeName() {
        return "CaveSpider";
    }

    public static Integer getNMSTypeId(){
        return 59;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityCaveSpider.class;
    }

}
