// Stand-in for Paper's API, not the real one.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();

    File getDataFolder();

    Logger getLogger();
}
