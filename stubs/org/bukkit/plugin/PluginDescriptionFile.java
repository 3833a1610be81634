// Stand-in for Paper's API, not the real one.
package org.bukkit.plugin;

/** What plugin.yml says about the plug-in. */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
}
