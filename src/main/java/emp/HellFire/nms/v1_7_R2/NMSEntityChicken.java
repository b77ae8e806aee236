/*
 * Chicken subclass that may become a configured custom mob on its first positioning. It also
 * caches its spawn check. setPositionRotation sends every position to firstSpawn, which rolls,
 * picks a name through SpawnUtils and passes it through SpawnLimit. It then applies the spec's
 * stats, name, gear and potions. After a full setup, firstSpawn runs canSpawn once and stores the
 * answer. From then on canSpawn returns that stored value instead of asking BiomeUtil again.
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

import net.minecraft.server.v1_7_R2.EntityChicken;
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

@NMSListTarget(target= NMSListTarget.ListTargets.ANIMAL)
public class NMSEntityChicken extends EntityChicken{

    public NMSEntityChicken(World world) {
        super(world);
    }

    private String cmobName = null;
    private boolean creation = true;
    /**
     * Set after the spawn answer has been stored, making canSpawn return the cached value.
     */
    private boolean preCheck = false;
    /**
     * The stored BiomeUtil answer, filled in only after a full custom setup.
     */
    private boolean canSpawn = false;
    /**
     * Only read, never changed here, so every full setup caches the spawn answer.
     */
    private boolean repeat = true;
    private boolean first = true;

    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }

    private void firstSpawn(double x, double y, double z) {
        // The roll runs from 1 to 100 and may equal the frequency, so a frequency of 10 succeeds 10
        // times in 100.
        if (creation && cmobName == null && new Random().nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            creation = false;
            cmobName = SpawnUtils.selectMob(new Location(world.getWorld(), x, y, z), EntityType.CHICKEN);
            if(cmobName == null){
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
        // The limit check runs with whatever name was picked; only a named mob is killed when
        // refused.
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
            if (data == null || data.isEmpty()) {
                return;
            }
            Double health = (Double) data.get("HEALTH");
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");
            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            // A spec HEALTH of 8.0 sets both the GenericAttributes.a attribute and current health
            // to 8; BURN sets the fire ticks.
            this.setHealth(health.floatValue()); fireTicks = burn;
            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (this.getCustomNameVisible()) {
                // Names over 64 characters are cut to their first 64.
                if (displayname.length() > 64) {
                    displayname = displayname.substring(0,64);
                }
                this.setCustomName(displayname);
            }
            this.handleEquipment(data);
            this.handlePotionEffects(data);
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
            // canSpawn is called while preCheck is still false, so it computes a fresh answer;
            // setting preCheck first would return the false default.
            if(repeat){
                canSpawn = canSpawn();
                preCheck = true;
            }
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
        // Each slot is set only when its key is present, from a server-side copy of the Bukkit
        // stack.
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
        // Drop chances are lowered below zero for every slot once any equipment was supplied.
        dropChances[0] = -0.1f;
        dropChances[1] = -0.1f;
        dropChances[2] = -0.1f;
        dropChances[3] = -0.1f;
        dropChances[4] = -0.1f;
    }

    public String getCmobName() {
        return cmobName;
    }

    @Override
    public boolean canSpawn() {
        try {
            // After a full custom setup this returns the stored answer and skips BiomeUtil;
            // entities without that setup check every time.
            if(preCheck){
                return canSpawn;
            }
            // The vanilla answer is passed to BiomeUtil, which makes the final decision along with
            // the picked name.
            return BiomeUtil.canSpawn(new Location(world.getWorld(), locX, locY, locZ), getClass(), cmobName, world, super.canSpawn(), this.getBukkitEntity());
        } catch(Exception e){
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }

    public static String getNMSTypeName() {
        return "Chicken";
    }

    public static Integer getNMSTypeId(){
        return 93;
    }

    public static Class<?> getNMSTypeClass() {
        return EntityChicken.class;
    }

}
