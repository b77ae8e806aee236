package emp.HellFire.Cmobs.Command;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.SpawnLimit;
import emp.HellFire.nms.BiomeUtil;
import emp.HellFire.nms.ReflectionUtil;
import emp.HellFire.nms.SpawnUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Puts a custom mob into the world: the plugin's entity class of its type, whose firstSpawn applies
 * the mob's values when it is positioned.
 */
public class CommandSpawn {

    /**
     * Throws NoSuchElementException for an unknown mob, CountedError 491 at the spawn limit and
     * 492 for an unloaded world or a failed spawn. The limit is checked before the world.
     */
    public static LivingEntity spawnCMob(Location where, String mobName) throws NoSuchElementException, CountedError {
        Map<String, Object> data = CustomMobs.data().getSpecificationProperties(mobName);
        if (data == null) {
            throw new NoSuchElementException("No CustomMob called " + mobName);
        }
        // 491 is read by the Respawner as the spawn limit.
        if (!SpawnLimit.getInstance().canSpawn(mobName)) {
            throw CountedError.createWithId(491);
        }
        // A place in a world that isn't loaded, such as a respawn point read at the start.
        if (where.getWorld() == null) {
            throw CountedError.createWithId(492);
        }
        // getEntityType may throw its own CountedError for the mob's TYPE, before any entity
        // exists.
        Class<?> entityClass = SpawnUtils.getEntityClazz(SpawnUtils.getEntityType((String) data.get("TYPE"))).getEntityClass();
        try {
            // The entity constructor takes the server world, which getHandle returns for the
            // Bukkit world.
            Object world = BiomeUtil.getMethod(where.getWorld().getClass(), "getHandle").invoke(where.getWorld());
            Object entity = entityClass.getConstructor(ReflectionUtil.getNMSClass("World")).newInstance(world);
            // As for group copies: the mob is chosen, so the frequency roll is skipped.
            setField(entity, "cmobName", mobName);
            setField(entity, "creation", false);
            entityClass.getMethod("setPositionRotation", double.class, double.class, double.class, float.class, float.class)
                    .invoke(entity, where.getX(), where.getY(), where.getZ(), where.getYaw(), where.getPitch());
            BiomeUtil.getMethod(world.getClass(), "addEntity", ReflectionUtil.getNMSClass("Entity"), CreatureSpawnEvent.SpawnReason.class)
                    .invoke(world, entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
            return (LivingEntity) entityClass.getMethod("getBukkitEntity").invoke(entity);
        } catch (ReflectiveOperationException ex) {
            System.out.println("[CustomMobs] Could not spawn " + mobName + ": " + ex);
            throw CountedError.createWithId(492);
        }
    }

    /**
     * getDeclaredField finds only fields declared on the entity's own class, not inherited ones.
     */
    private static void setField(Object entity, String name, Object value) throws ReflectiveOperationException {
        Field field = entity.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(entity, value);
    }
}
