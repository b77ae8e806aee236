// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): marker for classes holding event handlers.
package org.bukkit.event;

public interface Listener {
}
