// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): per-event-class handler list object (dispatch is done by SimplePluginManager; this keeps the Bukkit event pattern compiling).
package org.bukkit.event;

public class HandlerList {
    public HandlerList() {}
}
