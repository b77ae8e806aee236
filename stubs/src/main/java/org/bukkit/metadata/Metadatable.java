// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): objects carrying plugin metadata.
package org.bukkit.metadata;

import java.util.List;
import org.bukkit.plugin.Plugin;

public interface Metadatable {
    void setMetadata(String key, MetadataValue value);
    List<MetadataValue> getMetadata(String key);
    boolean hasMetadata(String key);
    void removeMetadata(String key, Plugin owningPlugin);
}
