// Stand-in for Paper's API, not the real one.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.yaml.snakeyaml.*;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() {
        super(new LinkedHashMap<>());
    }

    /** A missing or unreadable file gives an empty configuration, as on the real server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(in) instanceof Map<?, ?> root) {
                config.map.putAll(withStringKeys(root));
            }
        } catch (IOException | RuntimeException e) {
            if (file.exists()) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    // Keys such as 1 or true load as numbers or booleans; paths are strings.
    private static Map<String, Object> withStringKeys(Map<?, ?> raw) {
        Map<String, Object> map = new LinkedHashMap<>();
        raw.forEach((k, v) -> map.put(String.valueOf(k), v instanceof Map<?, ?> m ? withStringKeys(m) : v));
        return map;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
