// Stand-in for the CraftBukkit 1.7 server program: java -jar craftbukkit-stub.jar [--nms v1_7_R1..v1_7_R4]
// in a server folder loads plugins/*.jar, ticks 20 times a second and reads console lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Main {
	public static void main(String[] args) throws Exception {
		String version = "v1_7_R4";
		// Only --nms is read here and every other argument is ignored, whereas CraftBukkit's
		// launcher parses options such as --port and reports unknown ones.
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("--nms")) {
				version = args[i + 1];
			}
		}
		System.out.println("[Server] Starting the CraftBukkit 1.7 stand-in (" + version + ")");
		HostServer server = create(new File("."), version);
		server.loadPlugins();
		server.enablePlugins();
		System.out.println("[Server] Done! Host commands: join <player> [world x y z], op <player>, as <player> <command>, kill <id> [player], "
				+ "break <player> <world> <x> <y> <z>, spawncycle <n> [world], biome <world> <biome>, list, say <text>, wait <seconds>, stop");
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						// wait holds back the following lines while the server ticks on.
						if (line.startsWith("wait ")) {
							Thread.sleep((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
						} else if (!line.trim().isEmpty()) {
							lines.put(line);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lines.add("stop");
			}
		});
		reader.setDaemon(true);
		reader.start();
		long next = System.currentTimeMillis();
		while (true) {
			String line;
			while ((line = lines.poll()) != null) {
				if (line.trim().equals("stop")) {
					System.out.println("[Server] Stopping the server");
					server.shutdown();
					System.exit(0);
				}
				server.runCommand(line);
			}
			server.tick();
			next += 50;
			Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
		}
	}

	// A server of the given NMS build in the given folder; log records print as [LEVEL] message.
	public static HostServer create(File folder, String version) throws Exception {
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
				System.out.flush();
			}

			public void close() {
			}
		});
		return (HostServer) Class.forName("org.bukkit.craftbukkit." + version + ".CraftServer").getConstructor(File.class).newInstance(folder);
	}
}
