// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): per-object metadata storage that entity implementations delegate to.
package org.bukkit.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.Plugin;

public class MetadataStore {
    private final Map<String, List<MetadataValue>> values = new HashMap<String, List<MetadataValue>>();

    /**
     * A value whose owning plugin is null is stored here, whereas Bukkit's metadata store rejects
     * a null plugin.
     */
    public synchronized void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = values.get(key);
        if (list == null) values.put(key, list = new ArrayList<MetadataValue>());
        for (Iterator<MetadataValue> it = list.iterator(); it.hasNext(); )
            if (it.next().getOwningPlugin() == value.getOwningPlugin()) it.remove();
        list.add(value);
    }

    public synchronized List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> list = values.get(key);
        return list == null ? Collections.<MetadataValue>emptyList() : Collections.unmodifiableList(new ArrayList<MetadataValue>(list));
    }

    public synchronized boolean hasMetadata(String key) { return values.containsKey(key); }

    public synchronized void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> list = values.get(key);
        if (list == null) return;
        for (Iterator<MetadataValue> it = list.iterator(); it.hasNext(); )
            if (it.next().getOwningPlugin() == owningPlugin) it.remove();
        if (list.isEmpty()) values.remove(key);
    }
}
