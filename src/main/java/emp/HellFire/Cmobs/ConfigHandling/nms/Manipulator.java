/*
 * Reads and writes the spawn lists of NMS biome objects, and the entries inside them, through
 * reflection by field name. The lists are reached through the fields as, at, au and av. An entry's
 * entity class sits in its own field b, and its weight in field a of its superclass. Injector
 * builds its remapping and injection on these helpers, while resetToConstructorDefault and the
 * clear methods rebuild or empty a biome's four lists. changeMinecraft and injectClasses are the
 * entry points that hand off to Injector.
 */
package emp.HellFire.Cmobs.ConfigHandling.nms;

import emp.HellFire.nms.Implementation;
import emp.HellFire.nms.NMSEntity;
import emp.HellFire.nms.ReflectionUtil;
import emp.HellFire.nms.resolver.ResolvedMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Manipulator {

    /**
     * Calls MinecraftDefaultSettings once per listed biome in the order shown; an exception from
     * any call stops the rest.
     */
    public static void restoreDefaultMinecraft() throws Exception {
        MinecraftDefaultSettings.restoreOcean();
        MinecraftDefaultSettings.restorePlains();
        MinecraftDefaultSettings.restoreDesert();
        MinecraftDefaultSettings.resetExtremeHills();
        MinecraftDefaultSettings.resetForest();
        MinecraftDefaultSettings.resetTaiga();
        MinecraftDefaultSettings.resetSwamp();
        MinecraftDefaultSettings.resetRiver();
        MinecraftDefaultSettings.resetHell();
        MinecraftDefaultSettings.resetEnd();
        MinecraftDefaultSettings.resetFrozenOcean();
        MinecraftDefaultSettings.resetFrozenRiver();
        MinecraftDefaultSettings.resetIcePlains();
        MinecraftDefaultSettings.resetIceMountains();
        MinecraftDefaultSettings.resetMushroomIsland();
        MinecraftDefaultSettings.resetMushroomIslandShore();
        MinecraftDefaultSettings.resetBeach();
        MinecraftDefaultSettings.resetForestHills();
        MinecraftDefaultSettings.resetTaigaHills();
        MinecraftDefaultSettings.resetDesertHills();
        MinecraftDefaultSettings.resetSmallMountains();
        MinecraftDefaultSettings.resetJungle();
        MinecraftDefaultSettings.resetJungleHills();
        MinecraftDefaultSettings.resetJungleEdge();
        MinecraftDefaultSettings.resetDeepOcean();
        MinecraftDefaultSettings.resetStoneBeach();
        MinecraftDefaultSettings.resetColdBeach();
        MinecraftDefaultSettings.resetBirchForest();
        MinecraftDefaultSettings.resetBirchForestHills();
        MinecraftDefaultSettings.resetRoofedForest();
        MinecraftDefaultSettings.resetColdTaiga();
        MinecraftDefaultSettings.resetColdTaigaHills();
        MinecraftDefaultSettings.resetMegaTaiga();
        MinecraftDefaultSettings.resetMegaTaigaHills();
        MinecraftDefaultSettings.resetExtremeHillsPlus();
        MinecraftDefaultSettings.resetSavanna();
        MinecraftDefaultSettings.resetSavannaPlateau();
        MinecraftDefaultSettings.resetMesa();
        MinecraftDefaultSettings.resetMesaPlateauF();
        MinecraftDefaultSettings.resetMesaPlateau();
    }

    /**
     * Empties the four spawn lists in place first, then replaces each field with a fresh list, so
     * code still holding an old list reference sees it empty.
     */
    public static void resetDefault(Class<?> biomeClass, Object biomeObject) throws Exception {
        //Clear whole list!
        clearNMSSpawnLists(biomeClass, biomeObject);

        resetToConstructorDefault(biomeClass, biomeObject); 
    }

    public static void resetToConstructorDefault(Class<?> biomeClass, Object biomeObject) throws Exception {
        // Each createBiomeMeta call takes entity class, weight, minimum and maximum group size,
        // and each field ends up holding a new ArrayList.
        List<Object> listAt = new ArrayList<>();
        listAt.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySheep"), 12, 4, 4));
        listAt.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityPig"), 10, 4, 4));
        listAt.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityChicken"), 10, 4, 4));
        listAt.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityCow"), 8, 4, 4));
        setNMSListField("at", biomeClass, biomeObject, listAt);

        List<Object> listAs = new ArrayList<>();
        // These weights sum to 515 (five at 100, then 10 and 5), the total Injector scales a new
        // entry's weight from while this list is unchanged.
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySpider"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySkeleton"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityZombie"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityCreeper"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySlime"), 100, 4, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityEnderman"), 10, 1, 4));
        listAs.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityWitch"), 5, 1, 1));
        setNMSListField("as", biomeClass, biomeObject, listAs);

        List<Object> listAu = new ArrayList<>();
        listAu.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntitySquid"), 10, 4, 4));
        setNMSListField("au", biomeClass, biomeObject, listAu);

        List<Object> listAv = new ArrayList<>();
        listAv.add(createBiomeMeta(ReflectionUtil.getNMSClass("EntityBat"), 10, 8, 8));
        setNMSListField("av", biomeClass, biomeObject, listAv);
    }

    /**
     * getField searches biomeClass and then its superclasses. If none declares the field it
     * returns null, and setAccessible then throws NullPointerException. The cast throws
     * ClassCastException when biomeObject is not a BiomeBase.
     */
    public static void setNMSListField(String fieldName, Class biomeClass, Object biomeObject, List biomeMetaList) throws Exception {
        Field field = getField(fieldName, biomeClass);
        field.setAccessible(true);
        field.set(ReflectionUtil.getNMSClass("BiomeBase").cast(biomeObject), biomeMetaList);
    }

    /**
     * Field.get hands back the list object stored in the field itself, so adding to the returned
     * list changes the biome directly.
     */
    public static List getNMSSpawnList(String fieldName, Class biomeClass, Object biomeObject) throws Exception {
        Field field = getField(fieldName, biomeClass);
        field.setAccessible(true);
        return (List) field.get(ReflectionUtil.getNMSClass("BiomeBase").cast(biomeObject));
    }

    /**
     * Recurses up the hierarchy one superclass at a time and returns null once the chain ends
     * without a match.
     */
    public static Field getField(String name, Class clazz) {
        try {
            return clazz.getDeclaredField(name);
        } catch (NoSuchFieldException ex) {
            if (clazz.getSuperclass() != null) {
                return getField(name, clazz.getSuperclass());
            } else {
                return null;
            }

        }
    }

    public static int getChanceFromBiomeMeta(Object biomeMeta) throws Exception {
        // Looks only at the direct superclass of the entry's runtime class. The (int) cast unboxes
        // an Integer and fails if the field holds anything else.
        Field f = biomeMeta.getClass().getSuperclass().getDeclaredField("a");
        f.setAccessible(true);
        return (int) f.get(biomeMeta);
    }

    /**
     * Returns 0 for an empty list; the int sum wraps on overflow.
     */
    public static int getAllChances(List<Object> biomeMetaList) throws Exception {
        //sum of all weights
        int chance = 0;
        for (Object biomeMeta : biomeMetaList) {
            chance += Manipulator.getChanceFromBiomeMeta(biomeMeta);
        }
        return chance;
    }

    public static void setBiomeMetaClass(Object biomeMeta, Class nmsEntityClass) throws Exception {
        // Field b is looked up on the entry's own class only, not on its superclass as for the
        // weight.
        Field f = biomeMeta.getClass().getDeclaredField("b");
        f.setAccessible(true);
        f.set(biomeMeta, nmsEntityClass);
    }

    public static Class getBiomeMetaClass(Object biomeMeta) throws Exception {
        Field f = biomeMeta.getClass().getDeclaredField("b");
        f.setAccessible(true);
        return (Class) f.get(biomeMeta);

    }

    /**
     * The BiomeMeta class and its (Class, int, int, int) constructor are looked up again on every
     * call; Injector passes minimum and maximum counts of 1.
     */
    public static Object createBiomeMeta(Class<?> entityClass, int weight, int minCount, int maxCount) throws Exception {
        return ReflectionUtil.getNMSClass("BiomeMeta").getConstructor(Class.class, int.class, int.class, int.class).newInstance(entityClass, weight, minCount, maxCount);
    }

    /**
     * Clears the four lists in place, so the same list objects stay in the fields.
     */
    public static void clearNMSSpawnLists(Class<?> biomeClass, Object biomeObject) throws Exception {
        clearNMSSpawnList("as", biomeClass, biomeObject);
        clearNMSSpawnList("at", biomeClass, biomeObject);
        clearNMSSpawnList("au", biomeClass, biomeObject);
        clearNMSSpawnList("av", biomeClass, biomeObject);
    }

    public static void clearNMSSpawnList(String fieldName, Class<?> biomeClass, Object biomeObject) throws Exception {
        // Only biomeClass's direct superclass is searched, so the field must be declared exactly
        // one level up, unlike getField's full walk.
        Field field = biomeClass.getSuperclass().getDeclaredField(fieldName);
        field.setAccessible(true);
        List list = (List) field.get(biomeObject);
        // Clearing mutates the existing list, so every holder of that reference sees it empty; the
        // set afterwards stores the same object back.
        list.clear();
        field.set(biomeObject, list);
    }

    public static void changeMinecraft() throws Exception{
        // Implementation.overwriteSave receives every NMSEntity value before any biome entry is
        // repointed.
        Implementation.overwriteSave(NMSEntity.values());
        Injector.changeMinecraftClasses();
    }

    public static void injectClasses(ResolvedMap resolvedMap) throws Exception {
        Injector.injectMissingClasses(resolvedMap);
    }

}
