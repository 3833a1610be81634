/*
 * Counts per-player events in a YAML document held in memory and written to stats.yml after every
 * increment. Each add refreshes the player's stored name when they are online, and top later uses
 * that name to label leaderboard entries. load replaces the in-memory document with the file's
 * contents.
 */
package com.caldeto.rlgl.manager;

import com.caldeto.rlgl.RLGLPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Per-player counts in stats.yml under players.<uuid>, beside the last known name for the
 * leaderboards. Keys: arena-wins, arena-flawless, global-flawless, deaths.
 */
public class StatsManager {
    private final RLGLPlugin plugin;
    private final File file;
    private YamlConfiguration data = new YamlConfiguration();

    public StatsManager(RLGLPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        load();
    }

    public void load() {
        data = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save stats.yml: " + e.getMessage());
        }
    }

    public void addDeath(UUID uuid) {
        add(uuid, "deaths");
    }

    public void addGlobalFlawless(UUID uuid) {
        add(uuid, "global-flawless");
    }

    public void addArenaWin(UUID uuid) {
        add(uuid, "arena-wins");
    }

    public void addArenaFlawless(UUID uuid) {
        add(uuid, "arena-flawless");
    }

    /**
     * A player or key never recorded reads as 0, so the first add stores 1.
     */
    public int get(UUID uuid, String key) {
        return data.getInt("players." + uuid + "." + key, 0);
    }

    /**
     * Player names to values, highest first, at most n entries.
     */
    public Map<String, Integer> top(String key, int n) {
        Map<String, Integer> top = new LinkedHashMap<>();
        ConfigurationSection players = data.getConfigurationSection("players");
        if (players == null) {
            return top;
        }
        // Players with a zero or absent count are left out, and the rest are sorted by count
        // descending and cut to n; a negative n gives an empty map. Entries are keyed by stored
        // name, with ? when none was recorded, so two players under the same name share one entry.
        players.getKeys(false).stream()
                .map(players::getConfigurationSection)
                .filter(section -> section != null && section.getInt(key, 0) > 0)
                .sorted(Comparator.comparingInt((ConfigurationSection section) -> section.getInt(key, 0)).reversed())
                .limit(Math.max(0, n))
                .forEach(section -> top.put(section.getString("name", "?"), section.getInt(key, 0)));
        return top;
    }

    /**
     * Saved at once, so stats.yml is current even if the server stops without disabling.
     */
    private void add(UUID uuid, String key) {
        String path = "players." + uuid;
        // Bukkit.getPlayer is null for an offline player, so their last stored name is kept.
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            data.set(path + ".name", player.getName());
        }
        data.set(path + "." + key, get(uuid, key) + 1);
        save();
    }
}
