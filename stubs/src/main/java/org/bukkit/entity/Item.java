// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a dropped item entity.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
