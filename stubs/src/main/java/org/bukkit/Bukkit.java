// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): static access to the running server.
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static void setServer(Server s) {
        if (server != null) throw new UnsupportedOperationException("Cannot redefine singleton Server");
        server = s;
    }

    public static Server getServer() { return server; }
    public static Logger getLogger() { return server.getLogger(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static boolean getOnlineMode() { return server.getOnlineMode(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
}
