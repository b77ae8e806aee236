/*
 * Chooses which configured custom mob, if any, should replace a natural spawn, and finds nearby
 * positions for group spawns. selectMob intersects the mobs allowed in the location's world, in
 * its biome and for the entity type, then draws one at random weighted by SPAWNRATE; the string
 * "frequency" signals that none applies. toRand offsets a location and shifts it vertically toward
 * an air block resting on ground. getEntityClazz and getEntityType map Bukkit types and config
 * names to enum values.
 */
package emp.HellFire.nms;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.Cmobs.EntityTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.EntityType;

public class SpawnUtils {

    private static final Random r = new Random();

    
    /**
     * Only the 23 types that have an NMSEntity constant are mapped; every other type yields null.
     */
    public static NMSEntity getEntityClazz(EntityType type) {
        switch(type) {
            case CREEPER:
                return NMSEntity.CREEPER;
            case SKELETON:
                return NMSEntity.SKELETON;
            case SPIDER:
                return NMSEntity.SPIDER;
            case GIANT:
                return NMSEntity.GIANT_ZOMBIE;
            case ZOMBIE:
                return NMSEntity.ZOMBIE;
            case SLIME:
                return NMSEntity.SLIME;
            case GHAST:
                return NMSEntity.GHAST;
            case PIG_ZOMBIE:
                return NMSEntity.PIG_ZOMBIE;
            case ENDERMAN:
                return NMSEntity.ENDERMAN;
            case CAVE_SPIDER:
                return NMSEntity.CAVE_SPIDER;
            case SILVERFISH:
                return NMSEntity.SILVERFISH;
            case BLAZE:
                return NMSEntity.BLAZE;
            case MAGMA_CUBE:
                return NMSEntity.MAGMA_CUBE;
            case WITCH:
                return NMSEntity.WITCH;
            case PIG:
                return NMSEntity.PIG;
            case SHEEP:
                return NMSEntity.SHEEP;
            case COW:
                return NMSEntity.COW;
            case CHICKEN:
                return NMSEntity.CHICKEN;
            case WOLF:
                return NMSEntity.WOLF;
            case OCELOT:
                return NMSEntity.OCELOT;
            case IRON_GOLEM:
                return NMSEntity.IRON_GOLEM;
            case HORSE:
                return NMSEntity.HORSE;
            case VILLAGER:
                return NMSEntity.VILLAGER;
            default:
                return null;
        }
    }
    
    /**
     * Returns the "frequency" marker when no custom mob applies. BiomeUtil.canSpawn then keeps the
     * vanilla decision.
     */
    public static String selectMob(Location where, EntityType type) {
        if (CustomMobs.data().getReadConfig().keySet().size() == 0) {
            return "frequency";
        }

        Biome b = where.getBlock().getBiome();
        World world = where.getWorld();

        // Copies, so the world and biome entries below don't join the shared independent lists.
        List<String> worldPossible = new ArrayList<>(CustomMobs.data().getWorldIndependentMobs()); // We want the listing of ones that follow both.
        List<String> biomePossible = new ArrayList<>(CustomMobs.data().getBiomeIndependentMobs());

        // SPWORLD is keyed by World objects and SPBIOME by Biome values, so lookups use the
        // objects themselves rather than names.
        Map<Object, List<String>> worldData = CustomMobs.data().getPreloadedSpawnSettings().get("SPWORLD");
        Map<Object, List<String>> biomeData = CustomMobs.data().getPreloadedSpawnSettings().get("SPBIOME");

        // Without settings for this world or biome, only the independent mobs remain candidates.
        if (worldData != null) {
            List<String> list = worldData.get(world);
            if (list != null && !list.isEmpty()) {
                worldPossible.addAll(list);
            }
        }

        if (biomeData != null) {
            List<String> list = biomeData.get(b);
            if (list != null && !list.isEmpty()) {
                biomePossible.addAll(list);
            }
        }

        // Mobs allowed both in this world and in this biome.
        List<String> possibleMobs = compare(new ArrayList<List<String>>() {
            {
                add(worldPossible);
                add(biomePossible);
            }
        });

        // Now lets remove the ones we know wont work, and the good ones will be left behind.
        List<String> mobsToSpawn = compare(new ArrayList<List<String>>() {
            {
                add(possibleMobs);
                // A type with no entry is compared against an empty list, so the intersection is
                // empty and the method returns "frequency".
                if(CustomMobs.data().setup().getTypeEntry(type) == null) {
                    add(new ArrayList<>());
                } else {
                    add(CustomMobs.data().setup().getTypeEntry(type));
                }
            }
        });

        if (mobsToSpawn.size() == 0) {
            return "frequency";
        }

        HashMap<String, Double> mobs = new HashMap<>();
        for (String s : mobsToSpawn) {
            // Each SPAWNRATE must be stored as a Float; it becomes the mob's weight in the draw
            // below.
            mobs.put(s, ((Float) CustomMobs.data().getReadConfig().get(s).get("SPAWNRATE")).doubleValue());
        }

        return getWeightedRandomMob(mobs);
    }
    
    

    /**
     * Keeps the entries of the first list that occur in every list, in the first list's order;
     * e.g. [A, B, C] and [B, C, D] give [B, C]. A null or empty input gives a new empty list, and
     * a single list is returned as the same object, not a copy.
     */
    private static <E> List<E> compare(ArrayList<List<E>> arrayList) {
        List<E> returnable = new ArrayList<>();
        if (arrayList == null || arrayList.isEmpty()) {
            return returnable;
        } else if (arrayList.size() == 1) {
            return arrayList.get(0);
        } else {
            for (E entry : arrayList.get(0)) {
                boolean b = true;
                for (List<E> l : arrayList) {
                    if (!l.contains(entry)) {
                        b = false;
                    }
                }

                if (b) {
                    returnable.add(entry);
                }
            }

            return returnable;
        }
    }

    /**
     * Each key draws -ln(U)/w, an exponential value with rate w, and the smallest draw wins, so a
     * key is chosen with probability w divided by the sum of all weights; with A=1 and B=3, B wins
     * 3 times in 4. A zero weight gives infinity, which is never below Double.MAX_VALUE, so that
     * key is never picked, and an empty map or all-zero weights return null.
     */
    private static String getWeightedRandomMob(Map<String, Double> weights) {
        String result = null;
        double bestValue = Double.MAX_VALUE;

        for (String key : weights.keySet()) {
            // This is the nextExponential code

            double value = -Math.log(r.nextDouble()) / weights.get(key);

            // Keep track of the smallest value
            if (value < bestValue) {
                bestValue = value;
                result = key;
            }
        }

        return result;
    }

    public static Location toRand(Location where) {
        // Location.add changes where in place and returns it, so the caller's Location moves.
        // Offsets are 0..4 on each axis, never negative. iterateDown moves the Location it is
        // given, so it gets a copy and an unmoved result can be told from nw.
        Location nw = where.add(r.nextInt(5), r.nextInt(5), r.nextInt(5));
        // If the block just below nw is already solid, iterateDown returns the same position, and
        // the search goes upward instead.
        Location newL = iterateDown(nw.clone());
        if (newL.equals(nw)) {
            newL = iterateUp(nw);
        }
        return newL;
    }

    /**
     * Checks up to 15 blocks above the start, not the start itself, and returns the first air
     * block; with none found it ends 15 blocks higher.
     */
    private static Location iterateUp(Location nw) {
        Location last = nw;
        for (int x = 0; x < 15; x++) {
            // add changes nw in place, so nw and last are the same object on every pass.
            nw = nw.add(0, 1, 0);
            if (nw.getBlock().getType().equals(Material.AIR)) {
                return nw;
            }
            last = nw;
        }
        return last;
    }

    /**
     * Steps down while blocks are air and returns the position one above the first solid block;
     * e.g. starting at y 64 with solid ground at 61 it returns y 62. With 15 blocks of air below,
     * it returns the start minus 15.
     */
    private static Location iterateDown(Location nw) {
        Location last = nw;
        for (int x = 0; x < 15; x++) {
            nw = nw.subtract(0, 1, 0);
            if (!nw.getBlock().getType().equals(Material.AIR)) {
                // last and nw are the same object, so adding one undoes the step into the solid
                // block.
                return last.add(0, 1, 0);
            }
            last = nw;
        }
        return last;
    }
    
    /**
     * Names are matched ignoring case; the six special names map to their base type, and any
     * failure is rethrown as a CountedError with a fixed id per branch.
     */
    public static EntityType getEntityType(String name) throws CountedError {
        if (name.equalsIgnoreCase("witherskeleton")) {
            try {
                return EntityTypeEnum.SKELETON.getEntityType();
            } catch (Throwable tr) {
                throw CountedError.createWithId(310);
            }
        } else if (name.equalsIgnoreCase("babyzombie")) {
            try {
                return EntityTypeEnum.ZOMBIE.getEntityType();
            } catch (Throwable tr) {
                throw CountedError.createWithId(320);
            }
        } else if (name.equalsIgnoreCase("babypigman")) {
            try {
                return EntityTypeEnum.PIG_ZOMBIE.getEntityType();
            } catch (Throwable tr) {
                throw CountedError.createWithId(330);
            }
        } else if (name.equalsIgnoreCase("babyvillager")) {
            try {
                return EntityTypeEnum.VILLAGER.getEntityType();
            } catch (Throwable tr) {
                throw CountedError.createWithId(340);
            }
        } else if (name.equalsIgnoreCase("slime")) {
            try {
                return EntityTypeEnum.SLIME.getEntityType();
            } catch (Throwable tr) {
                throw CountedError.createWithId(350);
            }
        } else if (name.equalsIgnoreCase("lavaslime")) {
            try {
                return EntityTypeEnum.MAGMA_CUBE.getEntityType();
            } catch (Throwable tr) {
                throw CountedError.createWithId(360);
            }
        } else {
            try {
                // Any Throwable is caught, so fromName returning null ends here as the 370 error
                // through the NullPointerException it causes.
                return EntityTypeEnum.fromName(name).getEntityType();
            } catch (Throwable tr) {
                throw CountedError.createWithId(370);
            }
        }
    }
}
