// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class AttributeInstance {
	private double value;

	public AttributeInstance(IAttribute attribute) {
		this.value = attribute.defaultValue;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
