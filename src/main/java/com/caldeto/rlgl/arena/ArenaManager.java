/*
 * Keeps every arena in an insertion-ordered map keyed by name and mirrors it to arenas.yml in the
 * plugin's data folder. The constructor loads the file at once, and each create or delete rewrites
 * the whole file from the map, so the file holds only what the map holds. Locations are stored as
 * world name, coordinates, yaw and pitch, and a region as its min and max corner locations. Absent
 * keys read back as null, so an arena can be saved half set up and loaded the same way.
 */
package com.caldeto.rlgl.arena;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.game.LifeMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Arenas by lower-case name, kept in arenas.yml under arenas.<name>.
 */
public class ArenaManager {
    private final RLGLPlugin plugin;
    private final File file;
    /**
     * LinkedHashMap keeps arenas in file order after a load and in creation order after that, and
     * getArenas returns them in that order.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();

    public ArenaManager(RLGLPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "arenas.yml");
        load();
    }

    /**
     * Replaces the arenas in memory with the file's.
     */
    public void load() {
        // Cleared first, so an arena deleted from the file by hand is dropped on reload instead of
        // lingering from memory.
        arenas.clear();
        ConfigurationSection root = YamlConfiguration.loadConfiguration(file).getConfigurationSection("arenas");
        if (root == null) {
            return;
        }
        for (String name : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(name);
            if (section == null) {
                continue;
            }
            // Starting from the configured defaults means any key missing below keeps that
            // default; for example, no max-players key and no arena-defaults.max-players gives 16.
            Arena arena = newArena(name);
            arena.setEnabled(section.getBoolean("enabled", false));
            arena.setLobby(readLocation(section, "lobby"));
            arena.setSpawn(readLocation(section, "spawn"));
            arena.setFinishSpawn(readLocation(section, "finish-spawn"));
            arena.setPlayRegion(readRegion(section, "play-region"));
            arena.setSpectatorRegion(readRegion(section, "spectator-region"));
            arena.setStartLinePoint1(readLocation(section, "start-line.point1"));
            arena.setStartLinePoint2(readLocation(section, "start-line.point2"));
            arena.setFinishLinePoint1(readLocation(section, "finish-line.point1"));
            arena.setFinishLinePoint2(readLocation(section, "finish-line.point2"));
            arena.setMinPlayers(section.getInt("min-players", arena.getMinPlayers()));
            arena.setMaxPlayers(section.getInt("max-players", arena.getMaxPlayers()));
            arena.setCountdownSeconds(section.getInt("countdown-seconds", arena.getCountdownSeconds()));
            // The setters mark both values as configured, so the flags are restored after them.
            arena.setDurationSeconds(section.getInt("duration-seconds", arena.getDurationSeconds()));
            // The stored name is upper-cased before valueOf, so continuous reads as CONTINUOUS;
            // text that names no constant makes valueOf throw.
            arena.setLifeMode(LifeMode.valueOf(section.getString("life-mode", arena.getLifeMode().name()).toUpperCase(Locale.ROOT)));
            arena.setDurationConfigured(section.getBoolean("duration-configured", false));
            arena.setLifeModeConfigured(section.getBoolean("life-mode-configured", false));
            arenas.put(arena.getName(), arena);
        }
    }

    public void save() {
        // A fresh configuration rather than the loaded one, so keys for deleted arenas or cleared
        // locations disappear from the file.
        YamlConfiguration config = new YamlConfiguration();
        for (Arena arena : arenas.values()) {
            String path = "arenas." + arena.getName();
            config.set(path + ".enabled", arena.isEnabled());
            writeLocation(config, path + ".lobby", arena.getLobby());
            writeLocation(config, path + ".spawn", arena.getSpawn());
            writeLocation(config, path + ".finish-spawn", arena.getFinishSpawn());
            writeRegion(config, path + ".play-region", arena.getPlayRegion());
            writeRegion(config, path + ".spectator-region", arena.getSpectatorRegion());
            writeLocation(config, path + ".start-line.point1", arena.getStartLinePoint1());
            writeLocation(config, path + ".start-line.point2", arena.getStartLinePoint2());
            writeLocation(config, path + ".finish-line.point1", arena.getFinishLinePoint1());
            writeLocation(config, path + ".finish-line.point2", arena.getFinishLinePoint2());
            config.set(path + ".min-players", arena.getMinPlayers());
            config.set(path + ".max-players", arena.getMaxPlayers());
            config.set(path + ".countdown-seconds", arena.getCountdownSeconds());
            config.set(path + ".duration-seconds", arena.getDurationSeconds());
            config.set(path + ".life-mode", arena.getLifeMode().name());
            config.set(path + ".duration-configured", arena.isDurationConfigured());
            config.set(path + ".life-mode-configured", arena.isLifeModeConfigured());
        }
        // A failed write is only logged; the map keeps the changes, and the next save tries the
        // whole file again.
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save arenas.yml: " + e.getMessage());
        }
    }

    /**
     * Null when no arena has this name, in any case.
     */
    public Arena getArena(String name) {
        return arenas.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * An arena that already has this name is returned as it is, so its setup is never lost.
     */
    public Arena createArena(String name) {
        // computeIfAbsent passes the lower-cased key to newArena, so Court creates an arena named
        // court; the file is saved even when the arena already existed.
        Arena arena = arenas.computeIfAbsent(name.toLowerCase(Locale.ROOT), this::newArena);
        save();
        return arena;
    }

    /**
     * Lower-cases the name like getArena, and returns false without touching the file when no
     * arena had that name.
     */
    public boolean deleteArena(String name) {
        if (arenas.remove(name.toLowerCase(Locale.ROOT)) == null) {
            return false;
        }
        save();
        return true;
    }

    public List<Arena> getArenas() {
        // A copy, so callers can iterate or change it without touching the map.
        return new ArrayList<>(arenas.values());
    }

    private Arena newArena(String name) {
        // Reads the plugin config on each call, so a config reload changes the defaults of arenas
        // created or loaded afterwards; the numbers here are fallbacks for when the config lacks a
        // key.
        return new Arena(name,
                plugin.getConfig().getInt("arena-defaults.min-players", 2),
                plugin.getConfig().getInt("arena-defaults.max-players", 16),
                plugin.getConfig().getInt("arena-defaults.countdown-seconds", 10),
                plugin.getConfig().getInt("arena-defaults.duration-seconds", 120),
                LifeMode.valueOf(plugin.getConfig().getString("arena-defaults.life-mode", "CONTINUOUS").toUpperCase(Locale.ROOT)));
    }

    private static void writeLocation(YamlConfiguration config, String path, Location location) {
        if (location == null) {
            return;
        }
        // Setting a null value removes the key, so a location without a world is written without
        // one and reads back world-less.
        config.set(path + ".world", location.getWorld() == null ? null : location.getWorld().getName());
        config.set(path + ".x", location.getX());
        config.set(path + ".y", location.getY());
        config.set(path + ".z", location.getZ());
        // Yaw and pitch are floats; they are stored as doubles and narrowed again in readLocation.
        config.set(path + ".yaw", (double) location.getYaw());
        config.set(path + ".pitch", (double) location.getPitch());
    }

    /**
     * Null when the path is absent; a world that is not loaded leaves the location without one.
     */
    private static Location readLocation(ConfigurationSection section, String path) {
        ConfigurationSection point = section.getConfigurationSection(path);
        if (point == null) {
            return null;
        }
        String worldName = point.getString("world");
        World world = worldName == null ? null : Bukkit.getWorld(worldName);
        // A coordinate missing from the section reads as 0.
        return new Location(world, point.getDouble("x", 0), point.getDouble("y", 0), point.getDouble("z", 0),
                (float) point.getDouble("yaw", 0), (float) point.getDouble("pitch", 0));
    }

    private static void writeRegion(YamlConfiguration config, String path, CuboidRegion region) {
        if (region != null) {
            // The corners come from getMin and getMax, so they are whole-block coordinates with
            // zero yaw and pitch.
            writeLocation(config, path + ".min", region.getMin());
            writeLocation(config, path + ".max", region.getMax());
        }
    }

    private static CuboidRegion readRegion(ConfigurationSection section, String path) {
        Location min = readLocation(section, path + ".min");
        Location max = readLocation(section, path + ".max");
        // A region needs both corners, and with either one missing the arena has no region; the
        // region's world comes from the min corner.
        return min == null || max == null ? null : new CuboidRegion(min, max);
    }
}
