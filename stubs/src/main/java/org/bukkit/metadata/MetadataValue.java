// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a metadata value owned by a plugin.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    String asString();
    int asInt();
    Plugin getOwningPlugin();
}
