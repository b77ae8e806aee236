// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntitySlime extends EntityInsentient {
	public EntitySlime(World world) {
		super(world);
	}
	private int size = 1;

	public void setSize(int size) {
		this.size = size;
		getAttributeInstance(GenericAttributes.@MAXHEALTH@).setValue(size * size);
		setHealth(size * size);
	}

	public int getSize() {
		return size;
	}
}
