// Stand-in for the Bukkit API (the real server can't be had here): knows the loaded plug-ins and hands each
// event to the @EventHandler methods registered for its class, LOWEST priority first.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final List<Handler> handlers = new ArrayList<Handler>();

    private static final class Handler {
        final Listener listener;
        final Method method;
        final EventPriority priority;

        Handler(Listener listener, Method method, EventPriority priority) {
            this.listener = listener;
            this.method = method;
            this.priority = priority;
        }
    }

    /** Host side: makes a plug-in known by the name in its description. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getDescription().getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<Plugin>(plugins.values());
    }

    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is never used, so no enabled check is made, unlike Bukkit, which
        // refuses registration from a plug-in that is not enabled.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterTypes().length == 1) {
                handlers.add(new Handler(listener, m, h.priority()));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.priority));
    }

    public void callEvent(Event event) {
        List<Handler> now;
        synchronized (this) {
            now = new ArrayList<Handler>(handlers);
        }
        for (Handler h : now) {
            if (h.method.getParameterTypes()[0] == event.getHandlerClass()) {
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException e) {
                    // A handler's exception stops dispatch and reaches the caller here; Bukkit
                    // logs it and goes on to the remaining handlers.
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
