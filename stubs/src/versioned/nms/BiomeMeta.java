// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class BiomeMeta extends WeightedRandomChoice {
	public Class b;
	public int c;
	public int d;

	public BiomeMeta(Class entityClass, int weight, int min, int max) {
		super(weight);
		this.b = entityClass;
		this.c = min;
		this.d = max;
	}

	@Override
	public String toString() {
		return b.getSimpleName() + "*(" + a + ":" + c + "-" + d + ")";
	}
}
