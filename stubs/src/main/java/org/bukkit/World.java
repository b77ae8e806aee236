// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a world (implemented by CraftWorld).
package org.bukkit;

import java.util.List;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Block getBlockAt(Location location);
    Block getBlockAt(int x, int y, int z);
    List<Entity> getEntities();
    List<LivingEntity> getLivingEntities();
    List<Player> getPlayers();
    Entity spawnEntity(Location location, EntityType type);
    Item dropItemNaturally(Location location, ItemStack item);
    void playEffect(Location location, Effect effect, int data);
    Biome getBiome(int x, int z);
    void setBiome(int x, int z, Biome biome);
}
