// Stand-in for the Bukkit 1.7 API (CraftBukkit 1.7 server stand-in): loads plugin jars/directories through one shared class loader, keeps their commands and dispatches events.
package org.bukkit.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {
    /**
     * All plugins share this one class loader, so each can load the others' classes; CraftBukkit
     * gives each plugin its own loader.
     */
    private static final class SharedLoader extends URLClassLoader {
        SharedLoader(ClassLoader parent) { super(new URL[0], parent); }
        void add(URL url) { addURL(url); }
    }

    private static final class Registration {
        final Listener listener; final Method method; final Plugin plugin; final EventHandler handler;
        Registration(Listener l, Method m, Plugin p, EventHandler h) { listener = l; method = m; plugin = p; handler = h; }
    }

    private final Server server;
    private final SharedLoader loader = new SharedLoader(SimplePluginManager.class.getClassLoader());
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private volatile List<Registration> handlers = Collections.emptyList();

    public SimplePluginManager(Server server) { this.server = server; }

    /**
     * Jars load in file-name order, with no ordering by depend or softdepend, and a folder that
     * cannot be listed gives an empty array, where Bukkit throws IllegalArgumentException for a
     * path that is not a directory.
     */
    public Plugin[] loadPlugins(File directory) {
        List<Plugin> loaded = new ArrayList<Plugin>();
        File[] jars = directory.listFiles();
        if (jars == null) return new Plugin[0];
        Arrays.sort(jars);
        for (File jar : jars) {
            if (!jar.isFile() || !jar.getName().endsWith(".jar")) continue;
            try {
                loaded.add(loadPlugin(jar, directory));
            } catch (RuntimeException e) {
                System.err.println("Could not load '" + jar.getPath() + "' in folder '" + directory.getPath() + "'");
                e.printStackTrace();
            }
        }
        return loaded.toArray(new Plugin[0]);
    }

    public Plugin loadPlugin(File source) { return loadPlugin(source, new File("plugins")); }

    public synchronized Plugin loadPlugin(File source, File pluginsFolder) {
        try {
            PluginDescriptionFile description;
            if (source.isDirectory()) {
                InputStream in = new FileInputStream(new File(source, "plugin.yml"));
                try { description = new PluginDescriptionFile(in); } finally { in.close(); }
            } else {
                JarFile jar = new JarFile(source);
                try {
                    ZipEntry entry = jar.getEntry("plugin.yml");
                    if (entry == null) throw new IllegalArgumentException("Jar does not contain plugin.yml");
                    InputStream in = jar.getInputStream(entry);
                    try { description = new PluginDescriptionFile(in); } finally { in.close(); }
                } finally { jar.close(); }
            }
            loader.add(source.toURI().toURL());
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
            JavaPlugin plugin = main.getDeclaredConstructor().newInstance();
            plugin.init(server, description, new File(pluginsFolder, description.getName()), loader);
            // Commands are registered at load time and only under their own names; CraftBukkit
            // registers them on enable and also adds the aliases from plugin.yml.
            for (String name : description.getCommands().keySet())
                commands.put(name.toLowerCase(Locale.ENGLISH), new PluginCommand(name, plugin));
            // A later plugin with the same name replaces the earlier one here, where Bukkit
            // refuses it as ambiguous.
            plugins.put(description.getName(), plugin);
            return plugin;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not load plugin from " + source + ": " + e, e);
        }
    }

    public synchronized PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ENGLISH));
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = getCommand(parts[0]);
        if (command == null) return false;
        command.execute(sender, parts[0].toLowerCase(Locale.ENGLISH), Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    public synchronized Plugin getPlugin(String name) { return plugins.get(name); }

    public synchronized Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    /**
     * Neither enabling nor disabling fires PluginEnableEvent or PluginDisableEvent, which Bukkit
     * does.
     */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        if (plugin instanceof JavaPlugin) ((JavaPlugin) plugin).setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            System.err.println("Error occurred while enabling " + plugin.getName() + " (Is it up to date?)");
            t.printStackTrace();
            if (plugin instanceof JavaPlugin) ((JavaPlugin) plugin).setEnabled(false);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            System.err.println("Error occurred while disabling " + plugin.getName() + " (Is it up to date?)");
            t.printStackTrace();
        }
        if (plugin instanceof JavaPlugin) ((JavaPlugin) plugin).setEnabled(false);
        synchronized (this) {
            List<Registration> kept = new ArrayList<Registration>();
            for (Registration r : handlers) if (r.plugin != plugin) kept.add(r);
            handlers = kept;
        }
        Object scheduler = server == null ? null : server.getScheduler();
        if (scheduler instanceof CraftScheduler) ((CraftScheduler) scheduler).cancelTasks(plugin);
    }

    /**
     * Unlike Bukkit, this does not throw when the plugin is not enabled yet.
     */
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<Method>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        List<Registration> all = new ArrayList<Registration>(handlers);
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.getParameterTypes().length != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            all.add(new Registration(listener, m, plugin, eh));
        }
        Collections.sort(all, new Comparator<Registration>() { // stable: keeps registration order within a priority
            public int compare(Registration a, Registration b) {
                return a.handler.priority().compareTo(b.handler.priority());
            }
        });
        handlers = all;
    }

    public void callEvent(Event event) {
        for (Registration r : handlers) {
            if (!r.method.getParameterTypes()[0].isAssignableFrom(event.getClass()) || !r.plugin.isEnabled()) continue;
            if (r.handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (Throwable t) {
                Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                System.err.println("Could not pass event " + event.getEventName() + " to " + r.plugin.getName());
                cause.printStackTrace();
            }
        }
    }
}
