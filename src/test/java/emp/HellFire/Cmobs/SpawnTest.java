/*
 * Spawns mobs by name through CustomMobs.spawnCmob at one fixed spot and inspects the NMS entity
 * behind the returned Bukkit entity. The mob files cover the full Bob settings without a limit,
 * the baby zombie, wither skeleton and sized slime types, a limit-1 creeper, and a spider whose
 * spawn a listener cancels. All tests share one server, so entities from earlier tests stay in the
 * world.
 */
package emp.HellFire.Cmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emp.HellFire.Cmobs.apihandle.FileCmob;

import net.minecraft.server.v1_7_R4.EntityLiving;
import net.minecraft.server.v1_7_R4.EntitySkeleton;
import net.minecraft.server.v1_7_R4.EntitySlime;
import net.minecraft.server.v1_7_R4.EntityTypes;
import net.minecraft.server.v1_7_R4.EntityZombie;

import java.util.NoSuchElementException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Spawning a custom mob by name through CustomMobs.spawnCmob, as another plugin does.
 */
class SpawnTest {
	static TestServer server;
	static Location at;

	@BeforeAll
	static void start() throws Exception {
		// MobFilesTest's full mob with limit -1, so repeated Bob spawns across tests never reach a
		// limit.
		server = TestServer.start("Mobs/Bob.yml", MobFilesTest.BOB.replace("limit: 2", "limit: -1"),
				"Mobs/Kid.yml", "type: babyzombie\n", "Mobs/Wither.yml", "type: witherskeleton\n",
				"Mobs/Goo.yml", "type: slime\nslimesize: 3\n", "Mobs/Solo.yml", "type: creeper\nlimit: 1\n",
				"Mobs/Shy.yml", "type: spider\n");
		at = new Location(Bukkit.getWorld("world"), 10, 64, 10);
	}

	static EntityLiving spawn(String name) throws Exception {
		// Unwraps to the NMS entity through CraftLivingEntity to read fields Bukkit doesn't
		// expose, such as fireTicks and effects.
		return ((CraftLivingEntity) CustomMobs.spawnCmob(at, name, CustomMobSpawnEvent.SpawnReason.CUSTOM)).getHandle();
	}

	@Test
	void spawnAppliesTheMobsValues() throws Exception {
		EntityLiving bob = spawn("Bob");
		assertTrue(bob instanceof emp.HellFire.nms.v1_7_R4.NMSEntityZombie);
		assertEquals(40.0, bob.getMaxHealth());
		// Current health is set to the new maximum of 40.
		assertEquals(40.0f, bob.getHealth());
		// burn: 5 becomes 5 fire ticks.
		assertEquals(5, bob.fireTicks);
		assertEquals("Bob the Brave", bob.getCustomName());
		// Equipment slot 4 holds the helmet.
		assertEquals(Material.IRON_HELMET, CraftItemStack.asBukkitCopy(bob.getEquipment(4)).getType());
		assertEquals(1, bob.effects.get(PotionEffectType.SPEED.getId()).getAmplifier());
		assertEquals("Bob", bob.getBukkitEntity().getMetadata("CustomMobs-Filename").get(0).asString());
		assertEquals("Zombie", EntityTypes.b(bob));
		assertTrue(Bukkit.getWorld("world").getLivingEntities().contains(bob.getBukkitEntity()));

		// babyzombie and witherskeleton become a baby flag on a zombie and skeleton type 1 on a
		// skeleton.
		assertTrue(((EntityZombie) spawn("Kid")).isBaby());
		assertEquals(1, ((EntitySkeleton) spawn("Wither")).getSkeletonType());
		assertEquals(3, ((EntitySlime) spawn("Goo")).getSize());
		assertEquals(40.0, new FileCmob("Bob").getHealth());
		assertTrue(new FileCmob("Bob").getEditor() != null);
	}

	@Test
	void limitReachedThrows491() throws Exception {
		// Solo's limit is 1, so the second spawn throws CountedError with code 491.
		spawn("Solo");
		CountedError error = assertThrows(CountedError.class, () -> spawn("Solo"));
		assertEquals(491, error.getErrorCode());
	}

	@Test
	void unknownNameThrows() {
		// A name with no mob file throws NoSuchElementException.
		assertThrows(NoSuchElementException.class, () -> spawn("Nobody"));
	}

	@Test
	void cancelledSpawnIsRemoved() throws Exception {
		// The listener stays registered for the shared server's lifetime but cancels only Shy.
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(CustomMobSpawnEvent event) {
				event.setCancelled(event.getMobName().equals("Shy"));
			}
		}, CustomMobs.getCustomMobs());
		LivingEntity shy = CustomMobs.spawnCmob(at, "Shy", CustomMobSpawnEvent.SpawnReason.CUSTOM);
		// A cancelled spawn still returns the entity, which is already dead.
		assertTrue(shy.isDead());
	}
}
