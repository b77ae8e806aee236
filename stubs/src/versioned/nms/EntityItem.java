// Stand-in for the Minecraft 1.7 server (net.minecraft.server.@V@), expanded per NMS build by stubs/pom.xml.
package net.minecraft.server.@V@;

public class EntityItem extends Entity {
	public org.bukkit.inventory.ItemStack item;

	public EntityItem(World world, org.bukkit.inventory.ItemStack item) {
		super(world);
		this.item = item;
	}
}
