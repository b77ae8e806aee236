// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): handler priorities, called in declaration order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
