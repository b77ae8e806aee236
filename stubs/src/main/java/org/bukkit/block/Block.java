// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a block in a world (implemented by CraftBlock).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    void setType(Material type);
    Location getLocation();
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Biome getBiome();
}
