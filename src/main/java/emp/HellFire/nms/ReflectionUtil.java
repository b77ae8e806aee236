package emp.HellFire.nms;

import org.bukkit.Bukkit;

/**
 * Finds the classes of the running server build; the build is the last part of the CraftBukkit
 * package, e.g. v1_7_R4.
 */
public class ReflectionUtil {

    public static String getNMSVersion() {
        // Worked out anew on every call from the server object's package.
        String cbPackage = Bukkit.getServer().getClass().getPackage().getName();
        // For example, org.bukkit.craftbukkit.v1_7_R4 gives v1_7_R4. A name with no dot is
        // returned whole, since lastIndexOf gives -1.
        return cbPackage.substring(cbPackage.lastIndexOf('.') + 1);
    }

    public static Class<?> getNMSClass(String name) throws ClassNotFoundException {
        // Throws ClassNotFoundException when the build has no class of this name.
        return Class.forName("net.minecraft.server." + getNMSVersion() + "." + name);
    }

    /**
     * An empty subPackage means the CraftBukkit root package, e.g. ("", "CraftWorld").
     */
    public static Class<?> getCBClass(String subPackage, String name) throws ClassNotFoundException {
        // The dot is added only for a non-empty subPackage. A null subPackage throws
        // NullPointerException.
        String sub = subPackage.isEmpty() ? "" : subPackage + ".";
        return Class.forName("org.bukkit.craftbukkit." + getNMSVersion() + "." + sub + name);
    }
}
