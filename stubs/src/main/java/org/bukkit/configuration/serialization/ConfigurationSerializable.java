// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): objects that can be written to a configuration as a map (read back by a static deserialize(Map)).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
