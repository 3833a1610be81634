// Stand-in for Paper's API, not the real one.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String name;

    /**
     * Paper rejects invalid key characters; no check here.
     */
    public NamespacedKey(Plugin plugin, String key) {
        this.name = plugin.getName().toLowerCase(Locale.ROOT) + ":" + key;
    }

    @Override
    public boolean equals(Object o) { return o instanceof NamespacedKey k && name.equals(k.name); }

    @Override
    public int hashCode() { return name.hashCode(); }

    @Override
    public String toString() { return name; }
}
