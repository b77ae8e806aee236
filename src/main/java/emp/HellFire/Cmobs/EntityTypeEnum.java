package emp.HellFire.Cmobs;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.EntityType;

/**
 * The mob types of CustomMobs. Each holds its Bukkit EntityType and the names of AllowedMobs.MOBS
 * that stand for it.
 */
public enum EntityTypeEnum {
	/**
	 * fromName returns the first constant holding a name, so each name may appear in only one
	 * constant. BABYZOMBIE gives ZOMBIE.
	 */
	ZOMBIE(EntityType.ZOMBIE, "ZOMBIE", "BABYZOMBIE"),
	SKELETON(EntityType.SKELETON, "SKELETON", "WITHERSKELETON"),
	PIG_ZOMBIE(EntityType.PIG_ZOMBIE, "PIGZOMBIE", "BABYPIGMAN"),
	CREEPER(EntityType.CREEPER, "CREEPER"),
	WOLF(EntityType.WOLF, "WOLF"),
	SPIDER(EntityType.SPIDER, "SPIDER"),
	CAVE_SPIDER(EntityType.CAVE_SPIDER, "CAVESPIDER"),
	BLAZE(EntityType.BLAZE, "BLAZE"),
	SILVERFISH(EntityType.SILVERFISH, "SILVERFISH"),
	ENDERMAN(EntityType.ENDERMAN, "ENDERMAN"),
	HORSE(EntityType.HORSE, "HORSE"),
	VILLAGER(EntityType.VILLAGER, "VILLAGER", "BABYVILLAGER"),
	GHAST(EntityType.GHAST, "GHAST"),
	IRON_GOLEM(EntityType.IRON_GOLEM, "VILLAGERGOLEM"),
	WITCH(EntityType.WITCH, "WITCH"),
	SLIME(EntityType.SLIME, "SLIME"),
	/**
	 * Names match exactly after upper-casing: "MAGMACUBE" finds nothing, only "LAVASLIME" does;
	 * the same holds for "VILLAGERGOLEM" and "OZELOT".
	 */
	MAGMA_CUBE(EntityType.MAGMA_CUBE, "LAVASLIME"),
	GIANT(EntityType.GIANT, "GIANT"),
	PIG(EntityType.PIG, "PIG"),
	SHEEP(EntityType.SHEEP, "SHEEP"),
	COW(EntityType.COW, "COW"),
	CHICKEN(EntityType.CHICKEN, "CHICKEN"),
	OCELOT(EntityType.OCELOT, "OZELOT");

	private final EntityType entityType;
	private final List<String> names;

	private EntityTypeEnum(EntityType entityType, String... names) {
		this.entityType = entityType;
		this.names = Arrays.asList(names);
	}

	public EntityType getEntityType() {
		return entityType;
	}

	/**
	 * @param name
	 *            A mob type of AllowedMobs.MOBS, in any case
	 * @return The type it stands for, or null for an unknown name
	 */
	public static EntityTypeEnum fromName(String name) {
		if (name == null) {
			return null;
		}
		// Locale.ENGLISH keeps upper-casing independent of the server locale, such as the Turkish
		// dotted and dotless i.
		String upper = name.toUpperCase(Locale.ENGLISH);
		for (EntityTypeEnum type : values()) {
			if (type.names.contains(upper)) {
				return type;
			}
		}
		return null;
	}
}
