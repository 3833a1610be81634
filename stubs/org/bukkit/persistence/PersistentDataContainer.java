// Stand-in for Paper's API, not the real one.
package org.bukkit.persistence;

import java.util.*;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

    /** Null when absent or stored as another type. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // Paper throws on a type mismatch instead of giving null.
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer c && values.equals(c.values); }

    @Override
    public int hashCode() { return values.hashCode(); }
}
