// Stand-in for Paper's API, not the real one.
package org.bukkit.configuration;

import java.util.*;

/** A view on one nested map of the file, so writes through a section reach the file. */
public class ConfigurationSection {
    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /** The value at a dotted path, or null. */
    public Object get(String path) {
        // An empty path looks up the key "" here, whereas Paper returns the section itself.
        Object value = map;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> m ? m.get(part) : null;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> m = map;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(m.get(parts[i]) instanceof Map)) {
                m.put(parts[i], new LinkedHashMap<String, Object>());
            }
            m = (Map<String, Object>) m.get(parts[i]);
        }
        if (value == null) {
            m.remove(parts[parts.length - 1]);
        } else {
            m.put(parts[parts.length - 1], value instanceof ConfigurationSection s ? s.map : value);
        }
    }

    public boolean contains(String path) { return get(path) != null; }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return Objects.toString(get(path), def); }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // Nested lists and maps are added as their toString text; Paper keeps only strings and
            // primitive wrappers.
            values.stream().filter(Objects::nonNull).forEach(v -> list.add(v.toString()));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
    }

    // RLGL only asks for the top level, so deep is not honoured.
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
}
