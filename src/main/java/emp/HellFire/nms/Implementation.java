package emp.HellFire.nms;

import java.lang.reflect.Field;
import java.util.Map;

public class Implementation {

    /**
     * Registers each plugin class in EntityTypes' class to name (d) and class to id (f) maps, so
     * the server saves it as the vanilla mob. The name to class maps stay vanilla.
     */
    public static void overwriteSave(NMSEntity[] entities) throws Exception {
        // Throws ClassNotFoundException or NoSuchFieldException when the running build lacks these
        // names.
        Class<?> entityTypes = ReflectionUtil.getNMSClass("EntityTypes");
        Field names = entityTypes.getDeclaredField("d");
        Field ids = entityTypes.getDeclaredField("f");
        // Needed because get(null) reads private static fields.
        names.setAccessible(true);
        ids.setAccessible(true);
        for (NMSEntity entity : entities) {
            // Each class must declare public static getNMSTypeName and getNMSTypeId. If one is
            // missing, the call throws and ends the loop, but the classes already put stay
            // registered.
            Class<?> clazz = entity.getEntityClass();
            ((Map) names.get(null)).put(clazz, clazz.getMethod("getNMSTypeName").invoke(null));
            ((Map) ids.get(null)).put(clazz, clazz.getMethod("getNMSTypeId").invoke(null));
        }
    }
}
