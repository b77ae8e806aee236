/*
 * Converts a Bukkit biome to the server's biome object by calling CraftBlock.biomeToBiomeBase
 * reflectively, as a static method.
 */
package emp.HellFire.Cmobs.ConfigHandling;

import emp.HellFire.nms.ReflectionUtil;

import org.bukkit.block.Biome;

public class BiomeUtil {

    /**
     * The server's BiomeBase for a Bukkit biome.
     */
    public static Object getNMSBiome(Biome biome) throws Exception {
        return ReflectionUtil.getCBClass("block", "CraftBlock").getMethod("biomeToBiomeBase", Biome.class).invoke(null, biome);
    }
}
