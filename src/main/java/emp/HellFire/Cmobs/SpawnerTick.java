/*
 * Drives the custom mob spawners once a second. Each block in CustomMobs.spawners holds a
 * countdown that tick() lowers. When it runs out and a player is within CustomMobs.range, up to
 * three of the block's mob are spawned at random open spots nearby, each subject to SpawnLimit and
 * announced with a CustomMobSpawnEvent and flame effects. The countdown is then reset from
 * CustomMobs.earlyspawn or a random value.
 */
package emp.HellFire.Cmobs;

import emp.HellFire.Cmobs.Command.CommandSpawn;
import emp.HellFire.nms.BiomeUtil;
import emp.HellFire.nms.ReflectionUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class SpawnerTick {
	/**
	 * Schedules tick() on the main thread every 20 ticks, with the first run 20 ticks after
	 * construction.
	 */
	protected SpawnerTick() {
		Bukkit.getScheduler().runTaskTimer(CustomMobs.plugin, new Runnable() {
			public void run() {
				tick();
			}
		}, 20L, 20L);
	}

	private void tick() {
		for(Block b : CustomMobs.spawners.keySet()) {
			int countdown = CustomMobs.spawners.get(b) - 1;
			if(countdown > 0) {
			    CustomMobs.spawners.put(b, countdown);
			}else {
				if(arePlayersNear(b.getLocation(), CustomMobs.range)) {
					List<Location> spawnLocations = findSpawnLocations(b.getLocation());				
	
					if(spawnLocations != null && !spawnLocations.isEmpty()) {
						Random r = new Random();
						String mob = CustomMobs.mobinspawner.get(b);
						// r.nextInt(3) + 1 gives one to three tries. Each try picks a spot
						// independently, so two mobs can share one, and each is checked against
						// the spawn limit separately.
						for(int i = r.nextInt(3)+1; i > 0; i--) {
							Location l = spawnLocations.get(r.nextInt(spawnLocations.size()));
                            if (l.getBlockX() != 0 && l.getBlockY() != 0 && l.getBlockZ() != 0){
                                if(SpawnLimit.getInstance().canSpawn(mob)){
                                    // Centres the mob in the block, on a copy, so the entry held in
                                    // spawnLocations stays at the block's corner for a second pick.
                                    l = l.clone().add(0.5, 0, 0.5);
                                    try {
                                        LivingEntity spawned = CommandSpawn.spawnCMob(l, mob);

                                        // The player check is repeated around the spawned mob
                                        // itself; a mob with no player in range of it is removed
                                        // at once, with no event or effect.
                                        List<Entity> nearby = getNearby(spawned.getLocation());

                                        boolean playerNear = false;

                                        for (Entity entity : nearby) {
                                            if (entity instanceof Player) {
                                                playerNear = true;
                                            }
                                        }
                                        if (!playerNear){
                                            spawned.remove();
                                        }else{
	                                        CustomMobSpawnEvent ev = new CustomMobSpawnEvent(spawned, l.getBlock(), CustomMobSpawnEvent.SpawnReason.SPAWNER, mob);
	                                        Bukkit.getPluginManager().callEvent(ev);

	                                        b.getWorld().playEffect(b.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
	                                        spawned.getWorld().playEffect(spawned.getLocation(), Effect.MOBSPAWNER_FLAMES, 0);
                                        }
                                    }catch (Exception ex) {
                                        Bukkit.getLogger().warning("[CustomMobs] Spawner could not spawn " + mob + ": " + ex);
                                    }
                                }
                            }
						}
					}
	 				// The countdown is reset even when no spot was found, so an enclosed spawner
	 				// still waits a full delay before trying again.
	 				if(CustomMobs.earlyspawn.containsKey(b)) {
	 					CustomMobs.spawners.put(b, CustomMobs.earlyspawn.get(b));
	 					continue;
	 				}else {
	 					// Random delay of 20 to 29 runs of this timer.
	 					CustomMobs.spawners.put(b, 20 + (new Random().nextInt(10)));
	 					continue;
	 				}
				}else {
					// Stored although at or below zero, so it keeps falling and the spawner fires
					// on the first run a player comes in range.
					CustomMobs.spawners.put(b, countdown);
				}
			}
		}
	}

    /**
     * Scans every entity in the world by straight-line distance; entities exactly at range are
     * left out.
     */
    private List<Entity> getNearby(Location l) {
        List<Entity> list = new ArrayList<>();

        for (Entity e : l.getWorld().getEntities()) {
            if (e.getLocation().distance(l) < CustomMobs.range)
                list.add(e);
        }

        return list;
    }

    /**
     * Reaches the server's internal world through CraftWorld.getHandle and calls its
     * findNearbyPlayer(x, y, z, range) by reflection, where a non-null result means a player was
     * found. Any reflection failure is printed and counts as no player, so the spawner does not
     * fire.
     */
    private boolean arePlayersNear(Location location, int range) {
        try {
            World w = location.getWorld();
            Object craftWorld = ReflectionUtil.getCBClass("", "CraftWorld").cast(w);
            Method handle = BiomeUtil.getMethod(craftWorld.getClass(), "getHandle");
            handle.setAccessible(true);
            Object nmsWorld = handle.invoke(craftWorld);

            Method m = BiomeUtil.getMethod(nmsWorld.getClass(), "findNearbyPlayer", double.class, double.class, double.class, double.class);
            m.setAccessible(true);
            Object result = m.invoke(nmsWorld, location.getX(), location.getY(), location.getZ(), (double) range);

            return result != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks the 9 × 9 × 9 = 729 blocks within four of the spawner on each axis. It keeps those
     * that are air or water with air or water directly above, giving two blocks of room. Returns
     * null rather than an empty list when none qualify, which tick() tests for.
     */
    private List<Location> findSpawnLocations(Location l){
		List<Location> loclist = new ArrayList<Location>();
		List<Block> blist = new ArrayList<Block>();
		
		for(int x = -4; x <= 4; x++) {
			for(int y = -4; y <= 4; y++) {
				for(int z = -4; z <= 4; z++) {
					Location t = new Location(l.getWorld(), l.getBlockX()+x, l.getBlockY()+y, l.getBlockZ()+z);
					Block b = l.getWorld().getBlockAt(t);
					blist.add(b);
				}
			}
		}
		for(Block b : blist) {
			if(!(b.getType() == null || b.getType().equals(Material.AIR) || b.getType().equals(Material.STATIONARY_WATER)
					 || b.getType().equals(Material.WATER))) continue;
			Material m = b.getWorld().getBlockAt(b.getX(), b.getY()+1, b.getZ()).getType();
			if((m == null || m.equals(Material.AIR) || m.equals(Material.STATIONARY_WATER)
				|| m.equals(Material.WATER))) {
				loclist.add(b.getLocation());
			}
		}
		if(loclist.isEmpty()) {
			return null;
		}else {
		    return loclist;
        }
	}
}
