// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): base class of plugins written in Java.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private volatile boolean enabled;

    public JavaPlugin() {}

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = loader;
        final String prefix = "[" + description.getName() + "] ";
        logger = new Logger(description.getName(), null) {}; // not registered globally
        logger.setFilter(new Filter() {
            public boolean isLoggable(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                return true;
            }
        });
        logger.setParent(server != null && server.getLogger() != null ? server.getLogger() : Logger.getLogger(""));
    }

    public File getDataFolder() { return dataFolder; }
    public Server getServer() { return server; }
    public String getName() { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
    public boolean isEnabled() { return enabled; }
    /**
     * A plain public setter here; in Bukkit setEnabled is protected and itself calls onEnable or
     * onDisable when the state changes.
     */
    public final void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Logger getLogger() { return logger; }
    protected final ClassLoader getClassLoader() { return classLoader; }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public void onEnable() {}
    public void onDisable() {}

    @Override
    public String toString() { return description.getName() + " v" + description.getVersion(); }
}
