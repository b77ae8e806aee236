/*
 * Rewrites the spawn entries held by NMS biome objects so they point at entity classes supplied by
 * NMSEntity mappings or by a ResolvedMap. changeMinecraftClasses swaps the class of every existing
 * entry whose class has a mapping. injectMissingClasses takes per-biome entities from the map's
 * "Biome" entry and biome-independent ones from "NoBiome"/"NoKey". For each entity it either
 * repoints a matching entry or appends a new one, using Manipulator's reflective field access for
 * every read and write. Matches are made by class simple name, and new entries get a weight scaled
 * from the list's current total by the configured frequency.
 */
package emp.HellFire.Cmobs.ConfigHandling.nms;

import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.nms.BiomeUtil;
import emp.HellFire.nms.NMSEntity;
import emp.HellFire.nms.NMSListTarget;
import emp.HellFire.nms.NMSReflector;
import emp.HellFire.nms.resolver.ResolvedMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;

public class Injector {

    /**
     * Walks every biome returned by BiomeConnection.getBiomes, every mob list BiomeUtil gives for
     * it and every entry in those lists. Entries whose class has no NMSEntity mapping (null) are
     * left unchanged and the rest are repointed in place, so list sizes and weights stay as they
     * were.
     */
    public static void changeMinecraftClasses() throws Exception {
        List biomes = (List)NMSReflector.hookNMS("BiomeConnection").getDeclaredMethod("getBiomes").invoke(null);
        for (Object biome : biomes) {
            List<List> mobLists = BiomeUtil.getMobLists(biome);
            for (List mobList : mobLists) {
                for (Object biomeMeta : mobList) {
                    Class entityClass = Manipulator.getBiomeMetaClass(biomeMeta);
                    Class mappedClass = NMSEntity.getNMSEntityClass(entityClass);
                    if (mappedClass != null) {
                        Manipulator.setBiomeMetaClass(biomeMeta, mappedClass);
                    }
                }
            }
        }
    }

    public static void injectMissingClasses(ResolvedMap resolvedMap) throws Exception {
        // The "Biome" entry is expected to map Bukkit Biome keys to the entities configured for
        // them, since the keys are cast to Biome below.
        Map<Object, List<NMSEntity>> biomeMap = (Map<Object, List<NMSEntity>>) resolvedMap.get("Biome");

        for (Object biome : biomeMap.keySet()) {
            Object nmsBiome = emp.HellFire.Cmobs.ConfigHandling.BiomeUtil.getNMSBiome((Biome) biome);
            List<NMSEntity> nmsEntities = biomeMap.get(biome);
            // Groups this biome's entities by the name of the spawn list field they target, so
            // each injectBiomeMeta call below only sees entities for its own list; duplicates, as
            // judged by equals, are added once.
            Map<String, List<NMSEntity>> entitiesByField = new HashMap<>();
            for (NMSEntity entity : nmsEntities) {
                String listKey = entity.getNMSListField();
                List<NMSEntity> list;
                if (entitiesByField.containsKey(listKey)) {
                    list = entitiesByField.get(listKey);
                } else {
                    list = new ArrayList<>();
                }
                if (!list.contains(entity)) {
                    list.add(entity);
                }
                entitiesByField.put(listKey, list);
            }
            // The four targets are handled in this order, and a target with no grouped entities
            // returns early inside injectBiomeMeta.
            injectBiomeMeta(nmsBiome, entitiesByField, NMSListTarget.ListTargets.ANIMAL);
            injectBiomeMeta(nmsBiome, entitiesByField, NMSListTarget.ListTargets.MONSTER);
            injectBiomeMeta(nmsBiome, entitiesByField, NMSListTarget.ListTargets.WATER);
            injectBiomeMeta(nmsBiome, entitiesByField, NMSListTarget.ListTargets.AMBIENT);
        }
        // Entities not tied to a biome are applied to every NMS biome returned by
        // BiomeConnection.getBiomes, with the biome list fetched again for each entity.
        List<NMSEntity> biomeIndependent = (List<NMSEntity>) resolvedMap.get("NoBiome").get("NoKey");
        for (NMSEntity entity : biomeIndependent) {
            String listTarget = entity.getNMSListField();

            List biomes = (List) NMSReflector.hookNMS("BiomeConnection").getMethod("getBiomes").invoke(null);
            for (Object biome : biomes) {
                // Null slots in the biome list are skipped.
                if (biome == null) {
                    continue;
                }
                List biomeMetaList = Manipulator.getNMSSpawnList(listTarget, biome.getClass(), biome);
                // An empty list has a total weight of 0, so the entity is added with weight 1 and
                // a group size of 1 to 1.
                if (biomeMetaList.size() == 0) {
                    Object newBiomeMeta = Manipulator.createBiomeMeta(entity.getEntityClass(), 1, 1, 1);
                    List metalist = Manipulator.getNMSSpawnList(listTarget, biome.getClass(), biome);
                    metalist.add(newBiomeMeta);
                    Manipulator.setNMSListField(listTarget, biome.getClass(), biome, metalist);
                } else {
                    // Each pass looks at one existing entry, and the labelled break ends the scan
                    // once an entry has been added.
                    outerloop: for (Object biomeMeta : biomeMetaList) {
                        Class nmsEntityClass = entity.getEntityClass();
                        if (nmsEntityClass == null) {
                            continue;
                        }
                        // containsEntity checks the whole list, not just biomeMeta. So when a
                        // matching entry exists, the loop visits entries in turn: it stops at the
                        // first entry whose mapped class has its own simple name, repoints entries
                        // whose mapped class shares the entity's simple name, and skips the rest.
                        if (containsEntity(biomeMetaList, nmsEntityClass)) {
                            Class metaClass = Manipulator.getBiomeMetaClass(biomeMeta);
                            Class mappedClass = NMSEntity.getNMSEntityClass(metaClass);
                            if (mappedClass != null && mappedClass.getSimpleName().equals(metaClass.getSimpleName())) {
                                break;
                            }
                            if (mappedClass != null) {
                                if (mappedClass.getSimpleName().equals(nmsEntityClass.getSimpleName())) {
                                    Manipulator.setBiomeMetaClass(biomeMeta, nmsEntityClass);
                                }
                            } else {
                                continue;
                            }
                        } else {
                            // The weight is the configured frequency taken as a percentage of the
                            // list's total, rounded up. With a total of 515 (the spider list built
                            // by Manipulator.resetToConstructorDefault, 5×100+10+5) and a
                            // frequency of 10, 515 × 0.1 = 51.5 becomes 52.
                            int chances = Manipulator.getAllChances(biomeMetaList);
                            int chance;
                            if (chances == 0) {
                                chance = 1;
                            } else {
                                chance = (int) Math.ceil((double) chances * (CustomMobs.data().getFrequency() / 100D));
                            }
                            Object newBiomeMeta = Manipulator.createBiomeMeta(nmsEntityClass, chance, 1, 1);
                            List metalist = Manipulator.getNMSSpawnList(listTarget, biome.getClass(), biome);
                            metalist.add(newBiomeMeta);
                            Manipulator.setNMSListField(listTarget, biome.getClass(), biome, metalist);
                            // Leaving right after the add means the iteration never resumes over a
                            // list that has just grown, and at most one entry is added per biome.
                            break outerloop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when any entry's class maps through NMSEntity to a class with the same simple
     * name as nmsEntityClass; package is not compared. Entries with no mapping are ignored, and an
     * empty list gives false.
     */
    private static boolean containsEntity(List biomeMetaList, Class nmsEntityClass) throws Exception {
        for (Object biomeMeta : biomeMetaList) {
            Class entityClass = NMSEntity.getNMSEntityClass(Manipulator.getBiomeMetaClass(biomeMeta));
            if (entityClass != null) {
                if (entityClass.getSimpleName().equals(nmsEntityClass.getSimpleName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the entities grouped under listTarget's field name to that spawn list of one biome,
     * either repointing an entry mapped to the entity's class or appending a new weighted entry.
     */
    private static void injectBiomeMeta(Object nmsBiome, Map<String, List<NMSEntity>> entitiesByField, NMSListTarget.ListTargets listTarget) throws Exception {
        String key = listTarget.getStrTarget();
        List biomeMetaList = Manipulator.getNMSSpawnList(key, nmsBiome.getClass(), nmsBiome);
        List<NMSEntity> entities = entitiesByField.get(key);
        if (entities == null){
            return;
        }
        for (NMSEntity entity : entities) {
            // proceed turns false once the list holds an entry whose class maps to a class with
            // the same simple name, ignoring case. From then on this entity neither repoints nor
            // appends.
            boolean proceed = true;
            boolean contains = false;
            Object containingMeta = null;
            outerloop: for (Object biomeMeta : biomeMetaList) {
                Class metaClass = Manipulator.getBiomeMetaClass(biomeMeta);
                Class nmsEntityClass = NMSEntity.getNMSEntityClass(metaClass);
                if (nmsEntityClass == null) {
                    continue;
                }
                if (nmsEntityClass.getSimpleName().equalsIgnoreCase(metaClass.getSimpleName())) {
                    proceed = false;
                    continue outerloop;
                }

                // Only entries seen before any such already-mapped entry can match, because
                // proceed stays false for the rest of the scan.
                if (proceed && entity.getEntityClass().getSimpleName().equals(nmsEntityClass.getSimpleName())) {
                    containingMeta = biomeMeta;
                    contains = true;
                    break outerloop;
                }
            }
            if (contains && containingMeta != null) {
                Manipulator.setBiomeMetaClass(containingMeta, entity.getEntityClass());
            } else {
                if (proceed) {
                    // Same weight rule as injectMissingClasses: a total of 0 gives 1, otherwise
                    // ceil(total × frequency / 100). For example, a total of 40 and a frequency of
                    // 25 gives 10.
                    int chances = Manipulator.getAllChances(biomeMetaList);
                    int chance;
                    if (chances == 0) {
                        chance = 1;
                    } else {
                        chance = (int) Math.ceil((double) chances * (CustomMobs.data().getFrequency() / 100D));
                    }
                    Object newBiomeMeta = Manipulator.createBiomeMeta(entity.getEntityClass(), chance, 1, 1);
                    List metalist = Manipulator.getNMSSpawnList(key, nmsBiome.getClass(), nmsBiome);
                    metalist.add(newBiomeMeta);
                    Manipulator.setNMSListField(key, nmsBiome.getClass(), nmsBiome, metalist);
                }
            }
        }
    }

}
