// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntityVillager extends EntityAgeable {
	public EntityVillager(World world) {
		super(world);
	}
	public EntityVillager b(EntityAgeable other) {
		return new EntityVillager(world);
	}
}
