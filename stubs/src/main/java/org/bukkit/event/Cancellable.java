// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): an event that can be cancelled.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
