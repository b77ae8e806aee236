// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a stack of items.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

/**
 * This stub has no item meta, so equals, hashCode, clone and serialize cover only type, amount and
 * durability, whereas Bukkit's versions also take meta into account.
 */
public class ItemStack implements ConfigurationSerializable, Cloneable {
    private Material type;
    private int amount;
    private short durability;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }
    public ItemStack(Material type, int amount, short damage) { this.type = type; this.amount = amount; this.durability = damage; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }

    @Override
    public ItemStack clone() {
        try { return (ItemStack) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ItemStack)) return false;
        ItemStack o = (ItemStack) obj;
        return type == o.type && amount == o.amount && durability == o.durability;
    }

    @Override
    public int hashCode() { return ((type == null ? 0 : type.hashCode()) * 31 + amount) * 31 + durability; }

    @Override
    public String toString() { return "ItemStack{" + type + " x " + amount + "}"; }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (durability != 0) map.put("damage", durability);
        return map;
    }

    /**
     * An unknown type name gives a stack with a null type here, whereas Bukkit's constructor fails
     * on a null Material.
     */
    public static ItemStack deserialize(Map<String, Object> args) {
        Object amount = args.get("amount"), damage = args.get("damage");
        return new ItemStack(Material.getMaterial(String.valueOf(args.get("type"))),
                amount instanceof Number ? ((Number) amount).intValue() : 1,
                damage instanceof Number ? ((Number) damage).shortValue() : 0);
    }
}
