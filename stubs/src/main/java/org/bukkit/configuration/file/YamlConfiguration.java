// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): a configuration stored as YAML (SnakeYAML); ConfigurationSerializable values are written as maps with a "==" class key.
package org.bukkit.configuration.file;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private static final String CLASS_KEY = "==";

    @Override
    public String saveToString() {
        if (map.isEmpty()) return "";
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        return new Yaml(options).dump(toYaml(this));
    }

    private static Object toYaml(Object value) {
        Map<?, ?> entries;
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        if (value instanceof MemorySection) {
            entries = ((MemorySection) value).getValues(false);
        } else if (value instanceof ConfigurationSerializable) {
            // Always the class name; Bukkit writes a registered alias here when the class has one.
            result.put(CLASS_KEY, value.getClass().getName());
            entries = ((ConfigurationSerializable) value).serialize();
        } else if (value instanceof Map) {
            entries = (Map<?, ?>) value;
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object o : (List<?>) value) list.add(toYaml(o));
            return list;
        } else {
            return value;
        }
        for (Map.Entry<?, ?> e : entries.entrySet()) result.put(String.valueOf(e.getKey()), toYaml(e.getValue()));
        return result;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("Top level is not a map");
        Map<?, ?> values = root == null ? new LinkedHashMap<Object, Object>() : (Map<?, ?>) fromYaml(root);
        map.clear();
        for (Map.Entry<?, ?> e : values.entrySet()) set(String.valueOf(e.getKey()), e.getValue());
    }

    // Plain maps/lists from SnakeYAML; maps holding a "==" key become objects via their class's static deserialize(Map).
    private static Object fromYaml(Object value) throws InvalidConfigurationException {
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object o : (List<?>) value) list.add(fromYaml(o));
            return list;
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) result.put(String.valueOf(e.getKey()), fromYaml(e.getValue()));
        Object className = result.remove(CLASS_KEY);
        if (className == null) return result;
        try {
            // Only a static deserialize(Map) on a class found by its name is tried; Bukkit also
            // resolves aliases and accepts valueOf(Map) or a Map constructor.
            return Class.forName(String.valueOf(className)).getMethod("deserialize", Map.class).invoke(null, result);
        } catch (InvocationTargetException e) {
            throw new InvalidConfigurationException("Could not deserialize " + className + ": " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new InvalidConfigurationException("Could not deserialize " + className + ": " + e, e);
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (java.nio.file.NoSuchFileException | java.io.FileNotFoundException e) {
            // A missing file is an empty configuration, with nothing logged.
        } catch (Exception e) { // IOException or InvalidConfigurationException
            // The error is printed to standard error on one line, where Bukkit logs it at SEVERE
            // through the server logger.
            System.err.println("[SEVERE] Cannot load " + file + ": " + String.valueOf(e).replaceAll("\\s*\n\\s*", " ").trim());
        }
        return config;
    }
}
