package emp.HellFire.Cmobs;

import org.bukkit.event.Listener;

// Registered in onEnable, but has no handlers yet.
public class ToolListener implements Listener {
}
