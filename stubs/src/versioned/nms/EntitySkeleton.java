// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntitySkeleton extends EntityInsentient {
	public EntitySkeleton(World world) {
		super(world);
	}
	private int skeletonType;

	// 1 is the wither skeleton.
	public void setSkeletonType(int type) {
		this.skeletonType = type;
	}

	public int getSkeletonType() {
		return skeletonType;
	}
}
