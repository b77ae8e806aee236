// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

import java.util.ArrayList;
import java.util.List;

/**
 * Biomes by their 1.7 id (the order of org.bukkit.block.Biome) with the vanilla spawn lists:
 * as monsters, at animals, au water, av ambient. Each biome is an instance of a direct subclass.
 */
public class BiomeBase {
	private static final BiomeBase[] biomes = new BiomeBase[256];
	public final int id;
	public final String name;
	protected List as = new ArrayList();
	protected List at = new ArrayList();
	protected List au = new ArrayList();
	protected List av = new ArrayList();

	protected BiomeBase(int id, String name) {
		this.id = id;
		this.name = name;
		biomes[id] = this;
		at.add(new BiomeMeta(EntitySheep.class, 12, 4, 4));
		at.add(new BiomeMeta(EntityPig.class, 10, 4, 4));
		at.add(new BiomeMeta(EntityChicken.class, 10, 4, 4));
		at.add(new BiomeMeta(EntityCow.class, 8, 4, 4));
		as.add(new BiomeMeta(EntitySpider.class, 100, 4, 4));
		as.add(new BiomeMeta(EntityZombie.class, 100, 4, 4));
		as.add(new BiomeMeta(EntitySkeleton.class, 100, 4, 4));
		as.add(new BiomeMeta(EntityCreeper.class, 100, 4, 4));
		as.add(new BiomeMeta(EntitySlime.class, 100, 4, 4));
		as.add(new BiomeMeta(EntityEnderman.class, 10, 1, 4));
		as.add(new BiomeMeta(EntityWitch.class, 5, 1, 1));
		au.add(new BiomeMeta(EntitySquid.class, 10, 4, 4));
		av.add(new BiomeMeta(EntityBat.class, 10, 8, 8));
		if (name.endsWith("OCEAN") || name.endsWith("RIVER") || name.endsWith("BEACH") || name.startsWith("DESERT") || name.startsWith("MESA")) {
			at.clear();
		} else if (name.equals("PLAINS")) {
			at.add(new BiomeMeta(EntityHorse.class, 5, 2, 6));
		} else if (name.startsWith("SAVANNA")) {
			at.add(new BiomeMeta(EntityHorse.class, 1, 2, 6));
		} else if (name.startsWith("FOREST")) {
			at.add(new BiomeMeta(EntityWolf.class, 5, 4, 4));
		} else if (name.contains("TAIGA")) {
			at.add(new BiomeMeta(EntityWolf.class, 8, 4, 4));
		} else if (name.startsWith("JUNGLE")) {
			as.add(new BiomeMeta(EntityOcelot.class, 2, 1, 1));
			at.add(new BiomeMeta(EntityChicken.class, 10, 4, 4));
		} else if (name.startsWith("MUSHROOM")) {
			as.clear();
			at.clear();
			au.clear();
			at.add(new BiomeMeta(EntityMushroomCow.class, 8, 4, 8));
		} else if (name.equals("HELL")) {
			as.clear();
			at.clear();
			au.clear();
			av.clear();
			as.add(new BiomeMeta(EntityGhast.class, 50, 4, 4));
			as.add(new BiomeMeta(EntityPigZombie.class, 100, 4, 4));
			as.add(new BiomeMeta(EntityMagmaCube.class, 1, 4, 4));
		} else if (name.equals("SKY")) {
			as.clear();
			at.clear();
			au.clear();
			av.clear();
			as.add(new BiomeMeta(EntityEnderman.class, 10, 4, 4));
		}
	}

	public static BiomeBase[] getBiomes() {
		return biomes;
	}

	public static BiomeBase getBiome(int id) {
		return biomes[id];
	}

	// Monsters and animals, the lists the natural spawn cycle draws from.
	public List getMobs(boolean monsters) {
		// Takes a flag and reaches only the monster and animal lists, where the server's getMobs
		// takes a creature type and also serves the water and ambient lists.
		return monsters ? as : at;
	}

	static {
		// Each biome is registered under its Bukkit ordinal, which differs from the server's biome
		// ids, where ocean is 0.
		for (org.bukkit.block.Biome biome : org.bukkit.block.Biome.values()) {
			new BiomeBase(biome.ordinal(), biome.name()) {
			};
		}
	}
}
