// Stand-in for Paper's API, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration(Map<String, Object> root) {
        super(root);
    }

    public abstract void save(File file) throws IOException;
}
