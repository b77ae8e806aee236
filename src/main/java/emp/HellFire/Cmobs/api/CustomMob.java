/*
 * Declares what a custom mob exposes: its stored properties, its spawn limit and living instances,
 * and a spawn method. FileCmob and SessionCmob implement it.
 */
package emp.HellFire.Cmobs.api;

import emp.HellFire.Cmobs.CountedError;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * An Interface providing a blueprint on what the following classes should provide:
 * {@link FileCmob} And {@link SessionCmob}
 */
public interface CustomMob {


    String getFileName();

    String getCommandLine();

    int getLimit();

    boolean canBeSpawned();

    List<LivingEntity> getCurrentlySpawned();

    /**
     * Implementations return -1 when the entity type is neither slime nor magma cube.
     */
    int getSlimeSize();

    Map<ItemStack, Double> getDrops();

    int getBurnTicks();

    double getHealth();

    int getExperienceDrop();

    String getCustomName();

    EntityType getEntityType();

    LivingEntity spawn(Location loc) throws NoSuchElementException, CountedError;

    List<PotionEffect> getPotionEffects();

    Map<EquipmentSlot, ItemStack> getEquipment();

    /**
     * Slots used by getEquipment. Implementations fill them from the string keys HELMET, CHESTPL,
     * LEGGINGS, BOOTS and WEAPON.
     */
    enum EquipmentSlot {
        HELMET,
        CHESTPLATE,
        LEGGINGS,
        BOOTS,
        WEAPON
    }
}
