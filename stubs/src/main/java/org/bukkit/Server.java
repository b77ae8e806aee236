// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): the server interface (implemented by CraftServer).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Logger getLogger();
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    boolean getOnlineMode();
    World getWorld(String name);
    List<World> getWorlds();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    ConsoleCommandSender getConsoleSender();
    PluginCommand getPluginCommand(String name);
    Player getPlayer(String name);
    Collection<? extends Player> getOnlinePlayers();
}
