// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntityPig extends EntityAgeable {
	public EntityPig(World world) {
		super(world);
	}
}
