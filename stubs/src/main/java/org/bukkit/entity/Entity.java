// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): an entity (implemented by CraftEntity).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable {
    Location getLocation();
    World getWorld();
    EntityType getType();
    void remove();
    boolean isDead();
    int getEntityId();
    UUID getUniqueId();
}
