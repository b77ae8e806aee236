// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): world effects.
package org.bukkit;

public enum Effect {
    MOBSPAWNER_FLAMES, SMOKE, STEP_SOUND, EXTINGUISH
}
