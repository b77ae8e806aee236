// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class WorldData {
	private final String name;

	public WorldData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
