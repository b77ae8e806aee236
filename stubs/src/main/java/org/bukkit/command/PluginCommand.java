// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a command declared in a plugin's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) { super(name); this.owner = owner; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public Plugin getPlugin() { return owner; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit defaults the executor to the owning plugin; this stub replies and returns false
        // instead.
        if (executor == null) {
            sender.sendMessage("Unknown command. No executor registered for /" + label + " in " + owner.getName());
            return false;
        }
        return executor.onCommand(sender, this, label, args);
    }
}
