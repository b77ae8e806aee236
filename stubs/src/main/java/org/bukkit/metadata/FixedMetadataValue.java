// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a metadata value holding a fixed object.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owner;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) { this.owner = owningPlugin; this.value = value; }

    public Object value() { return value; }
    public String asString() { return value == null ? "" : String.valueOf(value); }

    /**
     * A Boolean gives 1 or 0 here, whereas Bukkit's number conversion gives 0 for either value,
     * and this stub also trims strings before parsing them.
     */
    public int asInt() {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        try { return value == null ? 0 : Integer.parseInt(value.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    public Plugin getOwningPlugin() { return owner; }
}
