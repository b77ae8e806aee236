// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a named command.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
