/*
 * Launches a separate server process for each NMS build with the compiled plugin packed as a jar
 * in its plugins folder, feeds console commands through standard input, and checks the captured
 * output and written files. run copies the test classpath without target/classes, so plugin
 * classes load only from the jar, then waits for exit status 0. One test checks enable, a command
 * and disable on every build; the other checks that a spawn cycle finishes when the only candidate
 * has weight 0.
 */
package emp.HellFire.Cmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;

/**
 * CustomMobs.jar in plugins/ of the stand-in server program, on each NMS build.
 */
class StartTest {

	/**
	 * Build names passed as --nms; main code has an NMSBiomeConnection package for each of the
	 * four.
	 */
	static final String[] VERSIONS = { "v1_7_R1", "v1_7_R2", "v1_7_R3", "v1_7_R4" };

	@Test
	void enablesOnEachBuildAndStopsCleanly() throws Exception {
		for (String version : VERSIONS) {
			File folder = Files.createTempDirectory("cmobs-" + version).toFile();
			// Each build gets a fresh folder; the script waits, runs /cmob without arguments, then
			// stops.
			String out = run(version, folder, "wait 1\ncmob\nstop\n");
			assertTrue(out.contains("[CustomMobs] CustomMobs is compatible with running Minecraft Version!"), out);
			assertTrue(out.contains("[CustomMobs] enabled!"), out);
			assertTrue(out.contains("[CustomMobs] Not enough Arguments"), out);
			assertTrue(out.contains("[CustomMobs] disabled!"), out);
			// Enabling writes config.yml, spawnSettings.dat and the Mobs folder into the plugin's
			// data folder.
			assertTrue(new File(folder, "plugins/CustomMobs/config.yml").isFile());
			assertTrue(new File(folder, "plugins/CustomMobs/spawnSettings.dat").isFile());
			assertTrue(new File(folder, "plugins/CustomMobs/Mobs").isDirectory());
		}
	}

	@Test
	void naturalSpawnsGoOnOnEachBuildWhenNoCustomMobIsPicked() throws Exception {
		for (String version : VERSIONS) {
			File folder = Files.createTempDirectory("cmobs-" + version).toFile();
			File data = new File(folder, "plugins/CustomMobs");
			new File(data, "Mobs").mkdirs();
			// Dud, of weight 0, is the only candidate for every zombie, so none is picked.
			Files.write(new File(data, "config.yml").toPath(), "Frequency: 100\n".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(data, "Mobs/Dud.yml").toPath(), "type: zombie\n".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(data, "spawnSettings.dat").toPath(),
					"SavList: [Dud]\nSavMobs:\n  Dud:\n    spawnrate: 0\n".getBytes(StandardCharsets.UTF_8));
			String out = run(version, folder, "wait 1.5\nspawncycle 200 world\nstop\n");
			// The cycle's completion message shows the cycle finished even though no mob was
			// picked.
			assertTrue(out.contains("[Server] Natural spawn cycle"), out);
		}
	}

	// The server program on the build, with CustomMobs.jar from target/classes in plugins/; its output.
	private static String run(String version, File folder, String console) throws Exception {
		File classes = new File("target/classes").getAbsoluteFile();
		List<String> classpath = new ArrayList<>();
		// Leaves out target/classes so the plugin's classes come only from the jar in plugins.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!new File(entry).getAbsoluteFile().equals(classes)) {
				classpath.add(entry);
			}
		}
		new File(folder, "plugins").mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, "plugins/CustomMobs.jar")))) {
			// Only regular files become entries, named relative to target/classes with forward
			// slashes as zip entry names require.
			for (Path path : (Iterable<Path>) Files.walk(classes.toPath())::iterator) {
				if (Files.isRegularFile(path)) {
					jar.putNextEntry(new ZipEntry(classes.toPath().relativize(path).toString().replace(File.separatorChar, '/')));
					Files.copy(path, jar);
				}
			}
		}
		// Runs org.bukkit.craftbukkit.Main from the test classpath with the build as --nms; a
		// system property sets the update feed, and stderr is merged into stdout.
		Process server = new ProcessBuilder("java", "-Dcustommobs.updateFeed=http://127.0.0.1:9/files.rss", "-cp",
				String.join(File.pathSeparator, classpath), "org.bukkit.craftbukkit.Main", "--nms", version)
				.directory(folder).redirectErrorStream(true).start();
		// Closing stdin after the script marks the end of console input.
		try (OutputStream in = server.getOutputStream()) {
			in.write(console.getBytes(StandardCharsets.UTF_8));
		}
		// Reads until end of stream before waitFor, so a full output pipe can't hold the process
		// up.
		String out = new String(readAll(server), StandardCharsets.UTF_8);
		assertEquals(0, server.waitFor(), out);
		return out;
	}

	private static byte[] readAll(Process process) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at end of stream; the loop also stops on 0, which a blocking read into a
		// non-empty buffer doesn't return.
		for (int n; (n = process.getInputStream().read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
