// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

import org.bukkit.Material;

public class EntityInsentient extends EntityLiving {
	public float[] dropChances = new float[] { 0.085F, 0.085F, 0.085F, 0.085F, 0.085F };

	public EntityInsentient(World world) {
		super(world);
	}

	// The vanilla rule the stand-in keeps: solid ground below, room to stand.
	public boolean canSpawn() {
		int x = (int) Math.floor(locX), y = (int) Math.floor(locY), z = (int) Math.floor(locZ);
		return world.getType(x, y - 1, z) != Material.AIR && world.getType(x, y, z) == Material.AIR;
	}
}
