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

import net.minecraft.server.v1_7_R2.EntityCreeper;
import net.minecraft.server.v1_7_R2.GenericAttributes;
import net.minecraft.server.v1_7_R2.MobEffect;
import net.minecraft.server.v1_7_R2.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;

/**
 * Replaces the server's creeper so that a spawn can become a configured custom mob. The annotation
 * files it under the monster list.
 */
@NMSListTarget(target = NMSListTarget.ListTargets.MONSTER)
public class NMSEntityCreeper extends EntityCreeper {
    public NMSEntityCreeper(World world) {
        super(world);
    }
    
    private String cmobName = null;
    private boolean creation = true;
    private boolean first = true;
    
    /**
     * The server calls this whenever it places the entity. Every call goes through firstSpawn,
     * whose flags keep selection and setup from running more than once.
     */
    @Override
    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        super.setPositionRotation(x, y, z, yaw, pitch);
        firstSpawn(x, y, z);
    }
    
    /**
     * Decides once whether this entity becomes a custom mob, takes a spawn-limit slot for it and
     * applies its configured properties.
     */
    private void firstSpawn(double x, double y, double z) {
        // pick a custom mob for this spawn,
        // but only on the first call
        // and only if the frequency roll succeeds
        if (creation && cmobName == null && (new Random()).nextInt(100) + 1 <= CustomMobs.data().getFrequency()) {
            // Creation is cleared on both branches, so the frequency roll happens on the first
            // call only. The roll is 1 to 100 and must not exceed the frequency: a frequency of
            // 30 succeeds on 1 to 30, 30 percent.
            creation = false;
            // A null name falls through as a plain mob. "frequency" means no custom mob, and first
            // is cleared before returning, so a later call never counts the plain mob against a
            // limit.
            cmobName = SpawnUtils.selectMob(new Location(this.world.getWorld(), x, y, z), EntityType.CREEPER);
            
            // no custom mobs by default
            if ("frequency".equalsIgnoreCase(cmobName)) { first = false; return; }
        } else {
            // After a failed roll cmobName stays null and the entity remains an ordinary mob.
            creation = false;
        }
        
        // do we need to handle this spawn?
        if (!first) { return; }
        // Everything below runs at most once per entity.
        first = false;
        
        // can we handle this spawn?
        if (!SpawnLimit.getInstance().canSpawn(cmobName)) {
            // if the cmobName is null, it doesn't matter
            // handle the entity normally
            if (cmobName != null) {
                // A custom mob over its limit is removed instead of spawning as a plain mob.
                this.dead = true;
            }
            
            // we can't handle it
            return;
        } else {
            // we can handle it, support for spawn limits
            if (SpawnLimit.getInstance().canSpawn(cmobName)) {
                // The entity is counted against its limit before any properties are applied.
                SpawnLimit.getInstance().addOne(cmobName, (LivingEntity) this.getBukkitEntity());
            }
        }
        
        // now initalize our custom mob properties
        if (cmobName != null && !cmobName.equalsIgnoreCase("frequency")) {
            Map<String, Object> data = null;
            // A name whose properties are missing or empty keeps its limit slot but gets no
            // changes.
            if ((data = CustomMobs.data().getSpecificationProperties(cmobName)) == null || data.isEmpty()) { return; }
            
            // fetch the data
            Double health = (Double) data.get("HEALTH");
            // Values are cast straight from the map, so each key must hold the type shown.
            Integer burn = (Integer) data.get("BURN");
            String displayname = (String) data.get("DISPLN");
            
            // apply the basic information
            this.getAttributeInstance(GenericAttributes.a).setValue(health);
            // Current health follows the maximum written just above.
            this.setHealth(health.floatValue());
            // BURN is used directly as fire ticks.
            this.fireTicks = burn;
            
            // support for custom names
            this.setCustomNameVisible(displayname != null && displayname.length() > 0);
            if (this.getCustomNameVisible()) {
                // Names over 64 characters are cut with substring(0, 64).
                if (displayname.length() > 64) { displayname = displayname.substring(0, 64); }
                this.setCustomName(displayname);
            }
            
            // handle the extra mob characteristics
            handleEquipment(data);
            // Expects a POTIONS list. Each Bukkit effect becomes a server effect by id, duration,
            // amplifier and ambient flag.
            handlePotionEffects(data);
            
            // set the cmobName metadata
            this.getBukkitEntity().setMetadata("CustomMobs-Filename", new FixedMetadataValue(CustomMobs.getCustomMobs(), cmobName));
        }
    }
    
    @SuppressWarnings("unchecked")
    private void handlePotionEffects(Map<String, Object> data) {
        List<PotionEffect> effects = (List<PotionEffect>) data.get("POTIONS");
        for (PotionEffect effect : effects) {
            this.addEffect(new MobEffect(effect.getType().getId(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient()));
        }
    }
    
    /**
     * Maps EQUIP keys to slots: WEAPON 0, BOOTS 1, LEGGINGS 2, CHESTPL 3, HELMET 4. A missing key
     * leaves its slot unchanged.
     */
    private void handleEquipment(Map<String, Object> data) {
        // anything to handle?
        HashMap<String, org.bukkit.inventory.ItemStack> eq;
        // Without an EQUIP map the drop chances stay untouched. Otherwise all five slots get a
        // negative chance, including unset ones.
        if ((eq = (HashMap<String, org.bukkit.inventory.ItemStack>) data.get("EQUIP")) == null || eq.isEmpty()) { return; }
        
        // apply the configured equipment
        if (eq.containsKey("WEAPON")) {
            // Bukkit items are converted with asNMSCopy before being placed.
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
        
        // do not drop equipment by default
        this.dropChances[0] = -0.1f;
        this.dropChances[1] = -0.1f;
        this.dropChances[2] = -0.1f;
        this.dropChances[3] = -0.1f;
        this.dropChances[4] = -0.1f;
    }
    
    /**
     * BiomeUtil decides from the location, class, custom name and the server's own answer.
     */
    @Override
    public boolean canSpawn() {
        // support for biome variations
        try {
            return BiomeUtil.canSpawn(new Location(this.world.getWorld(), this.locX, this.locY, this.locZ),
                this.getClass(), this.cmobName, this.world, super.canSpawn(), this.getBukkitEntity());
        } catch (Exception e) {
            // Any failure is reported and the spawn is refused.
            NMSEntity.handleListLoadFail(e);
            return false;
        }
    }
    
    /**
     * Null for an ordinary mob.
     */
    public String getCmobName() {
        return cmobName;
    }
    
    /*
     * NMS mob info
     */
    public static String getNMSTypeName() {
        // Name, numeric id and server class identify the replaced type.
        return "Creeper";
    }
    
    public static Integer getNMSTypeId() {
        return 50;
    }
    
    public static Class<?> getNMSTypeClass() {
        return EntityCreeper.class;
    }
}
