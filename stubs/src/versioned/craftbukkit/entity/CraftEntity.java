// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.@V@.Entity;
import net.minecraft.server.@V@.EntityExperienceOrb;
import net.minecraft.server.@V@.EntityHuman;
import net.minecraft.server.@V@.EntityItem;
import net.minecraft.server.@V@.EntityLiving;
import net.minecraft.server.@V@.EntityTypes;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataStore;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class CraftEntity implements org.bukkit.entity.Entity {
	protected final Entity entity;
	/**
	 * A fresh random UUID per wrapper, where CraftBukkit returns the UUID kept by the server
	 * entity.
	 */
	private final UUID uuid = UUID.randomUUID();
	private final MetadataStore metadata = new MetadataStore();

	protected CraftEntity(Entity entity) {
		this.entity = entity;
	}

	/**
	 * CraftBukkit's getEntity also takes the server, covers many more types and throws for an
	 * unknown entity; here anything else gets a plain CraftEntity.
	 */
	public static CraftEntity getEntity(Entity entity) {
		if (entity instanceof EntityHuman) {
			return new CraftPlayer((EntityHuman) entity);
		}
		if (entity instanceof EntityLiving) {
			return new CraftLivingEntity((EntityLiving) entity);
		}
		if (entity instanceof EntityExperienceOrb) {
			return new CraftExperienceOrb((EntityExperienceOrb) entity);
		}
		if (entity instanceof EntityItem) {
			return new CraftItem((EntityItem) entity);
		}
		return new CraftEntity(entity);
	}

	public Entity getHandle() {
		return entity;
	}

	public Location getLocation() {
		return new Location(getWorld(), entity.locX, entity.locY, entity.locZ, entity.yaw, entity.pitch);
	}

	public World getWorld() {
		return entity.world.getWorld();
	}

	public EntityType getType() {
		EntityType type = EntityType.fromName(EntityTypes.getTypeName(entity.getClass()));
		return type == null ? EntityType.UNKNOWN : type;
	}

	public void remove() {
		entity.die();
	}

	public boolean isDead() {
		return entity.dead;
	}

	public int getEntityId() {
		return entity.id;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public void setMetadata(String key, MetadataValue value) {
		metadata.setMetadata(key, value);
	}

	public List<MetadataValue> getMetadata(String key) {
		return metadata.getMetadata(key);
	}

	public boolean hasMetadata(String key) {
		return metadata.hasMetadata(key);
	}

	public void removeMetadata(String key, Plugin plugin) {
		metadata.removeMetadata(key, plugin);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + entity.getClass().getSimpleName() + " #" + entity.id + "}";
	}
}
