// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a living entity.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    Player getKiller();
    String getCustomName();
    int getFireTicks();
    Collection<PotionEffect> getActivePotionEffects();
}
