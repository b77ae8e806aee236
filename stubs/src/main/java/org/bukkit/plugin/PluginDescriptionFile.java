// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): the contents of a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name, main, version;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<String, Map<String, Object>>();
    private final List<String> depend = new ArrayList<String>();

    /**
     * A missing name, main or version becomes the string "null" here, whereas Bukkit rejects such
     * a file with InvalidDescriptionException; softdepend and loadbefore are not read.
     */
    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> map = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        version = String.valueOf(map.get("version"));
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> props = new LinkedHashMap<String, Object>();
                if (e.getValue() instanceof Map)
                    for (Map.Entry<?, ?> p : ((Map<?, ?>) e.getValue()).entrySet()) props.put(String.valueOf(p.getKey()), p.getValue());
                commands.put(String.valueOf(e.getKey()), props);
            }
        }
        if (map.get("depend") instanceof List)
            for (Object o : (List<?>) map.get("depend")) depend.add(String.valueOf(o));
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public Map<String, Map<String, Object>> getCommands() { return Collections.unmodifiableMap(commands); }
    public List<String> getDepend() { return Collections.unmodifiableList(depend); }
}
