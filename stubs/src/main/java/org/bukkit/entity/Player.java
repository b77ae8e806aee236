// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a player.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends LivingEntity, CommandSender {
}
