/*
 * A Bukkit event that carries the killed mob's session, its name and the killing player. Its
 * HandlerList is static and shared by all instances, which is what getHandlerList exposes to
 * Bukkit. Since it isn't cancellable, listeners can only read these values.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.apihandle.SessionCmob;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a player killed a CustomMob, before its drops, exp and command are handed out.
 */
public class CustomMobDeathEvent extends Event {
	private static final HandlerList handlers = new HandlerList();

	private final SessionCmob died;
	private final String mobName;
	private final Player killer;

	public CustomMobDeathEvent(SessionCmob died, String mobName, Player killer) {
		this.died = died;
		this.mobName = mobName;
		this.killer = killer;
	}

	public SessionCmob getCustomMob() {
		return died;
	}

	public String getMobName() {
		return mobName;
	}

	public Player getKiller() {
		return killer;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
