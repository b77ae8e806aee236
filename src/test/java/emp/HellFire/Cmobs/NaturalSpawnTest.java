/*
 * Checks natural spawning in a fixed order: spawnSettings.dat is parsed into CustomMobs' settings,
 * biome spawn lists hold plugin classes, spawn cycles turn vanilla spawns into custom mobs, and
 * shutdown puts the lists back. The vanilla lists are read after the server is built but before
 * its ticks run, and the last test compares against that snapshot. The order annotations matter,
 * because later tests look at mobs spawned by earlier ones and the last stops the server; a
 * listener records every CustomMobSpawnEvent.
 */
package emp.HellFire.Cmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emp.HellFire.Cmobs.ConfigHandling.nms.Manipulator;
import emp.HellFire.Cmobs.apihandle.FileCmob;
import emp.HellFire.nms.v1_7_R4.NMSBiomeConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_7_R4.BiomeBase;
import net.minecraft.server.v1_7_R4.Entity;
import net.minecraft.server.v1_7_R4.EntityTypes;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Natural spawning through the biome lists: spawnSettings.dat, the injection, and the restore.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NaturalSpawnTest {
	static TestServer server;
	static Map<String, List<String>> vanilla;
	static final List<CustomMobSpawnEvent> events = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// Built with the constructor rather than start, so lists can be read before any tick.
		// Nobody is in SavList only, Dud has weight 0, and the mob file named frequency is a
		// limit-1 zombie absent from SavList.
		server = new TestServer("config.yml", "Frequency: 100\n", "Mobs/Bob.yml", "type: zombie\nhealth: 40\nlimit: 3\n",
				"Mobs/Nix.yml", "type: creeper\n", "Mobs/Dud.yml", "type: creeper\n", "Mobs/frequency.yml", "type: zombie\nlimit: 1\n",
				"spawnSettings.dat", "SavList: [Bob, Nix, Dud, Nobody]\nSavMobs:\n"
						+ "  Bob:\n    spawnrate: 1\n    biomes: [plains]\n    groupspawn: true\n    groupamount: 3\n"
						+ "  Nix:\n    spawnrate: 2.5\n    world: world_nether\n  Dud:\n    spawnrate: 0\n    world: world\n");
		// Snapshot taken before any tick runs; the last test compares the lists against it.
		vanilla = lists();
		server.ticks(13);
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(CustomMobSpawnEvent event) {
				events.add(event);
			}
		}, CustomMobs.getCustomMobs());
	}

	// Every biome's four lists, each sorted.
	static Map<String, List<String>> lists() throws Exception {
		Map<String, List<String>> lists = new HashMap<>();
		for (BiomeBase biome : NMSBiomeConnection.getBiomes()) {
			// Null slots in the biome array are skipped; for each real biome all four list fields
			// are read, keyed as biome name dot field.
			for (String field : biome == null ? new String[0] : new String[] { "as", "at", "au", "av" }) {
				List<String> metas = new ArrayList<>();
				for (Object meta : Manipulator.getNMSSpawnList(field, biome.getClass(), biome)) {
					metas.add(meta.toString());
				}
				// Sorting makes the comparison ignore order, so a restore that reorders entries
				// still matches.
				Collections.sort(metas);
				lists.put(biome.name + "." + field, metas);
			}
		}
		return lists;
	}

	/**
	 * Collects every living entity whose CustomMobs-Filename metadata equals the name.
	 */
	static List<LivingEntity> named(World world, String mob) {
		List<LivingEntity> list = new ArrayList<>();
		for (LivingEntity e : world.getLivingEntities()) {
			if (e.hasMetadata("CustomMobs-Filename") && e.getMetadata("CustomMobs-Filename").get(0).asString().equals(mob)) {
				list.add(e);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Test
	@Order(1)
	void spawnSettingsAreReadIntoTheSetup() {
		// Group settings are kept for Bob; with no world key there is no WORLD entry, and Bob
		// appears in worldIndependent.
		Map<String, Object> bob = CustomMobs.readConfig.get("Bob");
		assertEquals(Boolean.TRUE, bob.get("GRPSPAWN"));
		assertEquals(3, bob.get("GRPAMOUNT"));
		assertEquals(Collections.singletonList(Biome.PLAINS), bob.get("BIOME"));
		assertFalse(bob.containsKey("WORLD"));
		// spawnrate 2.5 is stored as a float.
		assertEquals(2.5f, CustomMobs.readConfig.get("Nix").get("SPAWNRATE"));
		assertEquals(Bukkit.getWorld("world_nether"), CustomMobs.readConfig.get("Nix").get("WORLD"));
		// Nobody has no SavMobs entry and no mob file, so it gets no settings.
		assertFalse(CustomMobs.readConfig.containsKey("Nobody"));
		assertEquals(Collections.singletonList("Bob"), CustomMobs.preloadedSpawnSettings.get("SPBIOME").get(Biome.PLAINS));
		assertEquals(Collections.singletonList("Nix"), CustomMobs.preloadedSpawnSettings.get("SPWORLD").get(Bukkit.getWorld("world_nether")));
		// Nix and Dud set a world but no biomes, so they count as biome independent, in SavList
		// order.
		assertEquals(Arrays.asList("Nix", "Dud"), CustomMobs.biomeIndependent);
		assertEquals(Collections.singletonList("Bob"), CustomMobs.worldIndependent);
		// Only Bob is listed under ZOMBIE; the frequency file, also a zombie but not in SavList,
		// is not.
		assertEquals(Collections.singletonList("Bob"), CustomMobs.typeMap.get(EntityType.ZOMBIE));
		assertEquals(100, CustomMobs.freq);
	}

	@Test
	@Order(2)
	void naturalSpawnsBecomeCustomMobsUpToTheLimit() throws Exception {
		// After injection every entry's text starts with NMSEntity except squid, bat and
		// mooshroom, for which hookNMS finds no plugin class.
		for (List<String> list : lists().values()) {
			for (String meta : list) {
				assertTrue(meta.startsWith("NMSEntity") || meta.startsWith("EntitySquid") || meta.startsWith("EntityBat")
						|| meta.startsWith("EntityMushroomCow"), meta);
			}
		}
		World world = Bukkit.getWorld("world");
		// With Frequency 100 and Bob's limit 3, exactly three Bobs must exist after the cycles.
		server.run("spawncycle 400 world");
		List<LivingEntity> bobs = named(world, "Bob");
		assertEquals(3, bobs.size());
		// The FileCmob view reports the same three entities.
		assertEquals(new HashSet<>(bobs), new HashSet<>(new FileCmob("Bob").getCurrentlySpawned()));
		assertEquals(3, new FileCmob("Bob").getCurrentlySpawned().size());
		assertEquals(40.0, bobs.get(0).getMaxHealth());
		// EntityTypes.b gives the save name Zombie, not the plugin class, because
		// Implementation.overwriteSave registers the class under the vanilla name.
		assertEquals("Zombie", EntityTypes.b(((CraftEntity) bobs.get(0)).getHandle()));
		int plainZombies = 0;
		for (LivingEntity e : world.getLivingEntities()) {
			plainZombies += e.getType() == EntityType.ZOMBIE && !e.hasMetadata("CustomMobs-Filename") ? 1 : 0;
		}
		assertTrue(plainZombies <= 3, "plain zombies: " + plainZombies);
		// Natural conversions fire the spawn event with reason RANDOM.
		assertTrue(events.stream().anyMatch(e -> e.getSpawnReason() == CustomMobSpawnEvent.SpawnReason.RANDOM));
	}

	@Test
	@Order(3)
	void mobsWithNoCustomMobStayPlainWhenPlacedAgain() {
		// In world no custom mob fits a skeleton ("frequency"), and only Dud, of weight 0, a creeper.
		int skeletons = 0, creepers = 0;
		// setPositionRotation places each skeleton and creeper again; the assertion checks this
		// neither kills nor converts them.
		for (LivingEntity e : Bukkit.getWorld("world").getLivingEntities()) {
			if (e.getType() == EntityType.SKELETON || e.getType() == EntityType.CREEPER) {
				Entity handle = ((CraftEntity) e).getHandle();
				handle.setPositionRotation(handle.locX, handle.locY, handle.locZ, 0, 0);
				assertFalse(e.isDead() || e.hasMetadata("CustomMobs-Filename"));
				skeletons += e.getType() == EntityType.SKELETON ? 1 : 0;
				creepers += e.getType() == EntityType.CREEPER ? 1 : 0;
			}
		}
		// More than one skeleton and at least one creeper are required so the loop actually
		// checked something.
		assertTrue(skeletons > 1 && creepers > 0, skeletons + " skeletons, " + creepers + " creepers");
	}

	@Test
	@Order(4)
	void worldBoundMobSpawnsOnlyInItsWorld() {
		// Nix's world is world_nether, so cycles in world must add no Nix while the nether gets
		// some.
		server.run("spawncycle 300 world");
		server.run("spawncycle 300 world_nether");
		assertEquals(0, named(Bukkit.getWorld("world"), "Nix").size());
		assertTrue(named(Bukkit.getWorld("world_nether"), "Nix").size() > 0);
	}

	@Test
	@Order(5)
	void stopRestoresTheVanillaLists() throws Exception {
		// Shutting down the host disables the plugin; the lists must then equal the snapshot.
		server.host.shutdown();
		assertEquals(vanilla, lists());
	}
}
