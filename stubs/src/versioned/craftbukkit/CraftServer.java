// Stand-in for CraftBukkit 1.7 (org.bukkit.craftbukkit.@V@), expanded per NMS build by stubs/pom.xml.
package org.bukkit.craftbukkit.@V@;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import net.minecraft.server.@V@.BiomeMeta;
import net.minecraft.server.@V@.Entity;
import net.minecraft.server.@V@.EntityHuman;
import net.minecraft.server.@V@.EntityInsentient;
import net.minecraft.server.@V@.EntityLiving;
import net.minecraft.server.@V@.EntityTypes;
import net.minecraft.server.@V@.ItemStack;
import net.minecraft.server.@V@.MobEffect;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.HostServer;
import org.bukkit.craftbukkit.@V@.block.CraftBlock;
import org.bukkit.craftbukkit.@V@.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.@V@.entity.CraftPlayer;
import org.bukkit.craftbukkit.@V@.inventory.CraftItemStack;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: three flat worlds, the scheduler, the plugins, and the host commands a console,
 * its players and the world would otherwise give.
 */
public class CraftServer implements Server, HostServer {
	private final File folder;
	private final CraftScheduler scheduler = new CraftScheduler();
	private final SimplePluginManager pluginManager = new SimplePluginManager(this);
	private final Map<String, CraftWorld> worlds = new LinkedHashMap<String, CraftWorld>();
	private final Map<String, CraftPlayer> players = new LinkedHashMap<String, CraftPlayer>();
	private final Set<String> ops = new HashSet<String>();
	private final ConsoleCommandSender console = new CraftConsoleCommandSender();
	private final Random random = new Random();

	public CraftServer(File folder) {
		this.folder = folder;
		addWorld("world", Biome.PLAINS);
		addWorld("world_nether", Biome.HELL);
		addWorld("world_the_end", Biome.SKY);
		Bukkit.setServer(this);
	}

	private void addWorld(String name, Biome biome) {
		worlds.put(name, new net.minecraft.server.@V@.World(name, CraftBlock.biomeToBiomeBase(biome)).getWorld());
	}

	/**
	 * Plugins are loaded but their onLoad is never called, which CraftBukkit does for each loaded
	 * plugin.
	 */
	public void loadPlugins() {
		pluginManager.loadPlugins(new File(folder, "plugins"));
	}

	public Plugin loadPlugin(File source) {
		return pluginManager.loadPlugin(source, new File(folder, "plugins"));
	}

	/**
	 * Enables every plugin in one pass; CraftBukkit enables them in two passes by load order,
	 * STARTUP and then POSTWORLD.
	 */
	public void enablePlugins() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			pluginManager.enablePlugin(plugin);
		}
	}

	public void tick() {
		scheduler.mainThreadHeartbeat();
		for (CraftWorld world : worlds.values()) {
			world.getHandle().tickEntities();
		}
	}

	public void shutdown() {
		Plugin[] plugins = pluginManager.getPlugins();
		for (int i = plugins.length - 1; i >= 0; i--) {
			pluginManager.disablePlugin(plugins[i]);
		}
		scheduler.shutdown();
	}

	public void runCommand(String line) {
		String[] a = line.trim().split("\\s+");
		try {
			if (a[0].equals("join")) {
				join(a[1], a.length > 2 ? getWorld(a[2]) : getWorld("world"), a.length > 5 ? new double[] { d(a[3]), d(a[4]), d(a[5]) } : new double[] { 0, 64, 0 });
			} else if (a[0].equals("op")) {
				ops.add(a[1]);
				if (players.containsKey(a[1])) {
					players.get(a[1]).setOp(true);
				}
				System.out.println("[Server] Made " + a[1] + " a server operator");
			} else if (a[0].equals("as")) {
				CraftPlayer player = player(a[1]);
				if (!dispatchCommand(player, line.trim().substring(line.trim().indexOf(a[1]) + a[1].length()).trim())) {
					player.sendMessage("Unknown command.");
				}
			} else if (a[0].equals("kill")) {
				kill(Integer.parseInt(a[1]), a.length > 2 ? player(a[2]) : null);
			} else if (a[0].equals("break")) {
				breakBlock(player(a[1]), getWorld(a[2]).getBlockAt(Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5])));
			} else if (a[0].equals("spawncycle")) {
				int spawned = 0;
				for (int i = Integer.parseInt(a[1]); i > 0; i--) {
					for (CraftWorld world : worlds.values()) {
						if (a.length < 3 || world.getName().equals(a[2])) {
							spawned += naturalSpawn(world.getHandle()) ? 1 : 0;
						}
					}
				}
				System.out.println("[Server] Natural spawn cycle: " + spawned + " spawned");
			} else if (a[0].equals("biome")) {
				getWorld(a[1]).setBiome(0, 0, Biome.valueOf(a[2].toUpperCase()));
				System.out.println("[Server] " + a[1] + " is now " + a[2].toUpperCase());
			} else if (a[0].equals("list")) {
				list();
			} else if (!dispatchCommand(console, line.trim())) {
				System.out.println("Unknown command. Type \"help\" for help.");
			}
		} catch (RuntimeException e) {
			System.out.println("[Server] " + line + ": " + e);
		}
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}

	private CraftPlayer player(String name) {
		CraftPlayer player = players.get(name);
		if (player == null) {
			throw new IllegalArgumentException("No player " + name + " online");
		}
		return player;
	}

	public CraftPlayer join(String name, World world, double[] at) {
		EntityHuman human = new EntityHuman(((CraftWorld) world).getHandle(), name);
		human.setPositionRotation(at[0], at[1], at[2], 0, 0);
		((CraftWorld) world).getHandle().players.add(human);
		CraftPlayer player = (CraftPlayer) human.getBukkitEntity();
		player.setOp(ops.contains(name));
		players.put(name, player);
		PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
		pluginManager.callEvent(event);
		System.out.println("[Server] " + event.getJoinMessage());
		return player;
	}

	private void kill(int id, CraftPlayer killer) {
		for (CraftWorld world : worlds.values()) {
			for (Entity entity : new ArrayList<Entity>(world.getHandle().entityList)) {
				if (entity.id != id) {
					continue;
				}
				if (entity instanceof EntityLiving) {
					EntityLiving living = (EntityLiving) entity;
					living.killer = killer == null ? null : (EntityHuman) killer.getHandle();
					List<org.bukkit.inventory.ItemStack> drops = new ArrayList<org.bukkit.inventory.ItemStack>();
					Material loot = LOOT.get(EntityTypes.getTypeName(entity.getClass()));
					if (loot != null) {
						drops.add(new org.bukkit.inventory.ItemStack(loot));
					}
					EntityDeathEvent event = new EntityDeathEvent((CraftLivingEntity) living.getBukkitEntity(), drops, 0);
					living.setHealth(0);
					entity.die();
					// The death event carries at most one fixed loot item and 0 experience, not
					// the random drops and experience a dying mob gives on a real server.
					pluginManager.callEvent(event);
					for (org.bukkit.inventory.ItemStack drop : event.getDrops()) {
						world.dropItemNaturally(living.getBukkitEntity().getLocation(), drop);
					}
					System.out.println("[Server] #" + id + " was killed" + (killer == null ? "" : " by " + killer.getName()) + ", drops " + event.getDrops());
				} else {
					entity.die();
					System.out.println("[Server] #" + id + " removed");
				}
				return;
			}
		}
		throw new IllegalArgumentException("No entity #" + id);
	}

	private static final Map<String, Material> LOOT = new LinkedHashMap<String, Material>();
	static {
		for (String s : new String[] { "Zombie:ROTTEN_FLESH", "PigZombie:ROTTEN_FLESH", "Giant:ROTTEN_FLESH", "Skeleton:BONE", "Spider:STRING", "CaveSpider:STRING", "Creeper:SULPHUR",
				"Witch:SULPHUR", "Ghast:GHAST_TEAR", "Slime:SLIME_BALL", "LavaSlime:MAGMA_CREAM", "Blaze:BLAZE_ROD", "Enderman:ENDER_PEARL", "Cow:LEATHER", "EntityHorse:LEATHER",
				"MushroomCow:LEATHER", "Chicken:FEATHER", "Sheep:WOOL" }) {
			LOOT.put(s.split(":")[0], Material.getMaterial(s.split(":")[1]));
		}
	}

	private void breakBlock(CraftPlayer player, Block block) {
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			System.out.println("[Server] " + player.getName() + " could not break " + block);
		} else {
			// The block just turns to air, with none of the item or experience drops a real break
			// gives.
			block.setType(Material.AIR);
			System.out.println("[Server] " + player.getName() + " broke " + block);
		}
	}

	// One natural spawn attempt, as the server's spawner does it near a player (or the spawn point).
	private boolean naturalSpawn(net.minecraft.server.@V@.World world) {
		double cx = 0, cz = 0;
		if (!world.players.isEmpty()) {
			EntityHuman near = world.players.get(random.nextInt(world.players.size()));
			cx = near.locX;
			cz = near.locZ;
		}
		List<BiomeMeta> metas = world.biome.getMobs(random.nextBoolean());
		int total = 0;
		for (BiomeMeta meta : metas) {
			total += meta.a;
		}
		if (total <= 0) {
			return false;
		}
		int roll = random.nextInt(total);
		BiomeMeta pick = null;
		for (BiomeMeta meta : metas) {
			if ((roll -= meta.a) < 0) {
				pick = meta;
				break;
			}
		}
		try {
			EntityInsentient entity = (EntityInsentient) pick.b.getConstructor(net.minecraft.server.@V@.World.class).newInstance(world);
			entity.setPositionRotation(Math.floor(cx) + random.nextInt(49) - 24 + 0.5, net.minecraft.server.@V@.World.GROUND_LEVEL + 1, Math.floor(cz) + random.nextInt(49) - 24 + 0.5, random.nextFloat() * 360, 0);
			return entity.canSpawn() && world.addEntity(entity, CreatureSpawnEvent.SpawnReason.NATURAL);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void list() {
		for (CraftWorld world : worlds.values()) {
			for (Entity entity : world.getHandle().entityList) {
				if (entity.dead) {
					continue;
				}
				StringBuilder s = new StringBuilder("#" + entity.id + " " + entity.getBukkitEntity().getType() + " " + entity.getClass().getSimpleName() + " " + world.getName()
						+ String.format(" %.1f,%.1f,%.1f", entity.locX, entity.locY, entity.locZ));
				if (entity instanceof EntityLiving) {
					EntityLiving living = (EntityLiving) entity;
					s.append(" name=\"").append(living.getCustomName()).append("\" health=").append(living.getHealth()).append("/").append(living.getMaxHealth());
					s.append(" fire=").append(entity.fireTicks).append(" equip=[");
					for (int slot = 0; slot < 5; slot++) {
						ItemStack item = living.getEquipment(slot);
						if (item != null) {
							s.append(" ").append(slot).append(":").append(CraftItemStack.asBukkitCopy(item).getType());
						}
					}
					s.append(" ] effects=[");
					for (MobEffect effect : living.effects.values()) {
						s.append(" ").append(org.bukkit.potion.PotionEffectType.getById(effect.getEffectId()).getName()).append(":").append(effect.getAmplifier());
					}
					s.append(" ]");
				} else if (entity.getBukkitEntity() instanceof org.bukkit.entity.Item) {
					s.append(" item=").append(((org.bukkit.entity.Item) entity.getBukkitEntity()).getItemStack());
				} else if (entity.getBukkitEntity() instanceof org.bukkit.entity.ExperienceOrb) {
					s.append(" exp=").append(((org.bukkit.entity.ExperienceOrb) entity.getBukkitEntity()).getExperience());
				}
				for (MetadataValue value : entity.getBukkitEntity().getMetadata("CustomMobs-Filename")) {
					s.append(" CustomMobs-Filename=").append(value.asString());
				}
				s.append(" saved-as=").append(EntityTypes.b(entity));
				System.out.println(s);
			}
		}
	}

	public Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Fixed at true; CraftBukkit reads it from the server settings.
	 */
	public boolean getOnlineMode() {
		return true;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (commandLine.startsWith("say ")) {
			System.out.println("[Server] " + commandLine.substring(4));
			for (CraftPlayer player : players.values()) {
				player.received.add("[Server] " + commandLine.substring(4));
			}
			return true;
		}
		// Only say is built in; CraftBukkit also runs vanilla commands and itself tells the sender
		// about an unknown command, which here is left to the caller.
		return pluginManager.dispatch(sender, commandLine);
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginCommand getPluginCommand(String name) {
		return pluginManager.getCommand(name);
	}

	/**
	 * Exact, case-sensitive name only; CraftBukkit's getPlayer also matches a case-insensitive
	 * name prefix.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}
}
