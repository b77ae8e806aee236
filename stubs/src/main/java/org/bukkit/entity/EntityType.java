// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): entity types with their 1.7 save names and type ids.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This enum has fewer constants than Bukkit's, which also lists entities such as ARROW and
 * MINECART, so fromName and fromId return null for those here.
 */
public enum EntityType {
    DROPPED_ITEM("Item", 1), EXPERIENCE_ORB("XPOrb", 2), CREEPER("Creeper", 50), SKELETON("Skeleton", 51),
    SPIDER("Spider", 52), GIANT("Giant", 53), ZOMBIE("Zombie", 54), SLIME("Slime", 55), GHAST("Ghast", 56),
    PIG_ZOMBIE("PigZombie", 57), ENDERMAN("Enderman", 58), CAVE_SPIDER("CaveSpider", 59),
    SILVERFISH("Silverfish", 60), BLAZE("Blaze", 61), MAGMA_CUBE("LavaSlime", 62), ENDER_DRAGON("EnderDragon", 63),
    WITHER("WitherBoss", 64), BAT("Bat", 65), WITCH("Witch", 66), PIG("Pig", 90), SHEEP("Sheep", 91),
    COW("Cow", 92), CHICKEN("Chicken", 93), SQUID("Squid", 94), WOLF("Wolf", 95), MUSHROOM_COW("MushroomCow", 96),
    SNOWMAN("SnowMan", 97), OCELOT("Ozelot", 98), IRON_GOLEM("VillagerGolem", 99), HORSE("EntityHorse", 100),
    VILLAGER("Villager", 120), PLAYER(null, -1), UNKNOWN(null, -1);

    private static final Map<String, EntityType> BY_NAME = new HashMap<String, EntityType>();
    private static final Map<Integer, EntityType> BY_ID = new HashMap<Integer, EntityType>();
    static {
        for (EntityType t : values()) {
            if (t.name != null) BY_NAME.put(t.name.toLowerCase(Locale.ENGLISH), t);
            if (t.typeId > 0) BY_ID.put(t.typeId, t);
        }
    }

    private final String name;
    private final int typeId;

    EntityType(String name, int typeId) { this.name = name; this.typeId = typeId; }

    public String getName() { return name; }
    public int getTypeId() { return typeId; }

    public static EntityType fromName(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ENGLISH));
    }

    public static EntityType fromId(int id) { return BY_ID.get(id); }
}
