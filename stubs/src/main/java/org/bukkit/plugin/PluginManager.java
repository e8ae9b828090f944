// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Hands each event to the @EventHandler methods that take its type. */
public class PluginManager {
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, plugin);
    }

    public void callEvent(Event event) {
        for (Listener listener : new ArrayList<>(listeners.keySet())) {
            // Only public methods are found here; Bukkit also takes the listener class's own
            // non-public handlers.
            for (Method method : listener.getClass().getMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || !method.getParameterTypes()[0].isInstance(event) || handler.ignoreCancelled() && event.isCancelled()) continue;
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException e) {
                    e.getCause().printStackTrace();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The host's own: drops the listeners of a plug-in that is disabled. */
    public void unregisterAll(Plugin plugin) {
        listeners.values().removeIf(plugin::equals);
    }
}
