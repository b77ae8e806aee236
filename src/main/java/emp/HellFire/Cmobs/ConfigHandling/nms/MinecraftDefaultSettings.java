/*
 * Each public method looks up one biome by index in the list from BiomeConnection.getBiomes and
 * passes it through Manipulator.resetDefault. Depending on the biome, it then does nothing more,
 * empties the list named "at", or clears all lists and adds fixed entries. Otherwise it appends
 * entries built by Manipulator.createBiomeMeta. Each method touches only its own biome, so they
 * can be called in any order. Any reflection or lookup failure propagates to the caller as an
 * Exception.
 */
package emp.HellFire.Cmobs.ConfigHandling.nms;

import emp.HellFire.nms.NMSReflector;
import emp.HellFire.nms.ReflectionUtil;

import java.util.List;

/**
 * Puts each 1.7 biome's spawn lists back to vanilla: the defaults every biome starts with, then
 * what the biome has of its own. Biomes are found by their 1.7 id.
 */
public class MinecraftDefaultSettings {

    /**
     * The id is a list index, so an id beyond the list's size throws IndexOutOfBoundsException.
     * BiomeConnection is looked up again on every call.
     */
    private static Object biome(int id) throws Exception {
        return ((List) NMSReflector.hookNMS("BiomeConnection").getMethod("getBiomes").invoke(null)).get(id);
    }

    /**
     * Returns the same biome so callers can pass it straight on to noAnimals or add.
     */
    private static Object reset(int id) throws Exception {
        Object biome = biome(id);
        Manipulator.resetDefault(biome.getClass(), biome);
        return biome;
    }

    /**
     * Only the list named "at" is emptied. The other lists keep what resetDefault left.
     */
    private static void noAnimals(Object biome) throws Exception {
        Manipulator.clearNMSSpawnList("at", biome.getClass(), biome);
    }

    /**
     * Example: add(biome, "at", "EntityHorse", 5, 2, 6) resolves the NMS class EntityHorse and
     * appends an entry with weight 5 and group size 2 to 6 to the end of list "at".
     */
    private static void add(Object biome, String list, String entity, int weight, int minCount, int maxCount) throws Exception {
        Manipulator.getNMSSpawnList(list, biome.getClass(), biome).add(Manipulator.createBiomeMeta(ReflectionUtil.getNMSClass(entity), weight, minCount, maxCount));
    }

    public static void restoreOcean() throws Exception {
        noAnimals(reset(0));
    }

    public static void restorePlains() throws Exception {
        add(reset(1), "at", "EntityHorse", 5, 2, 6);
    }

    public static void restoreDesert() throws Exception {
        noAnimals(reset(2));
    }

    public static void resetExtremeHills() throws Exception {
        reset(3);
    }

    public static void resetForest() throws Exception {
        add(reset(4), "at", "EntityWolf", 5, 4, 4);
    }

    public static void resetTaiga() throws Exception {
        add(reset(5), "at", "EntityWolf", 8, 4, 4);
    }

    public static void resetSwamp() throws Exception {
        reset(6);
    }

    public static void resetRiver() throws Exception {
        noAnimals(reset(7));
    }

    public static void resetHell() throws Exception {
        // All lists are cleared before the adds, so these three entries are all that remain. Their
        // weights total 151, with 100 for the pig zombie and 1 for the magma cube.
        Object biome = reset(8);
        Manipulator.clearNMSSpawnLists(biome.getClass(), biome);
        add(biome, "as", "EntityGhast", 50, 4, 4);
        add(biome, "as", "EntityPigZombie", 100, 4, 4);
        add(biome, "as", "EntityMagmaCube", 1, 4, 4);
    }

    public static void resetEnd() throws Exception {
        // After the clear, the single entry is the only one left.
        Object biome = reset(9);
        Manipulator.clearNMSSpawnLists(biome.getClass(), biome);
        add(biome, "as", "EntityEnderman", 10, 4, 4);
    }

    public static void resetFrozenOcean() throws Exception {
        noAnimals(reset(10));
    }

    public static void resetFrozenRiver() throws Exception {
        noAnimals(reset(11));
    }

    public static void resetIcePlains() throws Exception {
        reset(12);
    }

    public static void resetIceMountains() throws Exception {
        reset(13);
    }

    public static void resetMushroomIsland() throws Exception {
        Object biome = reset(14);
        // The clear comes first so it cannot remove the two entries added after it.
        Manipulator.clearNMSSpawnLists(biome.getClass(), biome);
        // Bats stay, as in the vanilla mushroom biomes.
        add(biome, "av", "EntityBat", 10, 8, 8);
        add(biome, "at", "EntityMushroomCow", 8, 4, 8);
    }

    public static void resetMushroomIslandShore() throws Exception {
        Object biome = reset(15);
        Manipulator.clearNMSSpawnLists(biome.getClass(), biome);
        // Bats stay, as in the vanilla mushroom biomes.
        add(biome, "av", "EntityBat", 10, 8, 8);
        add(biome, "at", "EntityMushroomCow", 8, 4, 8);
    }

    public static void resetBeach() throws Exception {
        noAnimals(reset(16));
    }

    public static void resetForestHills() throws Exception {
        add(reset(18), "at", "EntityWolf", 5, 4, 4);
    }

    public static void resetTaigaHills() throws Exception {
        add(reset(19), "at", "EntityWolf", 8, 4, 4);
    }

    public static void resetDesertHills() throws Exception {
        // Uses id 17 although it is declared after 18 and 19. Each method names its own id, so
        // declaration order has no effect.
        noAnimals(reset(17));
    }

    public static void resetSmallMountains() throws Exception {
        reset(20);
    }

    public static void resetJungle() throws Exception {
        // Nothing is cleared here, so both entries are appended after whatever resetDefault left
        // in "as" and "at".
        Object biome = reset(21);
        add(biome, "as", "EntityOcelot", 2, 1, 1);
        add(biome, "at", "EntityChicken", 10, 4, 4);
    }

    public static void resetJungleHills() throws Exception {
        Object biome = reset(22);
        add(biome, "as", "EntityOcelot", 2, 1, 1);
        add(biome, "at", "EntityChicken", 10, 4, 4);
    }

    public static void resetJungleEdge() throws Exception {
        Object biome = reset(23);
        add(biome, "as", "EntityOcelot", 2, 1, 1);
        add(biome, "at", "EntityChicken", 10, 4, 4);
    }

    public static void resetDeepOcean() throws Exception {
        noAnimals(reset(24));
    }

    public static void resetStoneBeach() throws Exception {
        noAnimals(reset(25));
    }

    public static void resetColdBeach() throws Exception {
        noAnimals(reset(26));
    }

    public static void resetBirchForest() throws Exception {
        reset(27);
    }

    public static void resetBirchForestHills() throws Exception {
        reset(28);
    }

    public static void resetRoofedForest() throws Exception {
        reset(29);
    }

    public static void resetColdTaiga() throws Exception {
        add(reset(30), "at", "EntityWolf", 8, 4, 4);
    }

    public static void resetColdTaigaHills() throws Exception {
        add(reset(31), "at", "EntityWolf", 8, 4, 4);
    }

    public static void resetMegaTaiga() throws Exception {
        add(reset(32), "at", "EntityWolf", 8, 4, 4);
    }

    public static void resetMegaTaigaHills() throws Exception {
        add(reset(33), "at", "EntityWolf", 8, 4, 4);
    }

    public static void resetExtremeHillsPlus() throws Exception {
        reset(34);
    }

    public static void resetSavanna() throws Exception {
        // Same horse entry as the plains, but with weight 1 instead of 5.
        add(reset(35), "at", "EntityHorse", 1, 2, 6);
    }

    public static void resetSavannaPlateau() throws Exception {
        add(reset(36), "at", "EntityHorse", 1, 2, 6);
    }

    public static void resetMesa() throws Exception {
        noAnimals(reset(37));
    }

    public static void resetMesaPlateauF() throws Exception {
        noAnimals(reset(38));
    }

    public static void resetMesaPlateau() throws Exception {
        noAnimals(reset(39));
    }
}
