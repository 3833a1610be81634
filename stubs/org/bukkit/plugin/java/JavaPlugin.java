// Stand-in for Paper's API, not the real one.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;

    /** Called by the stand-in server before onEnable, where the real loader sets a plug-in up. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        // Log lines go to the server's output like everything else it prints.
        logger.setUseParentHandlers(false);
        logger.addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord r) { server.print("[" + getName() + "] " + r.getLevel() + ": " + r.getMessage()); }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    @Override
    public String getName() { return description.getName(); }
    @Override
    public File getDataFolder() { return dataFolder; }
    @Override
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }
    /**
     * Only the file in the data folder is read; Bukkit's JavaPlugin also sets the jar's config.yml
     * as the defaults, which this stub skips.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    public void saveResource(String name, boolean replace) {
        Path target = dataFolder.toPath().resolve(name);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalArgumentException("The plug-in has no resource " + name);
            }
            // With replace false, an existing file is skipped silently; Bukkit logs a warning
            // instead.
            if (replace || !Files.exists(target)) {
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            logger.severe("Could not save " + name + ": " + e);
        }
    }
}
