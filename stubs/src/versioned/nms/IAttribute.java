// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class IAttribute {
	public final String name;
	public final double defaultValue;

	public IAttribute(String name, double defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}
}
