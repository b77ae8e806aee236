// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): an event about a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {
    protected Block block;

    public BlockEvent(Block theBlock) { block = theBlock; }

    public final Block getBlock() { return block; }
}
