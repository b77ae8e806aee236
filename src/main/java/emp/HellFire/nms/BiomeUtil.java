/*
 * Decides whether a configured custom mob may take a natural spawn and, when its settings ask for
 * a group, builds and adds extra copies of the entity near the spawn point by reflection. canSpawn
 * fires a cancellable CustomMobSpawnEvent, reads the mob's settings map, compares the configured
 * world with the server world's name, and then runs the group loop; each copy goes through
 * construction, field setup, firstSpawn, positioning, a second event and addEntity in that order.
 * getMethod finds methods declared anywhere up a class's superclass chain. getMobLists gathers
 * four spawn lists from a biome object.
 */
package emp.HellFire.nms;

import emp.HellFire.Cmobs.ConfigHandling.nms.Manipulator;
import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobSpawnEvent;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.SpawnLimit;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class BiomeUtil {

    /**
     * Shared by every call; it picks the group size and each copy's yaw.
     */
    private static final Random R = new Random();
    
    /**
     *
     * @param l The location to spawn at.
     * 
     * @param spawnCheckClass The actual potential class profile to spawn.
     * 
     * @param customMobName The custom mob name. (CMS Specific Value). Optional.
     * 
     * @param nmsWorld The NMS World Instance.
     * 
     * @param superCanSpawn Abide by Minecraft conditions grp.
     * 
     * @param bukkitEntity The bukkitEntity to check then cancel if necessary.
     * 
     * @return true if is cmobname is not set, else returns a boolean indicating
     * whether the spawn could occur. Boolean will be unaffected by unreflective 
     * methods.
     * @throws Exception 
     */
    public static boolean canSpawn(Location l, Class spawnCheckClass, 
            String customMobName,
            Object nmsWorld, 
            boolean superCanSpawn,
            Object bukkitEntity) throws Exception {

        // A null name or the "frequency" marker from SpawnUtils.selectMob means no custom mob was
        // chosen, so the vanilla decision is passed through unchanged; for a named mob
        // superCanSpawn is never consulted.
        if (customMobName == null || customMobName.equals("frequency")) {
            return superCanSpawn;
        } else {
            // bukkitEntity is cast to LivingEntity, so a non-living entity throws
            // ClassCastException out of canSpawn before any event fires.
            CustomMobSpawnEvent event = new CustomMobSpawnEvent((LivingEntity) bukkitEntity, CustomMobSpawnEvent.SpawnReason.RANDOM, customMobName);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return false;
            } else {
                // The settings must hold GRPSPAWN as a Boolean and GRPAMOUNT as an Integer; a
                // missing key unboxes null and throws NullPointerException out of the method.
                Map<String, Object> specifications = CustomMobs.data().getReadConfig().get(customMobName);
                boolean spawnable = true;
                boolean grpspawn = ((boolean) specifications.get("GRPSPAWN"));
                int grpamount = ((int) specifications.get("GRPAMOUNT"));

                World w;
                // A null WORLD entry means the mob is allowed in any world; otherwise the names
                // are compared ignoring case, using the name read from the server world's
                // worldData field.
                if ((w = (World) specifications.get("WORLD")) != null) {
                    Field worldData = Manipulator.getField("worldData", nmsWorld.getClass());
                    worldData.setAccessible(true);
                    Object worldDataObj = worldData.get(nmsWorld);
                    String name = (String) getMethod(worldDataObj.getClass(), "getName").invoke(worldDataObj);
                    if (!w.getName().equalsIgnoreCase(name)) {
                        spawnable = false;
                    }
                }

                // The returned value never depends on how many copies were added, and a failed
                // world check skips the group entirely.
                if (spawnable && grpspawn) {
                    // nextInt(grpamount) + 1 yields 1..grpamount, e.g. GRPAMOUNT 3 gives 1, 2 or 3
                    // copies; a GRPAMOUNT of zero or less makes nextInt throw outside the per-copy
                    // try.
                    int groupSize = R.nextInt(grpamount) + 1;
                    // Looked up once for all copies; spawnCheckClass needs a public constructor
                    // taking the server World, and if there is none the exception leaves canSpawn.
                    Constructor constructor = spawnCheckClass.getConstructor(ReflectionUtil.getNMSClass("World"));
                    for (int x = groupSize; x > 0; x--) {
                        try {
                            // toRand moves the Location it is given, so a clone keeps l at the
                            // original point and every copy is offset from that same spot.
                            Location newLocation = SpawnUtils.toRand(l.clone());

                            double lx = newLocation.getX();
                            double ly = newLocation.getY();
                            double lz = newLocation.getZ();
                            Object newCopiedEntity = constructor.newInstance(nmsWorld);

                            // getDeclaredField only sees fields declared on the copy's own class,
                            // not inherited ones, so cmobName must live there; any failure skips
                            // just this copy.
                            Field name = newCopiedEntity.getClass().getDeclaredField("cmobName");
                            name.setAccessible(true);
                            name.set(newCopiedEntity, customMobName);

                            // The limit is checked per copy; firstSpawn counts each copy, so later
                            // copies in the same group see earlier ones.
                            if (SpawnLimit.getInstance().canSpawn(customMobName)) {
                                // creation is required and a missing one jumps to the catch, while
                                // repeat is optional and its absence is ignored.
                                Field creation = newCopiedEntity.getClass().getDeclaredField("creation");
                                creation.setAccessible(true);
                                creation.set(newCopiedEntity, false);

                                try {
                                    Field repeat = newCopiedEntity.getClass().getDeclaredField("repeat");
                                    repeat.setAccessible(true);
                                    repeat.set(newCopiedEntity, false);
                                } catch (Exception nullFieldException) {
                                    //May not exist. Don't care!
                                }

                                Method firstSpawn = getMethod(newCopiedEntity.getClass(), "firstSpawn", double.class, double.class, double.class);
                                firstSpawn.setAccessible(true);
                                
                                firstSpawn.invoke(newCopiedEntity, lx, ly, lz);
                                
                                // The yaw is a random 0..360 degrees and the pitch is zero; like
                                // the fields above, this method must be declared on the class
                                // itself.
                                newCopiedEntity.getClass().getDeclaredMethod("setPositionRotation",
                                        double.class, double.class, double.class, float.class, float.class).invoke(
                                        newCopiedEntity, lx, ly, lz, R.nextFloat() * 360.0F, 0.0F);

                                Method bukkit = getMethod(newCopiedEntity.getClass(), "getBukkitEntity");
                                bukkit.setAccessible(true);
                                
                                // A second event with RANDOM_GROUP lets listeners cancel each copy
                                // on its own; a cancelled copy is built and placed but never added
                                // to the world.
                                CustomMobSpawnEvent event1 = new CustomMobSpawnEvent((LivingEntity) bukkit.invoke(newCopiedEntity), CustomMobSpawnEvent.SpawnReason.RANDOM_GROUP, customMobName);
                                Bukkit.getPluginManager().callEvent(event1);
                                if (!event1.isCancelled()) {

                                    Method add = getMethod(nmsWorld.getClass(), "addEntity", ReflectionUtil.getNMSClass("Entity"),
                                            CreatureSpawnEvent.SpawnReason.class);

                                    add.setAccessible(true);

                                    // Copies enter the world with Bukkit's NATURAL reason, not
                                    // RANDOM_GROUP.
                                    add.invoke(nmsWorld, newCopiedEntity, CreatureSpawnEvent.SpawnReason.NATURAL);
                                }
                            }
                        } catch (Exception e) {
                            // Errors are caught per copy, so one failed copy is logged and the
                            // loop goes on with the next; a CountedError prints only its code, any
                            // other exception its full stack trace.
                            System.out.println("An exception occured during spawning of " + customMobName + "!");
                            if (e instanceof CountedError) {
                                System.out.println("Error Code: " + ((CountedError) e).getErrorCode());
                            } else {
                                System.out.println("Creating Stacktrace...");
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return spawnable;
            }
        }
    }

    /**
     * Tries the class's declared methods, including private ones, then recurses into each
     * superclass; returns null once Object's parent (null) is reached without a match.
     */
    public static Method getMethod(Class c, String methodName, Class... paramClasses) {
        try {
            Method m = c.getDeclaredMethod(methodName, paramClasses);
            if (m == null) {
                throw new Exception();
            }
            return m;
        } catch (Exception e) {
            c = c.getSuperclass();
            if (c != null) {
                return getMethod(c, methodName, paramClasses);
            }
            return null;
        }
    }
    
    /**
     * A null biome gives an empty list; otherwise the result always holds four entries in the
     * order "as", "at", "au", "av", as read by Manipulator.getNMSSpawnList.
     */
    public static List<List> getMobLists(Object biomeObject) throws Exception {
        List<List> biomeLists = new ArrayList<>();
        if(biomeObject == null) {
            return biomeLists;
        }
        
        biomeLists.add(Manipulator.getNMSSpawnList("as", biomeObject.getClass(), biomeObject));
        biomeLists.add(Manipulator.getNMSSpawnList("at", biomeObject.getClass(), biomeObject));
        biomeLists.add(Manipulator.getNMSSpawnList("au", biomeObject.getClass(), biomeObject));
        biomeLists.add(Manipulator.getNMSSpawnList("av", biomeObject.getClass(), biomeObject));
        
        return biomeLists;
    }
}
