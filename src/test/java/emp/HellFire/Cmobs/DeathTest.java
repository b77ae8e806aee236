/*
 * Starts one server with six mob files and a respawn file naming three of them, records every
 * CustomMobDeathEvent in a shared list, and joins a player so kills can name a killer. The tests
 * kill mobs through the server's kill command, then inspect the world's items, orbs and living
 * entities, advancing server ticks where respawn timers must run. All tests share the server,
 * world and deaths list, so checks read only the newest events or compare against counts taken in
 * the same test.
 */
package emp.HellFire.Cmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emp.HellFire.Cmobs.RespawnHandling.RespawnDataHolder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A custom mob's death: drops, experience, command, the death event, the limit, and the respawn.
 */
class DeathTest {
	/**
	 * Bukkit's serialization marker, which makes the YAML map below it load as an ItemStack; the
	 * six-space indent places it under an item key.
	 */
	static final String ITEM = "      ==: org.bukkit.inventory.ItemStack\n";
	static TestServer server;
	static World world;
	/**
	 * Filled by the listener registered in start; events from earlier tests stay in it, so tests
	 * read its tail or compare sizes.
	 */
	static final List<CustomMobDeathEvent> deaths = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// Bob has one drop at chance 1.0 and one at 0.0, Solo has limit 1, and the Lost respawn
		// entry points at a world named gone that the test never loads.
		server = TestServer.start("Mobs/Bob.yml", "type: zombie\nexpdrop: 7\ncommand: say @player slew Bob\ndrops:\n"
				+ "  gems:\n    item:\n" + ITEM + "      type: DIAMOND\n      amount: 3\n    chance: 1.0\n"
				+ "  never:\n    item:\n" + ITEM + "      type: EMERALD\n    chance: 0.0\n",
				"Mobs/Solo.yml", "type: creeper\nlimit: 1\n", "Mobs/Ghost.yml", "type: zombie\n",
				"Mobs/Imp.yml", "type: spider\n", "Mobs/Wisp.yml", "type: spider\n", "Mobs/Lost.yml", "type: spider\n",
				"RespawnSettings.dat", "sav:\n  Ghost:\n    loc: world;10;65;10\n    time: 3\n"
						+ "  Wisp:\n    loc: world;20;65;20\n    time: 3\n  Lost:\n    loc: gone;1;2;3\n    time: 3\n");
		world = Bukkit.getWorld("world");
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(CustomMobDeathEvent event) {
				deaths.add(event);
			}
		}, CustomMobs.getCustomMobs());
		// The joined player is the one later named as killer in kill commands.
		server.run("join Alex world 0 64 0");
	}

	/**
	 * Sums stack amounts, not entities: one Item holding three diamonds adds 3.
	 */
	static int count(Material type) {
		int n = 0;
		for (Entity e : world.getEntities()) {
			if (e instanceof Item && ((Item) e).getItemStack().getType() == type) {
				n += ((Item) e).getItemStack().getAmount();
			}
		}
		return n;
	}

	/**
	 * Counts orbs whose experience equals the argument exactly, so a single 7-point orb gives 1
	 * while the same 7 split over several orbs would give 0.
	 */
	static int orbs(int experience) {
		int n = 0;
		for (Entity e : world.getEntities()) {
			n += e instanceof ExperienceOrb && ((ExperienceOrb) e).getExperience() == experience ? 1 : 0;
		}
		return n;
	}

	/**
	 * Spawns at 5 64 5 with reason CUSTOM; a CountedError thrown by spawnCmob reaches the caller.
	 */
	static LivingEntity spawn(String name) throws Exception {
		return CustomMobs.spawnCmob(new Location(world, 5, 64, 5), name, CustomMobSpawnEvent.SpawnReason.CUSTOM);
	}

	@Test
	void killByAPlayerDropsTheMobsLootAndRunsItsCommand() throws Exception {
		String out = server.run("kill " + spawn("Bob").getEntityId() + " Alex");
		assertTrue(out.contains("[Server] Alex slew Bob"));
		assertEquals(1, orbs(7));
		int diamonds = count(Material.DIAMOND);
		// Accepts any amount from 1 to 3 rather than exactly the file's 3.
		assertTrue(diamonds >= 1 && diamonds <= 3, "diamonds: " + diamonds);
		assertEquals(0, count(Material.EMERALD));
		// No rotten flesh shows the zombie's vanilla loot is replaced, not added to.
		assertEquals(0, count(Material.ROTTEN_FLESH));
		CustomMobDeathEvent event = deaths.get(deaths.size() - 1);
		assertEquals("Bob", event.getMobName());
		assertEquals("Alex", event.getKiller().getName());
		assertEquals(7, event.getCustomMob().getExperienceDrop());

		int events = deaths.size();
		// Killed with no player named: the checks below expect no command output, no new death
		// event and no extra orb or diamonds.
		out = server.run("kill " + spawn("Bob").getEntityId());
		assertFalse(out.contains("slew"));
		assertEquals(events, deaths.size());
		assertEquals(1, orbs(7));
		assertEquals(diamonds, count(Material.DIAMOND));
		assertEquals(0, count(Material.ROTTEN_FLESH));
	}

	@Test
	void deathFreesExactlyOneSlot() throws Exception {
		LivingEntity solo = spawn("Solo");
		server.run("kill " + solo.getEntityId() + " Alex");
		// The first death freed the limit-1 slot and this spawn fills it again, so after 45 ticks
		// a third spawn must still fail with code 491.
		spawn("Solo");
		// SpawnLimit's own check runs every 20 ticks and must not free the slot a second time.
		server.ticks(45);
		assertEquals(491, assertThrows(CountedError.class, () -> spawn("Solo")).getErrorCode());
	}

	@Test
	void respawnsAtItsPlaceAfterItsDelay() throws Exception {
		// Ghost is registered in RespawnSettings.dat, so it is already alive at its saved place
		// without a spawn call.
		LivingEntity ghost = living("Ghost");
		assertEquals(new Location(world, 10, 65, 10), ghost.getLocation());
		server.run("kill " + ghost.getEntityId() + " Alex");
		// The Respawner counts whole seconds from its next run: 60 to 80 ticks.
		server.ticks(55);
		assertEquals(null, living("Ghost"));
		// 85 ticks after the kill the 60 to 80 tick window has passed.
		server.ticks(30);
		assertEquals(new Location(world, 10, 65, 10), living("Ghost").getLocation());
		// A death without a player killer respawns it too.
		server.run("kill " + living("Ghost").getEntityId());
		// Another 85 ticks again covers the 60 to 80 tick window.
		server.ticks(85);
		assertEquals(new Location(world, 10, 65, 10), living("Ghost").getLocation());
	}

	@Test
	void removedRespawnStopsOnlyItselfAndUnloadedWorldsKeepTheirPlaces() throws Exception {
		RespawnDataHolder holder = RespawnDataHolder.getDataHolder();
		server.run("kill " + living("Wisp").getEntityId());
		server.ticks(25);
		// One Wisp's timer runs and another Wisp has just died when the registration goes.
		server.run("kill " + spawn("Wisp").getEntityId());
		holder.remove("Wisp");
		// Removing Wisp rewrites the file but keeps the Lost entry, whose world isn't loaded.
		assertTrue(server.read("RespawnSettings.dat").contains("loc: gone;1;2;3"));
		server.ticks(65);
		LivingEntity imp = spawn("Imp");
		// A registration added at run time with a delay of 1 instead of the file's 3, so 65 ticks
		// after the kill the Imp must be back at 12 65 12 while neither Wisp returns.
		holder.add("Imp", 1L, new Location(world, 12, 65, 12));
		server.run("kill " + imp.getEntityId());
		server.ticks(65);
		assertEquals(new Location(world, 12, 65, 12), living("Imp").getLocation());
		assertEquals(null, living("Wisp"));
	}

	/**
	 * Returns the first living entity whose CustomMobs-Filename metadata matches, or null; two
	 * mobs of one name are not told apart.
	 */
	static LivingEntity living(String mob) {
		for (LivingEntity e : world.getLivingEntities()) {
			if (e.hasMetadata("CustomMobs-Filename") && e.getMetadata("CustomMobs-Filename").get(0).asString().equals(mob)) {
				return e;
			}
		}
		return null;
	}
}
