// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CraftItemStack {
	public static net.minecraft.server.@V@.ItemStack asNMSCopy(ItemStack item) {
		return item == null ? null : new net.minecraft.server.@V@.ItemStack(item.getType().getId(), item.getAmount(), item.getDurability());
	}

	/**
	 * Null gives null here; CraftBukkit returns an air stack.
	 */
	public static ItemStack asBukkitCopy(net.minecraft.server.@V@.ItemStack item) {
		return item == null ? null : new ItemStack(Material.getMaterial(item.id), item.count, (short) item.damage);
	}
}
