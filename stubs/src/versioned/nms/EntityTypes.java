// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

import java.util.HashMap;
import java.util.Map;

/**
 * The names and ids entities are saved under. c: name to class, d: class to name, e: id to class,
 * f: class to id, g: name to id.
 */
public class EntityTypes {
	private static Map<String, Class> c = new HashMap<String, Class>();
	private static Map<Class, String> d = new HashMap<Class, String>();
	private static Map<Integer, Class> e = new HashMap<Integer, Class>();
	private static Map<Class, Integer> f = new HashMap<Class, Integer>();
	private static Map<String, Integer> g = new HashMap<String, Integer>();

	private static void a(Class clazz, String name, int id) {
		c.put(name, clazz);
		d.put(clazz, name);
		e.put(id, clazz);
		f.put(clazz, id);
		g.put(name, id);
	}

	// The name an entity is saved under; null for a class the server doesn't know.
	public static String b(Entity entity) {
		return d.get(entity.getClass());
	}

	public static int a(Entity entity) {
		Integer id = f.get(entity.getClass());
		return id == null ? 0 : id;
	}

	public static Entity createEntityByName(String name, World world) {
		try {
			Class clazz = c.get(name);
			return clazz == null ? null : (Entity) clazz.getConstructor(World.class).newInstance(world);
		} catch (ReflectiveOperationException ex) {
			return null;
		}
	}

	// The vanilla name of the nearest registered class, for the Bukkit type of an entity.
	public static String getTypeName(Class clazz) {
		for (Class k = clazz; k != null; k = k.getSuperclass()) {
			if (d.containsKey(k)) {
				return d.get(k);
			}
		}
		return null;
	}

	static {
		// Only these types are registered, unlike the server, which also has the ender dragon,
		// wither, minecarts and boats; those give null or 0 here.
		a(EntityItem.class, "Item", 1);
		a(EntityExperienceOrb.class, "XPOrb", 2);
		a(EntityCreeper.class, "Creeper", 50);
		a(EntitySkeleton.class, "Skeleton", 51);
		a(EntitySpider.class, "Spider", 52);
		a(EntityGiantZombie.class, "Giant", 53);
		a(EntityZombie.class, "Zombie", 54);
		a(EntitySlime.class, "Slime", 55);
		a(EntityGhast.class, "Ghast", 56);
		a(EntityPigZombie.class, "PigZombie", 57);
		a(EntityEnderman.class, "Enderman", 58);
		a(EntityCaveSpider.class, "CaveSpider", 59);
		a(EntitySilverfish.class, "Silverfish", 60);
		a(EntityBlaze.class, "Blaze", 61);
		a(EntityMagmaCube.class, "LavaSlime", 62);
		a(EntityBat.class, "Bat", 65);
		a(EntityWitch.class, "Witch", 66);
		a(EntityPig.class, "Pig", 90);
		a(EntitySheep.class, "Sheep", 91);
		a(EntityCow.class, "Cow", 92);
		a(EntityChicken.class, "Chicken", 93);
		a(EntitySquid.class, "Squid", 94);
		a(EntityWolf.class, "Wolf", 95);
		a(EntityMushroomCow.class, "MushroomCow", 96);
		a(EntityOcelot.class, "Ozelot", 98);
		a(EntityIronGolem.class, "VillagerGolem", 99);
		a(EntityHorse.class, "EntityHorse", 100);
		a(EntityVillager.class, "Villager", 120);
	}
}
