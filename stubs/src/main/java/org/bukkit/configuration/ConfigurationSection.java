// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a section of a configuration, addressed by '.'-separated paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Map<String, Object> getValues(boolean deep);
    boolean contains(String path);
    boolean isSet(String path);
    Object get(String path);
    Object get(String path, Object def);
    void set(String path, Object value);
    ConfigurationSection createSection(String path);
    ConfigurationSection getConfigurationSection(String path);
    boolean isConfigurationSection(String path);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    long getLong(String path);
    long getLong(String path, long def);
    double getDouble(String path);
    double getDouble(String path, double def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    boolean isInt(String path);
    boolean isDouble(String path);
    boolean isBoolean(String path);
    boolean isString(String path);
    boolean isList(String path);
    List<?> getList(String path);
    List<?> getList(String path, List<?> def);
    List<String> getStringList(String path);
    ItemStack getItemStack(String path);
    ItemStack getItemStack(String path, ItemStack def);
    String getName();
    String getCurrentPath();
}
