// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

public class CraftConsoleCommandSender implements ConsoleCommandSender {
	public void sendMessage(String message) {
		// Strips colour codes, which CraftBukkit's console renders instead.
		System.out.println(ChatColor.stripColor(message));
	}

	public String getName() {
		return "CONSOLE";
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	public boolean isOp() {
		return true;
	}

	public void setOp(boolean op) {
		throw new UnsupportedOperationException("The console is always op");
	}
}
