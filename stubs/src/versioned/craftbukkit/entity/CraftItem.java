// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@.entity;

import net.minecraft.server.@V@.EntityItem;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
	protected CraftItem(EntityItem entity) {
		super(entity);
	}

	public ItemStack getItemStack() {
		return ((EntityItem) entity).item;
	}
}
