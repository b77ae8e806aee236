package emp.HellFire.nms;

/**
 * Hooks the plugin's own classes for the running server build.
 */
public class NMSReflector {

    /**
     * EntityZombie gives emp.HellFire.nms.<version>.NMSEntityZombie; null when the plugin has no
     * such class (EntitySquid, EntityBat...).
     */
    public static Class<?> hookNMS(String name) {
        try {
            // The version comes from the running server, so only that build's package is tried.
            // There is no fallback to another build.
            return Class.forName("emp.HellFire.nms." + ReflectionUtil.getNMSVersion() + ".NMS" + name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Prefixes "Entity": given Zombie, it looks up NMSEntityZombie.
     */
    public static Class<?> hookNMSEntity(String name) {
        return hookNMS("Entity" + name);
    }
}
