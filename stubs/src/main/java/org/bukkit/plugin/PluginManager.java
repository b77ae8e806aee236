// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): loads plugins and dispatches events.
package org.bukkit.plugin;

import java.io.File;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
    void callEvent(Event event);
    void enablePlugin(Plugin plugin);
    void disablePlugin(Plugin plugin);
    Plugin getPlugin(String name);
    Plugin[] getPlugins();
    Plugin[] loadPlugins(File directory);
}
