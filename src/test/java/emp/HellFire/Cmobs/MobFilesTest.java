/*
 * Starts one server with a fully filled mob file saved as Rob.yml and a bare slime file, then
 * checks the /cmob command and the parsed mob maps. One test creates a mob from the console and
 * reads the written file back, another checks the upper-case keys and value types in
 * CustomMobs.presavedmobs, a third checks that every allowed type name resolves, and the last
 * switches the update setting. All share one server and its data folder.
 */
package emp.HellFire.Cmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Mob files and /cmob: create, update, and reading Mobs/*.yml into the loaded mobs.
 */
class MobFilesTest {
	static TestServer server;
	/**
	 * Every optional setting filled once; SpawnTest reuses it with the limit changed, and here it
	 * is saved as Rob.yml, leaving the name Bob free for the create test.
	 */
	static final String BOB = "name: Bob\ntype: zombie\nhealth: 40\nburn: 5\ndisplayname: Bob the Brave\n"
			+ "potions:\n  speed: 1\ncommand: say @player slew Bob\nlimit: 2\nexpdrop: 7\n"
			+ "equip:\n  helmet:\n    ==: org.bukkit.inventory.ItemStack\n    type: IRON_HELMET\n"
			+ "drops:\n  gems:\n    item:\n      ==: org.bukkit.inventory.ItemStack\n      type: DIAMOND\n      amount: 3\n    chance: 0.5\n";

	@BeforeAll
	static void start() throws Exception {
		server = TestServer.start("Mobs/Rob.yml", BOB, "Mobs/Goo.yml", "type: slime\n");
	}

	@Test
	void createThroughTheCommandSavesAndLoadsTheMob() throws Exception {
		// A created mob gets health 20 and limit -1 in its file, the same -1 the bare Goo file
		// reads as when no limit is set.
		assertTrue(server.run("cmob create zombie Bob").contains("The Mob Bob was successfully saved! Health: (Default) 20"));
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(server.data, "Mobs/Bob.yml"));
		assertEquals("zombie", saved.getString("type"));
		assertEquals(20, saved.getInt("health"));
		assertEquals(-1, saved.getInt("limit"));
		// checkMob is only asserted after 6 ticks have run.
		server.ticks(6);
		assertTrue(CustomMobs.checkMob("Bob"));

		assertTrue(server.run("cmob create zombie Bob").contains("The mob Bob already exists!"));
		String wrongType = server.run("cmob create dragon X");
		assertTrue(wrongType.contains("The mob 'dragon' isn't a valid mobtype!") && wrongType.contains("Existing mobtypes: Zombie"));
		assertTrue(server.run("cmob create zombie").contains("Not enough Arguments"));
		// Frequency is refused as a mob name and no file is written.
		assertTrue(server.run("cmob create zombie Frequency").contains("Please choose another filename"));
		assertFalse(new File(server.data, "Mobs/Frequency.yml").exists());
		assertTrue(server.run("cmob").contains("Not enough Arguments"));
		assertTrue(server.run("cmob foo").contains("No such Command"));
		server.run("join Alex");
		// Run as the joined player, who is not op: refused, and no file is created.
		assertTrue(server.run("as Alex cmob create zombie Carl").contains("No Permission."));
		assertFalse(new File(server.data, "Mobs/Carl.yml").exists());
	}

	@SuppressWarnings("unchecked")
	@Test
	void readsAFilledMobFileWithTheTypesItsReadersCastTo() throws Exception {
		// Keys are upper-case short forms of the YAML keys, e.g. displayname becomes DISPLN and
		// expdrop becomes EXP.
		Map<String, Object> bob = CustomMobs.presavedmobs.get("Rob");
		assertEquals("zombie", bob.get("TYPE"));
		assertEquals(40.0, (Double) bob.get("HEALTH"));
		assertEquals(5, (Integer) bob.get("BURN"));
		assertEquals("Bob the Brave", bob.get("DISPLN"));
		// potions speed: 1 becomes a Speed effect of amplifier 1 lasting Integer.MAX_VALUE ticks.
		assertEquals(Collections.singletonList(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false)), bob.get("POTIONS"));
		// Drops map each ItemStack to its chance; equip maps the upper-case slot name to its item.
		assertEquals(Collections.singletonMap(new ItemStack(Material.DIAMOND, 3), 0.5), bob.get("DROPS"));
		assertEquals(Collections.singletonMap("HELMET", new ItemStack(Material.IRON_HELMET)), bob.get("EQUIP"));
		assertEquals(7, (Integer) bob.get("EXP"));
		assertEquals("say @player slew Bob", bob.get("COMMAND"));
		assertEquals(2, (Integer) bob.get("LIMIT"));
		// SLIMESIZE is present only for a slime, where it defaults to 1, and a file without
		// potions yields an empty list.
		assertFalse(bob.containsKey("SLIMESIZE"));
		Map<String, Object> goo = CustomMobs.presavedmobs.get("Goo");
		assertEquals(1, (Integer) goo.get("SLIMESIZE"));
		assertEquals(-1, (Integer) goo.get("LIMIT"));
		assertTrue(((List<PotionEffect>) goo.get("POTIONS")).isEmpty());
		// SpawnLimit holds the same limit of 2 that the file sets.
		assertEquals(2, SpawnLimit.getInstance().getLimit("Rob"));
	}

	@Test
	void everyAllowedMobTypeResolves() {
		for (String type : AllowedMobs.MOBS) {
			// Each AllowedMobs name, lower-cased, must map to a type; the message names the
			// failing one.
			assertTrue(EntityTypeEnum.fromName(type.toLowerCase()) != null, type);
		}
		// Internal and alias names such as villagerGolem, lavaslime and babypigman resolve as
		// well; an unknown name gives null.
		assertEquals(EntityTypeEnum.IRON_GOLEM, EntityTypeEnum.fromName("villagerGolem"));
		assertEquals(EntityTypeEnum.MAGMA_CUBE, EntityTypeEnum.fromName("lavaslime"));
		assertEquals(EntityTypeEnum.OCELOT, EntityTypeEnum.fromName("Ozelot"));
		assertEquals(EntityTypeEnum.PIG_ZOMBIE, EntityTypeEnum.fromName("babypigman"));
		assertEquals(null, EntityTypeEnum.fromName("dragon"));
	}

	@Test
	void updateSwitchWritesConfigAndStopsTheCheck() throws Exception {
		// The other tests stay before tick 30, when the update check runs.
		assertTrue(server.run("cmob update maybe").contains("/cmob update <true|false>"));
		// false is written to config.yml at once, and 20 ticks later the update check logs that it
		// is disabled instead of searching.
		assertTrue(server.run("cmob update false").contains("Update check disabled."));
		assertFalse(YamlConfiguration.loadConfiguration(new File(server.data, "config.yml")).getBoolean("Update"));
		server.ticks(20);
		assertTrue(server.waitFor("[CustomMobs] Autosearch for an Update is disabled!"));
	}
}
