// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): the server console as a command sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
