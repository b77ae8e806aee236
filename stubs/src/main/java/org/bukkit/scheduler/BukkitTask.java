// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();
    Plugin getOwner();
    boolean isSync();
    void cancel();
}
