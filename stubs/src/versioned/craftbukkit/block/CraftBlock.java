// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@.block;

import net.minecraft.server.@V@.BiomeBase;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.@V@.CraftWorld;

public class CraftBlock implements Block {
	private final CraftWorld world;
	private final int x, y, z;

	/**
	 * Takes the world directly, where CraftBukkit's constructor takes the CraftChunk that holds
	 * the block.
	 */
	public CraftBlock(CraftWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static BiomeBase biomeToBiomeBase(Biome biome) {
		return biome == null ? null : BiomeBase.getBiome(biome.ordinal());
	}

	public Material getType() {
		return world.getHandle().getType(x, y, z);
	}

	public void setType(Material type) {
		world.getHandle().setType(x, y, z, type);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Biome getBiome() {
		return world.getBiome(x, z);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CraftBlock)) {
			return false;
		}
		CraftBlock other = (CraftBlock) o;
		return world == other.world && x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() {
		return ((world.getName().hashCode() * 31 + x) * 31 + y) * 31 + z;
	}

	@Override
	public String toString() {
		return "CraftBlock{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}";
	}
}
