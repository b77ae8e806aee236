/*
 * Handles three server events for the plugin. On join, players with the plugin permissions or op
 * status are told about a newer release or a development build. On the death of an entity tagged
 * with CustomMobs-Filename metadata, the vanilla drops are cleared and the limit and respawn are
 * updated; when a player killed it, a CustomMobDeathEvent is fired and the configured experience,
 * command and drops are applied. Breaking a block registered as a custom spawner either
 * unregisters it from the CustomMobs maps and BackupSaving or, without permission, cancels the
 * break.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandCmob;
import emp.HellFire.Cmobs.RespawnHandling.RespawnDataHolder;
import emp.HellFire.Cmobs.apihandle.SessionCmob;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class EventListeners implements Listener {
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent ev) {
		if (ev.getPlayer().hasPermission("custommobs.*")
				|| ev.getPlayer().hasPermission("custommobs.cmob.update")
				|| ev.getPlayer().isOp()) {
			// While update checking is on and the check has not yet run, version is still 0.0, so
			// 2.5 > 0.0 shows the development-build message.
			if (!CustomMobs.uptodate) {
				ev.getPlayer().sendMessage(
						CommandCmob.PREFIX + ChatColor.BLUE
								+ "Newer version of CustomMobs is avaiable (Version "
								+ CustomMobs.version + ")!");
			} else {

				if (CustomMobs.update) {
					if (CustomMobs.localversion > CustomMobs.version) {
						ev.getPlayer().sendMessage(
								CommandCmob.PREFIX
										+ ChatColor.BLUE
										+ "You're currently using a Development-Build of CustomMobs (Version "
										+ CustomMobs.localversion + ")!");
						ev.getPlayer().sendMessage(
								CommandCmob.PREFIX + ChatColor.BLUE
										+ "Be prepared for Errors and report them if possible.");

					}
				}
			}
		}
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@EventHandler
	public void onEntityDeath(EntityDeathEvent e) {
		LivingEntity entity = e.getEntity();
		Location loc = entity.getLocation();
		if (entity.hasMetadata("CustomMobs-Filename")) {
			// Vanilla drops are cleared for every tagged mob, even when no player kills it.
			e.getDrops().clear();
			Random r = new Random();
			String mobname;
			try {
				// A tag with no values throws here and returns early, before the limit or respawn
				// is updated.
				mobname = entity.getMetadata("CustomMobs-Filename").get(0)
						.asString();
			} catch (Exception ex) {
				return;
			}
			if (mobname == null)
				return;
			// The limit slot is freed and the respawn queued before the killer check, so deaths
			// without a player killer still count down and respawn.
			SpawnLimit.getInstance().removeOne(mobname, entity);
			RespawnDataHolder.getDataHolder().handleDeath(mobname);
			if (e.getEntity().getKiller() == null)
				return;
			Map<String, Object> data = CustomMobs.data()
					.getSpecificationProperties(mobname);
			// The property map must hold an Integer under EXP and BURN, a Double under HEALTH and
			// a non-null String under COMMAND, or these casts and calls throw.
			Map<ItemStack, Double> drops = (Map<ItemStack, Double>) data
					.get("DROPS");
			String command = (String) data.get("COMMAND");
			int exp = (int) data.get("EXP");
			Map<String, ItemStack> eq = (Map<String, ItemStack>) data.get("EQUIP");
			SessionCmob died = new SessionCmob((int) data.get("BURN"), drops,
					eq, (double) data.get("HEALTH"), data.get("DISPLN")
							.toString(), (List<PotionEffect>) data.get("POTIONS"),
					entity.getType(), mobname, exp, command);
			Bukkit.getPluginManager().callEvent(
					new CustomMobDeathEvent(died, mobname, e.getEntity()
							.getKiller()));
			// An orb is spawned on every player kill, with exp set even when it is 0.
			ExperienceOrb eo = (ExperienceOrb) e.getEntity().getWorld()
					.spawnEntity(loc, EntityType.EXPERIENCE_ORB);
			eo.setExperience(exp);
			// Every @player in the command is replaced by the killer's name before the command
			// runs as the console.
			if (command.contains("@player")) {
				command = command.replace("@player", entity.getKiller()
						.getName());
			}
			if (!command.equalsIgnoreCase("")) {
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
			}
			for (ItemStack drop : drops.keySet()) {
				// Traced: a chance of 0.25 becomes 25.0, and the roll of 1 to 100 drops the item
				// on 1 to 25, which is 25 of the 100 outcomes.
				Double chance = drops.get(drop) * 100;
				if (r.nextInt(100) + 1 <= chance) {
					// Cloning keeps the configured stack unchanged, and the amount is then a
					// random 1 to its configured size, for example 1 to 4 for a stack of 4.
					drop = drop.clone();
					drop.setAmount(r.nextInt(drop.getAmount()) + 1);
					loc.getWorld().dropItemNaturally(loc, drop);
				}
			}
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		// Only blocks registered through setupMobSpawner are handled; other breaks pass untouched.
		if (CustomMobs.spawners.containsKey(e.getBlock())) {

			if (e.getPlayer().hasPermission("custommobs.*")
					|| e.getPlayer().isOp()
					|| e.getPlayer().hasPermission("custommobs.spawner.destroy")) {
				CustomMobs.spawners.remove(e.getBlock());
				CustomMobs.mobinspawner.remove(e.getBlock());
				if (CustomMobs.earlyspawn.containsKey(e.getBlock())) {
					CustomMobs.earlyspawn.remove(e.getBlock());
				}
				e.getPlayer().sendMessage(
						CommandCmob.PREFIX + ChatColor.DARK_RED
								+ "CustomSpawner destroyed!");
				// The block is removed from the in-memory maps first, and a false result from
				// delete only adds a warning message.
				if (!BackupSaving.delete(e.getBlock().getLocation())) {
					e.getPlayer().sendMessage(
							CommandCmob.PREFIX
									+ ChatColor.DARK_RED
									+ "The destroyed CustomSpawner was not registered.");
				}
			} else {
				// Cancelling keeps the block and all its spawner entries in place.
				e.setCancelled(true);
				e.getPlayer().sendMessage(
						CommandCmob.PREFIX + ChatColor.DARK_RED
								+ "You cant destroy a CustomSpawner!");
			}
		}
	}

}
