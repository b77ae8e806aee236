// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.craftbukkit.@V@.CraftWorld;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * A flat world: ground up to GROUND_LEVEL, air above, one biome everywhere.
 */
public class World {
	public static final int GROUND_LEVEL = 63;
	public final WorldData worldData;
	public final List<Entity> entityList = new ArrayList<Entity>();
	public final List<EntityHuman> players = new ArrayList<EntityHuman>();
	private final Map<String, Material> blocks = new HashMap<String, Material>();
	public BiomeBase biome;
	private final CraftWorld world;

	public World(String name, BiomeBase biome) {
		this.worldData = new WorldData(name);
		this.biome = biome;
		this.world = new CraftWorld(this);
	}

	public CraftWorld getWorld() {
		return world;
	}

	public Material getType(int x, int y, int z) {
		Material type = blocks.get(x + ";" + y + ";" + z);
		if (type != null) {
			return type;
		}
		return y > GROUND_LEVEL ? Material.AIR : y == GROUND_LEVEL ? Material.GRASS : y > 0 ? Material.STONE : Material.BEDROCK;
	}

	public void setType(int x, int y, int z, Material type) {
		blocks.put(x + ";" + y + ";" + z, type);
	}

	// A dead entity is not added, as the server drops it on its next tick.
	public boolean addEntity(Entity entity, CreatureSpawnEvent.SpawnReason reason) {
		// The reason argument is ignored and no CreatureSpawnEvent is fired, so a spawn is never
		// cancelled here, unlike CraftBukkit, which fires the event and returns false when a
		// plugin cancels it.
		if (entity.dead) {
			return false;
		}
		entity.world = this;
		entityList.add(entity);
		return true;
	}

	public EntityHuman findNearbyPlayer(double x, double y, double z, double range) {
		EntityHuman nearest = null;
		double best = -1;
		for (EntityHuman player : players) {
			double d = (player.locX - x) * (player.locX - x) + (player.locY - y) * (player.locY - y) + (player.locZ - z) * (player.locZ - z);
			if ((range < 0 || d < range * range) && (best < 0 || d < best)) {
				best = d;
				nearest = player;
			}
		}
		return nearest;
	}

	public void tickEntities() {
		for (int i = entityList.size() - 1; i >= 0; i--) {
			if (entityList.get(i).dead) {
				entityList.remove(i);
			}
		}
	}
}
