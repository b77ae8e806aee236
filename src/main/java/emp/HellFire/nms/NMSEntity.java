/*
 * Maps each supported Bukkit EntityType to a server entity class, which NMSReflector.hookNMSEntity
 * resolves when each constant is created as the enum loads. An entity class may carry an
 * NMSListTarget annotation naming the biome field that holds its spawn list; getNMSList reads that
 * field from a biome object by reflection. Static helpers compare classes by simple name only,
 * resolve a class to its hooked counterpart, and log list-loading failures.
 */
package emp.HellFire.nms;

import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.entity.EntityType;

public enum NMSEntity {

    BLAZE(NMSReflector.hookNMSEntity("Blaze"), EntityType.BLAZE),
    CAVE_SPIDER(NMSReflector.hookNMSEntity("CaveSpider"), EntityType.CAVE_SPIDER),
    CHICKEN(NMSReflector.hookNMSEntity("Chicken"), EntityType.CHICKEN),
    COW(NMSReflector.hookNMSEntity("Cow"), EntityType.COW),
    CREEPER(NMSReflector.hookNMSEntity("Creeper"), EntityType.CREEPER),
    ENDERMAN(NMSReflector.hookNMSEntity("Enderman"), EntityType.ENDERMAN),
    GHAST(NMSReflector.hookNMSEntity("Ghast"), EntityType.GHAST),
    GIANT_ZOMBIE(NMSReflector.hookNMSEntity("GiantZombie"), EntityType.GIANT),
    HORSE(NMSReflector.hookNMSEntity("Horse"), EntityType.HORSE),
    IRON_GOLEM(NMSReflector.hookNMSEntity("IronGolem"), EntityType.IRON_GOLEM),
    MAGMA_CUBE(NMSReflector.hookNMSEntity("MagmaCube"), EntityType.MAGMA_CUBE),
    OCELOT(NMSReflector.hookNMSEntity("Ocelot"), EntityType.OCELOT),
    PIG(NMSReflector.hookNMSEntity("Pig"), EntityType.PIG),
    PIG_ZOMBIE(NMSReflector.hookNMSEntity("PigZombie"), EntityType.PIG_ZOMBIE),
    SHEEP(NMSReflector.hookNMSEntity("Sheep"), EntityType.SHEEP),
    SILVERFISH(NMSReflector.hookNMSEntity("Silverfish"), EntityType.SILVERFISH),
    SKELETON(NMSReflector.hookNMSEntity("Skeleton"), EntityType.SKELETON),
    SLIME(NMSReflector.hookNMSEntity("Slime"), EntityType.SLIME),
    SPIDER(NMSReflector.hookNMSEntity("Spider"), EntityType.SPIDER),
    VILLAGER(NMSReflector.hookNMSEntity("Villager"), EntityType.VILLAGER),
    WITCH(NMSReflector.hookNMSEntity("Witch"), EntityType.WITCH),
    WOLF(NMSReflector.hookNMSEntity("Wolf"), EntityType.WOLF),
    ZOMBIE(NMSReflector.hookNMSEntity("Zombie"), EntityType.ZOMBIE);
    /**
     * Whatever hookNMSEntity returned; the list-field methods dereference it, so they need it to
     * be non-null.
     */
    private Class<?> entityClass;
    private EntityType entityType;
    public static final Logger mcLogger = Logger.getLogger("Minecraft");

    private NMSEntity(Class<?> entityClazz, EntityType entityType) {
        entityClass = entityClazz;
        this.entityType = entityType;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    /**
     * Returns the annotation target's string, or null when the entity class has no NMSListTarget.
     */
    public String getNMSListField() {
        if(entityClass.isAnnotationPresent(NMSListTarget.class)) {
            return entityClass.getAnnotation(NMSListTarget.class).target().getStrTarget();
        }
        
        return null;
    }
    
    /**
     * Same lookup for any class; the cast is needed because a raw Class returns a plain
     * Annotation.
     */
    public static String getNMSListField(Class entityClass) {
        if(entityClass.isAnnotationPresent(NMSListTarget.class)) {
            return ((NMSListTarget)entityClass.getAnnotation(NMSListTarget.class)).target().getStrTarget();
        }
        
        return null;
    }

    /**
     * Identical simple names count as not similar; otherwise one name must contain the other, e.g.
     * "Zombie" and "PigZombie" give true while "Zombie" and "Zombie" give false.
     */
    public static boolean isSimiliar(Class mcEntityClass, Class nmsEntityClass) {
        if (isEqualTo(mcEntityClass, nmsEntityClass)) {
            return false;
        }

        return mcEntityClass.getSimpleName().contains(nmsEntityClass.getSimpleName())
                || nmsEntityClass.getSimpleName().contains(mcEntityClass.getSimpleName());
    }

    /**
     * Packages are ignored, so classes with the same simple name in different packages count as
     * equal.
     */
    public static boolean isEqualTo(Class mcEntityClass, Class nmsEntityClass) {
        return mcEntityClass.getSimpleName().equals(nmsEntityClass.getSimpleName());
    }

    /**
     * Only logs the message and each stack frame as warnings on the "Minecraft" logger; it does
     * not rethrow, so the caller decides how to go on.
     */
    public static void handleListLoadFail(Exception ex) {
        mcLogger.warning("Spawning Conditions cannot be resolved!");
        mcLogger.warning("Creating System Data...");
        mcLogger.warning("Caused By: " + ex.getMessage());
        for (StackTraceElement element : ex.getStackTrace()) {
            mcLogger.warning(element.toString());
        }
    }
    
    /**
     * The field must be declared on the biome's own runtime class; an unannotated entity gives a
     * null field name, and getDeclaredField then throws NullPointerException.
     */
    public List getNMSList(Object biomeObject) throws Exception {
        Class biomeClass = biomeObject.getClass();
        Field f = biomeClass.getDeclaredField(getNMSListField());
        f.setAccessible(true);

        return (List) f.get(biomeObject);

    }
    
    /**
     * Classes whose simple name starts with "NMSEntity" are returned as they are; any other class
     * is resolved by NMSReflector.hookNMS from its simple name.
     */
    public static Class getNMSEntityClass(Class entityClass) {
        if(entityClass.getSimpleName().startsWith("NMSEntity")) {
            return entityClass;
        }
        
        return NMSReflector.hookNMS(entityClass.getSimpleName());
    }
}
