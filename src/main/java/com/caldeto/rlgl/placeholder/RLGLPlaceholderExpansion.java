/*
 * Resolves PlaceholderAPI placeholders under the "rlgl" identifier from the plugin's stats manager
 * and game manager. onRequest answers fixed keys for a player's own stats, the running arena, the
 * remaining time and the default mode. It passes any other key to topLookup, which parses
 * leaderboard keys ending in a rank. Returning null leaves a placeholder unresolved, while an
 * empty string blanks it, and persist keeps the expansion registered across PlaceholderAPI
 * reloads.
 */
package com.caldeto.rlgl.placeholder;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.game.ArenaSession;

import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class RLGLPlaceholderExpansion extends PlaceholderExpansion {

    private final RLGLPlugin plugin;

    public RLGLPlaceholderExpansion(RLGLPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "rlgl";
    }

    @Override
    public @NotNull String getAuthor() {
        return "PluginAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // Without a player, as in a console parse, the player's own stats stay unresolved.
        UUID uuid = player == null ? null : player.getUniqueId();
        // When no arena session exists, current_arena gives "none" and remaining_time falls back
        // to the global session's countdown.
        ArenaSession session = plugin.getGameManager().getArenaSession();

        // Lower-casing makes keys case-insensitive, and the same lower-cased text reaches
        // topLookup.
        return switch (params.toLowerCase()) {
            case "arena_wins" -> uuid == null ? null : String.valueOf(plugin.getStatsManager().get(uuid, "arena-wins"));
            case "arena_flawless_wins" ->
                    uuid == null ? null : String.valueOf(plugin.getStatsManager().get(uuid, "arena-flawless"));
            case "global_flawless" ->
                    uuid == null ? null : String.valueOf(plugin.getStatsManager().get(uuid, "global-flawless"));
            case "deaths" -> uuid == null ? null : String.valueOf(plugin.getStatsManager().get(uuid, "deaths"));
            case "current_arena" -> session == null ? "none" : session.getArena().getName();
            case "remaining_time" ->
                    session != null ? String.valueOf(session.getRemainingSeconds()) :
                            String.valueOf(plugin.getGameManager().getGlobalSession().getRemainingSeconds());
            case "mode" -> plugin.getGameManager().getDefaultMode().name();
            default -> topLookup(params.toLowerCase());
        };
    }

    // Resolves leaderboard placeholders; the last segment is the 1-based rank,
    // and "_name_" selects the player name instead of the stat value.
    private String topLookup(String params) {
        if (!params.startsWith("top_")) {
            return null;
        }

        String[] split = params.split("_");

        // At least four segments are needed: the prefix, two stat segments and the rank, as in
        // top_arena_wins_3.
        if (split.length < 4) {
            return null;
        }

        // Deaths is matched on the second segment alone, so top_deaths_name_2 gives key "deaths"
        // with rank 2.
        String key = switch (split[1] + "_" + split[2]) {
            case "arena_wins" -> "arena-wins";
            case "arena_flawless" -> "arena-flawless";
            case "global_flawless" -> "global-flawless";
            default -> split[1].equals("deaths") ? "deaths" : null;
        };

        if (key == null) {
            return null;
        }

        // For example, top_arena_wins_name_3 splits into five segments, giving rank 3. A rank that
        // is not a whole number from 1 leaves the placeholder unresolved.
        if (!split[split.length - 1].matches("[1-9]\\d{0,8}")) {
            return null;
        }
        // The pattern allows at most nine digits, so parseInt cannot overflow an int.
        int pos = Integer.parseInt(split[split.length - 1]);
        boolean isName = params.contains("_name_");
        // The map's iteration order is taken as rank order, so rank pos is the entry left after
        // skipping pos - 1 entries.
        Map<String, Integer> top = plugin.getStatsManager().top(key, pos);

        // A rank beyond the available entries shows as blank text instead of staying unresolved.
        if (top.size() < pos) {
            return "";
        }

        var name = top.keySet()
                .stream()
                .skip(pos - 1L)
                .findFirst()
                .orElse("");
        var value = top.values()
                .stream()
                .skip(pos - 1L)
                .findFirst()
                .orElse(0);

        // "_name_" anywhere in the key selects the name; otherwise top_arena_wins_3 returns the
        // third entry's value.
        return isName ? name : String.valueOf(value);
    }
}
