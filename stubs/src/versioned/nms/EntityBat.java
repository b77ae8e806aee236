// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntityBat extends EntityInsentient {
	public EntityBat(World world) {
		super(world);
	}
}
