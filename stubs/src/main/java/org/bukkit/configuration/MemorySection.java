// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): an in-memory, insertion-ordered configuration section.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
    private final String name, path;

    protected MemorySection() { name = ""; path = ""; }

    protected MemorySection(MemorySection parent, String name) {
        this.name = name;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    public String getName() { return name; }
    public String getCurrentPath() { return path; }

    // The section directly holding the last path element, or null (when create is false) if it does not exist.
    private MemorySection holder(String path, boolean create) {
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (!create) return null;
                next = new MemorySection(section, parts[i]);
                section.map.put(parts[i], next);
            }
            section = (MemorySection) next;
        }
        return section;
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    public Object get(String path) { return get(path, null); }

    /**
     * Only this section's own values are read; Bukkit's get falls back to the root's default
     * values, which this stub does not keep.
     */
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection h = holder(path, false);
        Object value = h == null ? null : h.map.get(last(path));
        return value == null ? def : value;
    }

    public void set(String path, Object value) {
        MemorySection h = holder(path, value != null);
        if (h == null) return;
        String key = last(path);
        if (value == null) h.map.remove(key);
        else h.map.put(key, h.convert(key, value));
    }

    private Object convert(String key, Object value) {
        Map<?, ?> entries;
        if (value instanceof ConfigurationSection) entries = ((ConfigurationSection) value).getValues(false);
        else if (value instanceof Map) entries = (Map<?, ?>) value;
        else return value;
        MemorySection section = new MemorySection(this, key);
        for (Map.Entry<?, ?> e : entries.entrySet()) {
            String k = String.valueOf(e.getKey());
            if (e.getValue() != null) section.map.put(k, section.convert(k, e.getValue()));
        }
        return section;
    }

    public ConfigurationSection createSection(String path) {
        MemorySection h = holder(path, true);
        MemorySection section = new MemorySection(h, last(path));
        h.map.put(last(path), section);
        return section;
    }

    public Set<String> getKeys(boolean deep) { return getValues(deep).keySet(); }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof MemorySection)
                for (Map.Entry<String, Object> sub : ((MemorySection) e.getValue()).getValues(true).entrySet())
                    result.put(e.getKey() + "." + sub.getKey(), sub.getValue());
        }
        return result;
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isSet(String path) { return get(path) != null; }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : String.valueOf(value);
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) {
        Object value = get(path);
        if (value instanceof Number) return ((Number) value).intValue();
        // Text such as "12" is parsed here, and getLong and getDouble do the same; Bukkit's number
        // getters return the default for any value that is not a Number.
        try { return value instanceof String ? Integer.parseInt(((String) value).trim()) : def; } catch (NumberFormatException e) { return def; }
    }

    public long getLong(String path) { return getLong(path, 0L); }

    public long getLong(String path, long def) {
        Object value = get(path);
        if (value instanceof Number) return ((Number) value).longValue();
        try { return value instanceof String ? Long.parseLong(((String) value).trim()) : def; } catch (NumberFormatException e) { return def; }
    }

    public double getDouble(String path) { return getDouble(path, 0.0); }

    public double getDouble(String path, double def) {
        Object value = get(path);
        if (value instanceof Number) return ((Number) value).doubleValue();
        try { return value instanceof String ? Double.parseDouble(((String) value).trim()) : def; } catch (NumberFormatException e) { return def; }
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public boolean isInt(String path) { return get(path) instanceof Integer; }
    public boolean isDouble(String path) { return get(path) instanceof Double; }
    public boolean isBoolean(String path) { return get(path) instanceof Boolean; }
    public boolean isString(String path) { return get(path) instanceof String; }
    public boolean isList(String path) { return get(path) instanceof List; }

    public List<?> getList(String path) { return getList(path, null); }

    public List<?> getList(String path, List<?> def) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<String>();
        Object value = get(path);
        if (value instanceof List)
            for (Object o : (List<?>) value)
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character)
                    result.add(String.valueOf(o));
        return result;
    }

    public ItemStack getItemStack(String path) { return getItemStack(path, null); }

    public ItemStack getItemStack(String path, ItemStack def) {
        Object value = get(path);
        return value instanceof ItemStack ? (ItemStack) value : def;
    }
}
