// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a player breaks a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit, whose BlockBreakEvent extends BlockExpEvent, this stub carries no
 * experience-to-drop value.
 */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private boolean cancelled;

    public BlockBreakEvent(Block block, Player player) { super(block); this.player = player; }

    public Player getPlayer() { return player; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
