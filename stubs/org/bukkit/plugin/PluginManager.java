// Stand-in for Paper's API, not the real one.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.Consumer;
import org.bukkit.event.*;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, boolean ignoreCancelled) {
    }

    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Consumer<Throwable> errors;

    public PluginManager(Consumer<Throwable> errors) {
        this.errors = errors;
    }

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            // Only public methods are scanned, and the annotation's priority is never read, so
            // handlers run in registration order; Bukkit also registers non-public handler methods
            // and calls handlers by EventPriority, lowest first.
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true); // the listener class itself may not be public
                handlers.add(new Handler(plugin, listener, method, annotation.ignoreCancelled()));
            }
        }
    }

    // A disabled plug-in hears no more events, as on a real server.
    public void disablePlugin(Plugin plugin) {
        handlers.removeIf(h -> h.plugin == plugin);
    }

    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (h.method.getParameterTypes()[0].isInstance(event) && !(h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled())) {
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException e) {
                    errors.accept(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
