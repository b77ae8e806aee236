/*
 * Holds a custom mob's properties as they are passed in, rather than read from a file. Equipment
 * arrives keyed by string and is turned into a slot map once, in the constructor. The spawn limit,
 * live entities and slime size are not stored; they are looked up by file name from SpawnLimit and
 * the plugin data on each call. Spawning and editing are handed to CommandSpawn and
 * CustomMobsAPIMirror.
 */
package emp.HellFire.Cmobs.apihandle;

import emp.HellFire.Cmobs.Command.CommandSpawn;
import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.SpawnLimit;
import emp.HellFire.Cmobs.api.CustomMob;
import emp.HellFire.Cmobs.api.SessionCustomMob;
import emp.HellFire.Cmobs.api.edit.SessionEditor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class SessionCmob implements SessionCustomMob {

    private int burnTicks;
    private Map<ItemStack, Double> drops;
    private double health;
    private int exp;
    private String customName;
    private List<PotionEffect> potionEffects;
    private EntityType entityType;
    private String mobFileName;
    private String commandLine;
    private Map<CustomMob.EquipmentSlot, ItemStack> equipmentMap;

    /**
     * drops and potionEffects are stored as given, not copied, so later changes made by the caller
     * show through the read-only getters. equipment is instead copied into a new map.
     */
    public SessionCmob(int burnTicks, Map<ItemStack, Double> drops, Map<String, ItemStack> equipment,
                       double health, String customName, List<PotionEffect> potionEffects,
                       EntityType entityType, String mobFileName, int exp, String commandLine) {
        this.burnTicks = burnTicks;
        this.drops = drops;
        this.health = health;
        this.customName = customName;
        this.potionEffects = potionEffects;
        this.mobFileName = mobFileName;
        this.entityType = entityType;
        this.exp = exp;
        this.commandLine = commandLine;
        this.equipmentMap = toSlotMap(equipment);
    }

    /**
     * Turns a String-ItemStack map into a CustomMob.EquipmentSlot-ItemStack one
     *
     * @param equipment Map to be turned
     * @return Map keyed by slot
     */
    private Map<CustomMob.EquipmentSlot, ItemStack> toSlotMap(Map<String, ItemStack> equipment) {
        // Only the five known keys are read, and "CHESTPL" maps to CHESTPLATE. Other keys and null
        // values are dropped, and equipment itself must not be null. Example: {HELMET=a, SHIELD=b}
        // gives {HELMET=a}.
        Map<CustomMob.EquipmentSlot, ItemStack> equip = new HashMap<>();

        ItemStack helmet = equipment.get("HELMET");
        ItemStack chest = equipment.get("CHESTPL");
        ItemStack leggings = equipment.get("LEGGINGS");
        ItemStack boots = equipment.get("BOOTS");
        ItemStack weapon = equipment.get("WEAPON");

        if (helmet != null) equip.put(CustomMob.EquipmentSlot.HELMET, helmet);
        if (chest != null) equip.put(CustomMob.EquipmentSlot.CHESTPLATE, chest);
        if (leggings != null) equip.put(CustomMob.EquipmentSlot.LEGGINGS, leggings);
        if (boots != null) equip.put(CustomMob.EquipmentSlot.BOOTS, boots);
        if (weapon != null) equip.put(CustomMob.EquipmentSlot.WEAPON, weapon);
        return equip;
    }

    @Override
    public SessionEditor getEditor() {
        return CustomMobsAPIMirror.getInstance().createSessionEditorFor(this);
    }

    @Override
    public int getExperienceDrop() {
        return exp;
    }

    @Override
    public int getBurnTicks() {
        return burnTicks;
    }

    @Override
    public Map<CustomMob.EquipmentSlot, ItemStack> getEquipment() {
        // Returns a read-only view, so callers cannot change the stored slot map through it.
        return Collections.unmodifiableMap(equipmentMap);
    }

    @Override
    public Map<ItemStack, Double> getDrops() {
        return Collections.unmodifiableMap(drops);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public List<PotionEffect> getPotionEffects() {
        return Collections.unmodifiableList(potionEffects);
    }

    @Override
    public EntityType getEntityType() {
        return entityType;
    }

    @Override
    public String getFileName() {
        return mobFileName;
    }

    @Override
    public String getCommandLine() {
        return commandLine;
    }

    @Override
    public int getLimit() {
        // There is no limit field here. The value is read from SpawnLimit on each call, so it
        // follows any changes made there.
        return SpawnLimit.getInstance().getLimit(this.mobFileName);
    }

    @Override
    public boolean canBeSpawned() {
        return SpawnLimit.getInstance().canSpawn(this.mobFileName);
    }

    @Override
    public List<LivingEntity> getCurrentlySpawned() {
        return SpawnLimit.getInstance().getAlive(this.mobFileName);
    }

    @Override
    public int getSlimeSize() {
        // entityType must not be null here, because equals is called on it. Non-slime types give
        // -1. Otherwise the SLIMESIZE value from the mob's specification properties is cast to
        // int.
        if (!entityType.equals(EntityType.SLIME) && !entityType.equals(EntityType.MAGMA_CUBE)) return -1;
        return (int) CustomMobs.data().getSpecificationProperties(this.mobFileName).get("SLIMESIZE");
    }

    @Override
    public LivingEntity spawn(Location loc) throws NoSuchElementException, CountedError {
        // Only the file name is passed on; none of this object's fields are handed to
        // CommandSpawn.
        return CommandSpawn.spawnCMob(loc, this.getFileName());
    }
}
