// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntityAgeable extends EntityInsentient {
	private int age;

	public EntityAgeable(World world) {
		super(world);
	}

	public EntityAgeable createChild(EntityAgeable other) {
		try {
			return getClass().getConstructor(World.class).newInstance(world);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setAge(int age) {
		this.age = age;
	}
}
