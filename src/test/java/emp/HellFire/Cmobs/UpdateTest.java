/*
 * Starts a small HTTP server on a free loopback port that serves a feed listing versions 2.7 and
 * 2.6, and points custommobs.updateFeed at it before the plugin starts, since TestServer only sets
 * its own default when the property is absent. It then checks the console line, what an op and a
 * non-op are told on joining, and the version Update reports for the served feed and for a missing
 * one.
 */
package emp.HellFire.Cmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The update check against a feed served on the loopback address, and what joining admins are told.
 */
class UpdateTest {

	@Test
	void newerVersionOnTheFeedIsToldToOps() throws Exception {
		// Port 0 lets the system choose a free port, which the address line reads back from
		// feed.getAddress().
		HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/files.rss", exchange -> {
			byte[] body = ("<?xml version=\"1.0\"?><rss><channel><title>Files</title><item><title>CustomMobs v2.7</title></item>"
					+ "<item><title>CustomMobs v2.6</title></item></channel></rss>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		feed.start();
		String address = "http://127.0.0.1:" + feed.getAddress().getPort();
		System.setProperty("custommobs.updateFeed", address + "/files.rss");
		TestServer server = TestServer.start();
		// The extra ticks and waitFor's polling leave time for the update check, which runs
		// asynchronously.
		server.ticks(20);
		assertTrue(server.waitFor("[CustomMobs] Latest Version on bukkit.org: 2.7"));
		server.run("op Alex");
		assertTrue(server.run("join Alex").contains("[to Alex] [CustomMobs] Newer version of CustomMobs is avaiable (Version 2.7)!"));
		// Bea is never made op, so no message addressed to her may appear.
		assertFalse(server.run("join Bea").contains("[to Bea]"));
		assertEquals(2.7, new Update().getVersion());
		// An unreadable feed claims neither a newer nor an older version.
		System.setProperty("custommobs.updateFeed", address + "/missing.rss");
		assertEquals(2.5, new Update().getVersion());
		feed.stop(0);
	}
}
