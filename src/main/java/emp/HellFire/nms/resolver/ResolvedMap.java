package emp.HellFire.nms.resolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The resolved spawn settings: "Biome", "World" and "Region" map their key to the entities, and
 * "NoBiome" holds the biome-independent entities under "NoKey".
 */
public class ResolvedMap extends HashMap<String, Map> {

    /**
     * Builds a new map on each call, so callers never share one map.
     */
    public static ResolvedMap getEmptyMap() {
        ResolvedMap map = new ResolvedMap();
        map.put("Biome", new HashMap());
        map.put("World", new HashMap());
        map.put("Region", new HashMap());
        Map noBiome = new HashMap();
        // Unlike the other three entries, NoBiome's single key holds a list, not a map.
        noBiome.put("NoKey", new ArrayList());
        map.put("NoBiome", noBiome);
        return map;
    }
}
