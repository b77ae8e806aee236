// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class ItemStack {
	public final int id;
	public int count;
	public final int damage;

	public ItemStack(int id, int count, int damage) {
		this.id = id;
		this.count = count;
		this.damage = damage;
	}
}
