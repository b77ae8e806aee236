// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntityZombie extends EntityInsentient {
	public EntityZombie(World world) {
		super(world);
	}
	private boolean baby;

	public void setBaby(boolean baby) {
		this.baby = baby;
	}

	public boolean isBaby() {
		return baby;
	}
}
