// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a loaded plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    File getDataFolder();
    Server getServer();
    boolean isEnabled();
    void onEnable();
    void onDisable();
    Logger getLogger();
    PluginDescriptionFile getDescription();
}
