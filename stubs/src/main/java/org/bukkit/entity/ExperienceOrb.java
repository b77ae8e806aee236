// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): an experience orb.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
    int getExperience();
    void setExperience(int value);
}
