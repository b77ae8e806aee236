// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): handles a command.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
