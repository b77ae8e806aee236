/*
 * Tests custom spawners created through CustomMobs.data().setupMobSpawner on one shared server:
 * spawning only with a player nearby, keeping the mob limit, breaking permission, and saving and
 * loading the spawner backup. Spawner state lives in three static maps on CustomMobs, namely
 * spawners, mobinspawner and earlyspawn, which the break and backup tests inspect directly.
 */
package emp.HellFire.Cmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Custom spawners: spawning around the block near a player, breaking it, and the backup file.
 */
class SpawnerTest {
	static TestServer server;
	static World world;
	static final List<CustomMobSpawnEvent> events = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		server = TestServer.start("Mobs/Bob.yml", "type: zombie\nlimit: 2\n", "Mobs/Tom.yml", "type: spider\n");
		world = Bukkit.getWorld("world");
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(CustomMobSpawnEvent event) {
				events.add(event);
			}
		}, CustomMobs.getCustomMobs());
	}

	/**
	 * Counts living entities whose CustomMobs-Filename metadata equals the name.
	 */
	static int alive(String mob) {
		int n = 0;
		for (LivingEntity e : world.getLivingEntities()) {
			n += e.hasMetadata("CustomMobs-Filename") && e.getMetadata("CustomMobs-Filename").get(0).asString().equals(mob) ? 1 : 0;
		}
		return n;
	}

	@Test
	void spawnsNearAPlayerOnlyAndKeepsTheLimit() throws Exception {
		// A Bob spawner with value 3 at 5 64 5; Bob's limit is 2, and with no player joined 100
		// ticks must spawn none.
		CustomMobs.data().setupMobSpawner(world.getBlockAt(5, 64, 5), 3, "Bob");
		server.ticks(100);
		assertEquals(0, alive("Bob"));
		// A player one block from the spawner lets it run.
		server.run("join Alex world 6 64 6");
		server.ticks(70);
		assertTrue(alive("Bob") >= 1);
		CustomMobSpawnEvent event = events.get(0);
		assertEquals(CustomMobSpawnEvent.SpawnReason.SPAWNER, event.getSpawnReason());
		assertEquals("Bob", event.getMobName());
		// The spawn carries reason SPAWNER and lands within 8 blocks of the spawner block.
		assertTrue(event.getSpawned().getLocation().distance(world.getBlockAt(5, 64, 5).getLocation()) < 8);
		// Six further checks, 20 ticks apart, never see more than Bob's limit of 2.
		for (int i = 0; i < 6; i++) {
			server.ticks(20);
			assertTrue(alive("Bob") <= 2);
		}
	}

	@Test
	void breakingNeedsPermission() throws Exception {
		Block block = world.getBlockAt(-20, 64, -20);
		CustomMobs.data().setupMobSpawner(block, 5, "Tom");
		server.run("join Bea world -20 64 -18");
		// The joined player is near but not op, so the break is refused and the spawner stays
		// registered.
		assertTrue(server.run("break Bea world -20 64 -20").contains("You cant destroy a CustomSpawner!"));
		assertTrue(CustomMobs.spawners.containsKey(block));
		server.run("op Bea");
		// After op the break succeeds and the block leaves all three maps.
		assertTrue(server.run("break Bea world -20 64 -20").contains("CustomSpawner destroyed!"));
		assertFalse(CustomMobs.spawners.containsKey(block) || CustomMobs.mobinspawner.containsKey(block) || CustomMobs.earlyspawn.containsKey(block));
	}

	@Test
	void backupKeepsSpawnersAcrossARestart() throws Exception {
		Block fixed = world.getBlockAt(40, 64, 40);
		Block random = world.getBlockAt(-40, 64, 40);
		CustomMobs.data().setupMobSpawner(fixed, 7, "Tom");
		// A value of 0 makes the load pick a random timer.
		CustomMobs.data().setupMobSpawner(random, 0, "Tom");
		BackupSaving.save();
		// A new start has none in memory.
		CustomMobs.spawners.clear();
		CustomMobs.mobinspawner.clear();
		CustomMobs.earlyspawn.clear();
		BackupSaving.load();
		// The fixed spawner reloads with 7 in both spawners and earlyspawn; the 0 one gets a timer
		// from 20 to 29 and no earlyspawn entry.
		assertEquals(7, (int) CustomMobs.spawners.get(fixed));
		assertEquals(7, (int) CustomMobs.earlyspawn.get(fixed));
		assertEquals("Tom", CustomMobs.mobinspawner.get(random));
		assertTrue(CustomMobs.spawners.get(random) >= 20 && CustomMobs.spawners.get(random) <= 29);
		assertFalse(CustomMobs.earlyspawn.containsKey(random));
		// delete returns true once, then false for the removed location, and the entry leaves
		// SpawnerBackup.dat.
		assertTrue(BackupSaving.delete(fixed.getLocation()));
		assertFalse(BackupSaving.delete(fixed.getLocation()));
		assertFalse(server.read("SpawnerBackup.dat").contains("world;40;64;40"));
	}
}
