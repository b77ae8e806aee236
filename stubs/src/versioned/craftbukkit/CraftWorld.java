// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.@V@.Entity;
import net.minecraft.server.@V@.EntityExperienceOrb;
import net.minecraft.server.@V@.EntityItem;
import net.minecraft.server.@V@.EntityTypes;
import net.minecraft.server.@V@.EntityHuman;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.@V@.block.CraftBlock;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
	private final net.minecraft.server.@V@.World world;

	public CraftWorld(net.minecraft.server.@V@.World world) {
		this.world = world;
	}

	public net.minecraft.server.@V@.World getHandle() {
		return world;
	}

	public String getName() {
		return world.worldData.getName();
	}

	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	public Block getBlockAt(int x, int y, int z) {
		return new CraftBlock(this, x, y, z);
	}

	public List<org.bukkit.entity.Entity> getEntities() {
		List<org.bukkit.entity.Entity> list = new ArrayList<org.bukkit.entity.Entity>();
		for (Entity entity : world.entityList) {
			list.add(entity.getBukkitEntity());
		}
		for (EntityHuman player : world.players) {
			list.add(player.getBukkitEntity());
		}
		return list;
	}

	public List<LivingEntity> getLivingEntities() {
		List<LivingEntity> list = new ArrayList<LivingEntity>();
		for (org.bukkit.entity.Entity entity : getEntities()) {
			if (entity instanceof LivingEntity) {
				list.add((LivingEntity) entity);
			}
		}
		return list;
	}

	public List<Player> getPlayers() {
		List<Player> list = new ArrayList<Player>();
		for (EntityHuman player : world.players) {
			list.add((Player) player.getBukkitEntity());
		}
		return list;
	}

	public org.bukkit.entity.Entity spawnEntity(Location location, EntityType type) {
		Entity entity;
		if (type == EntityType.EXPERIENCE_ORB) {
			entity = new EntityExperienceOrb(world);
		} else {
			entity = EntityTypes.createEntityByName(type.getName(), world);
			if (entity == null) {
				throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
			}
		}
		entity.setPositionRotation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
		world.addEntity(entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
		return entity.getBukkitEntity();
	}

	/**
	 * Places the item exactly at the location; CraftBukkit adds a small random offset.
	 */
	public Item dropItemNaturally(Location location, ItemStack item) {
		EntityItem entity = new EntityItem(world, item);
		entity.setPositionRotation(location.getX(), location.getY(), location.getZ(), 0, 0);
		world.addEntity(entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
		return (Item) entity.getBukkitEntity();
	}

	// Particles go to the players' clients, which the stand-in has none of.
	public void playEffect(Location location, Effect effect, int data) {
	}

	/**
	 * One biome per world: the coordinates are ignored here, where CraftBukkit reads the biome of
	 * the x, z column.
	 */
	public Biome getBiome(int x, int z) {
		return Biome.values()[world.biome.id];
	}

	/**
	 * Changes the biome of the whole world, not just the column at x, z as CraftBukkit does.
	 */
	public void setBiome(int x, int z, Biome biome) {
		world.biome = CraftBlock.biomeToBiomeBase(biome);
	}

	@Override
	public String toString() {
		return "CraftWorld{name=" + getName() + "}";
	}
}
