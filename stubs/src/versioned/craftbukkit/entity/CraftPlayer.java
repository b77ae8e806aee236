// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.@V@.EntityHuman;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class CraftPlayer extends CraftLivingEntity implements Player {
	private boolean op;
	// What the player was sent, for the host to show.
	public final List<String> received = new ArrayList<String>();

	protected CraftPlayer(EntityHuman entity) {
		super(entity);
	}

	@Override
	public EntityType getType() {
		return EntityType.PLAYER;
	}

	public String getName() {
		return ((EntityHuman) entity).name;
	}

	public void sendMessage(String message) {
		received.add(message);
		System.out.println("[to " + getName() + "] " + ChatColor.stripColor(message));
	}

	// Without a permissions plugin every permission is granted to ops only.
	public boolean hasPermission(String permission) {
		return op;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}
}
