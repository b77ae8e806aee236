/*
 * Holds the fixed set of mob type keys: an uppercase list for lookups and a single comma-separated
 * text to show to players.
 */
package emp.HellFire.Cmobs;

import java.util.Arrays;
import java.util.List;

public class AllowedMobs {
	private static String[] arr_mobs = { "ZOMBIE", "SKELETON", "PIGZOMBIE",
			"CREEPER", "WOLF", "SPIDER", "CAVESPIDER", "BLAZE", "SILVERFISH",
			"ENDERMAN", "WITHERSKELETON", "HORSE", "BABYZOMBIE", "BABYPIGMAN",
			"BABYVILLAGER", "GHAST", "VILLAGERGOLEM", "WITCH", "SLIME",
			"LAVASLIME", "VILLAGER", "GIANT", "PIG", "SHEEP", "COW", "CHICKEN",
			"OZELOT" };
	/**
	 * Arrays.asList gives a fixed-size list backed by arr_mobs, so add or remove throws
	 * UnsupportedOperationException, and contains checks the entries one by one with
	 * case-sensitive equals.
	 */
	public static final List<String> MOBS = Arrays.asList(arr_mobs);
	public static final String MOBS_AS_STRING = "Zombie, Skeleton, PigZombie, Creeper, Wolf, Spider, Cavespider, Blaze, Silverfish, Enderman, Witherskeleton, Babyzombie, Babypigman, Babyvillager, Ghast, VillagerGolem, Witch, Slime, Lavaslime, Villager, Giant, Pig, Sheep, Cow, Chicken, Ozelot";
}
