// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntityHuman extends EntityLiving {
	public final String name;

	public EntityHuman(World world, String name) {
		super(world);
		this.name = name;
	}
}
