// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

import org.bukkit.craftbukkit.@V@.entity.CraftEntity;

public class Entity {
	private static int nextId = 1;
	public final int id = nextId++;
	public World world;
	public double locX, locY, locZ;
	public float yaw, pitch;
	public boolean dead;
	public int fireTicks;
	private CraftEntity bukkitEntity;

	public Entity(World world) {
		this.world = world;
	}

	public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
		this.locX = x;
		this.locY = y;
		this.locZ = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public void die() {
		this.dead = true;
	}

	public CraftEntity getBukkitEntity() {
		if (bukkitEntity == null) {
			bukkitEntity = CraftEntity.getEntity(this);
		}
		return bukkitEntity;
	}
}
