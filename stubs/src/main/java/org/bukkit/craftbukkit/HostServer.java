// Stand-in for the CraftBukkit 1.7 server: what the server program (and a test) drives.
package org.bukkit.craftbukkit;

import java.io.File;

import org.bukkit.plugin.Plugin;

public interface HostServer {
	// Every plugins/*.jar of the server folder.
	void loadPlugins();

	// One plugin from a jar or a folder of classes holding plugin.yml.
	Plugin loadPlugin(File source);

	void enablePlugins();

	// One server tick: the scheduler, then the worlds drop their dead entities.
	void tick();

	// A console line: a host command, or a server or plugin command run by the console.
	void runCommand(String line);

	// Disables the plugins and stops the scheduler.
	void shutdown();
}
