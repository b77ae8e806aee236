// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): base class of all events.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }

    public abstract HandlerList getHandlers();
}
