package emp.HellFire.Cmobs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.craftbukkit.HostServer;
import org.bukkit.craftbukkit.Main;

/**
 * CustomMobs from target/classes in the CraftBukkit 1.7 stand-in (v1_7_R4), in a new server folder.
 * The stand-in allows one server per JVM, and surefire gives each test class a JVM of its own.
 */
class TestServer {
	final File folder;
	final File data;
	final HostServer host;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * @param files
	 *            pairs of a path in plugins/CustomMobs and its content, written before the start
	 */
	TestServer(String... files) throws Exception {
		folder = Files.createTempDirectory("cmobs").toFile();
		data = new File(folder, "plugins/CustomMobs");
		// Paths and contents alternate; an odd count fails on the last path with
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < files.length; i += 2) {
			write(files[i], files[i + 1]);
		}
		// The update check stays on this machine.
		if (System.getProperty("custommobs.updateFeed") == null) {
			// This runs only when the property is unset, so a feed chosen before the start, as
			// UpdateTest does, is kept.
			System.setProperty("custommobs.updateFeed", "http://127.0.0.1:9/files.rss");
		}
		final PrintStream console = System.out;
		// Every byte still reaches the console and is also kept for run, waitFor and output. This
		// is set before the server is created so its start-up lines are caught.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				synchronized (out) {
					out.write(b);
				}
			}
		}, true));
		host = Main.create(folder, "v1_7_R4");
		host.loadPlugin(new File("target/classes"));
		host.enablePlugins();
	}

	// Started: the mob files are read after 5 ticks and the config after 12.
	static TestServer start(String... files) throws Exception {
		TestServer server = new TestServer(files);
		server.ticks(13);
		return server;
	}

	void write(String path, String content) throws IOException {
		File f = new File(data, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(data, path).toPath()), StandardCharsets.UTF_8);
	}

	// Ticks with a short pause, so the plugin's asynchronous tasks get to run as well.
	void ticks(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			host.tick();
			Thread.sleep(2);
		}
	}

	// What the console line printed.
	String run(String line) {
		int from;
		synchronized (out) {
			// Bytes printed before the command are skipped, while output from other threads in the
			// meantime is included.
			from = out.size();
		}
		host.runCommand(line);
		synchronized (out) {
			byte[] all = out.toByteArray();
			return new String(all, from, all.length - from, StandardCharsets.UTF_8);
		}
	}

	// Whether the console shows the text within five seconds, for the asynchronous tasks.
	boolean waitFor(String text) throws InterruptedException {
		// 100 pauses of 50 ms make the five seconds.
		for (int i = 0; i < 100 && !output().contains(text); i++) {
			Thread.sleep(50);
		}
		return output().contains(text);
	}

	String output() {
		synchronized (out) {
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
