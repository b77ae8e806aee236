package emp.HellFire.Cmobs.apihandle;

import emp.HellFire.Cmobs.Command.CommandSpawn;
import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.FileReader;
import emp.HellFire.Cmobs.SpawnLimit;
import emp.HellFire.Cmobs.api.CustomMob;
import emp.HellFire.Cmobs.api.FileCustomMob;
import emp.HellFire.Cmobs.api.edit.FileEditor;
import emp.HellFire.nms.SpawnUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Implementation of CustomMob for .yml files.
 */
public class FileCmob implements FileCustomMob {
    private int burnTicks;
    private Map<ItemStack, Double> drops;
    private double health;
    private int exp;
    private String customName;
    private List<PotionEffect> potionEffects;
    private EntityType entityType;
    private String mobFileName;
    private String commandLine;
    private int limit;
    private Map<CustomMob.EquipmentSlot, ItemStack> equipmentMap;

    /**
     * The Custom Mob as it is saved in the .yml file
     *
     * @param mobFileName Name of the mob (name of file without .yml)
     * @throws IOException If .yml file for the Cmob does not exist
     */
    @SuppressWarnings("unchecked")
    public FileCmob(String mobFileName) throws IOException {
        // The mob is read from "<mobFileName>.yml" in the mob folder. A missing file gives an
        // IOException with no message.
        File f = new File(CustomMobs.getMobFolder(), mobFileName + ".yml");
        if (!f.exists()) throw new IOException();
        YamlConfiguration mobYaml = YamlConfiguration.loadConfiguration(f);
        Map<String, Object> data = FileReader.loadSingle(f, mobYaml);
        // These casts unbox straight away. A missing key throws NullPointerException, and a value
        // of another type throws ClassCastException, both from the constructor.
        this.burnTicks = (int) data.get("BURN");
        this.drops = (Map<ItemStack, Double>) data.get("DROPS");
        this.health = (double) data.get("HEALTH");
        this.exp = (int) data.get("EXP");
        this.customName = (String) data.get("DISPLN");
        this.potionEffects = (List<PotionEffect>) data.get("POTIONS");
        // A failed type lookup does not abort loading. entityType stays null, so getEntityType may
        // return null.
        try {
            this.entityType = SpawnUtils.getEntityType((String) data.get("TYPE"));
        } catch (CountedError countedError) {
            Bukkit.getLogger().warning("[CustomMobs] Loading EntityType for " + mobFileName + " failed! Leaving EntityType null...");
            Bukkit.getLogger().warning("[CustomMobs] Error Code: " + countedError.getErrorCode());
        }
        this.mobFileName = mobFileName;
        this.commandLine = (String) data.get("COMMAND");
        // The limit is read once here. getLimit does not reflect later changes, unlike
        // SessionCmob, which asks SpawnLimit on every call.
        this.limit = (int) data.get("LIMIT");
        // EQUIP must be present, since toSlotMap reads from it directly.
        this.equipmentMap = toSlotMap((Map<String, ItemStack>) data.get("EQUIP"));
    }

    /**
     * Turns a String-ItemStack map into a CustomMob.EquipmentSlot-ItemStack one
     *
     * @param equipment Map to be turned
     * @return Map keyed by slot
     */
    private Map<CustomMob.EquipmentSlot, ItemStack> toSlotMap(Map<String, ItemStack> equipment) {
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
    public FileEditor getEditor() {
        return CustomMobsAPIMirror.getInstance().createFileEditorFor(this);
    }

    /**
     * Gets filename
     *
     * @return Filename
     */
    @Override
    public String getFileName() {
        return mobFileName;
    }

    /**
     * Gets Command line
     *
     * @return Command line
     */
    @Override
    public String getCommandLine() {
        return commandLine;
    }

    /**
     * Gets cmob spawnlimit
     *
     * @return Spawnlimit
     */
    @Override
    public int getLimit() {
        return limit;
    }

    /**
     * Returns if cmob can be spawned, regarding it's Spawnlimit
     *
     * @return the ability of a Cmob being spawned regarding it's Spawnlimit
     */
    @Override
    public boolean canBeSpawned() {
        // Asks SpawnLimit live by file name. It does not use the limit field.
        return SpawnLimit.getInstance().canSpawn(mobFileName);
    }

    /**
     * Retrieves all currently spawned cmobs
     *
     * @return LivingEntity list of all currently spawned cmobs
     */
    @Override
    public List<LivingEntity> getCurrentlySpawned() {
        return SpawnLimit.getInstance().getAlive(mobFileName);
    }

    /**
     * Retrieves size of slime/magmacube minion
     *
     * @return Size of slime/magmacube minion
     */
    @Override
    public int getSlimeSize() {
        // Returns -1 for every type but slime and magma cube. Otherwise SLIMESIZE must be present
        // in the specification properties as an Integer.
        if (!EntityType.SLIME.equals(entityType) && !EntityType.MAGMA_CUBE.equals(entityType)) return -1;
        return (int) CustomMobs.data().getSpecificationProperties(mobFileName).get("SLIMESIZE");
    }

    /**
     * Retrieves drops, entity WILL drop upon dying and according drop chance.
     *
     * @return Drops as a map with drop chances
     */
    @Override
    public Map<ItemStack, Double> getDrops() {
        // Returns the stored map itself, so changes by callers alter this object. SessionCmob
        // hands out read-only views instead.
        return drops;
    }

    /**
     * Retrieves burnTicks of entity
     *
     * @return Burning ticks
     */
    @Override
    public int getBurnTicks() {
        return burnTicks;
    }

    /**
     * Retrieves health in start-of-spawn.
     *
     * @return Health of Cmob
     */
    @Override
    public double getHealth() {
        return health;
    }

    /**
     * Retrieves experience the Cmob will drop when dying
     *
     * @return dropping experience
     */
    @Override
    public int getExperienceDrop() {
        return exp;
    }

    /**
     * Retrieves the display name of the Cmob
     *
     * @return CustomName of the Cmob
     */
    @Override
    public String getCustomName() {
        return customName;
    }

    /**
     * Retrieves the {@link EntityType} of the Cmob
     *
     * @return EntityType of the Cmob
     */
    @Override
    public EntityType getEntityType() {
        return entityType;
    }

    /**
     * Spawn this mob in the world at a specified location
     * Attempt to respect the setting's spawnlimit, otherwise a CountedError is thrown
     *
     * @param location Location where the mob shall be spawned
     * @return Cmob spawned
     * @throws NoSuchElementException If Cmob-Error is not registered in .yml file
     * @throws CountedError           If spawnlimit is reached or internal error occurred
     */
    @Override
    public LivingEntity spawn(Location location) throws NoSuchElementException, CountedError {
        // Spawns by file name only. None of the values held in this object are passed along.
        return CommandSpawn.spawnCMob(location, mobFileName);
    }

    @Override
    public List<PotionEffect> getPotionEffects() {
        return potionEffects;
    }

    @Override
    public Map<CustomMob.EquipmentSlot, ItemStack> getEquipment() {
        return equipmentMap;
    }
}
