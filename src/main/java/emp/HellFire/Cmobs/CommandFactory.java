package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandCmob;

public class CommandFactory {
	/**
	 * The command must be declared in plugin.yml, or getCommand returns null.
	 */
	public static void registerCommands(CustomMobs plugin) {
		// A missing declaration ends in a NullPointerException here while the plugin enables.
		plugin.getCommand("cmob").setExecutor(new CommandCmob());
	}
}
