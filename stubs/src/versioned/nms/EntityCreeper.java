// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntityCreeper extends EntityInsentient {
	public EntityCreeper(World world) {
		super(world);
	}
}
