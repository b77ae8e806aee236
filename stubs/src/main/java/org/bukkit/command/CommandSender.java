// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): anything that can send commands and receive messages.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String name);
    boolean isOp();
    void setOp(boolean value);
}
