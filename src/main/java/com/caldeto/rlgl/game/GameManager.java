package com.caldeto.rlgl.game;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.arena.Arena;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Holds the one global round, the current arena session (null when none) and the mode a plain
 * "/rlgl start" uses.
 */
public class GameManager {
    private final RLGLPlugin plugin;
    private final GlobalSession globalSession;
    private final Map<UUID, Consumer<Player>> afterRespawn = new HashMap<>();
    private ArenaSession arenaSession;
    private GameMode defaultMode = GameMode.GLOBAL;

    public GameManager(RLGLPlugin plugin) {
        this.plugin = plugin;
        this.globalSession = new GlobalSession(plugin);
    }

    public GlobalSession getGlobalSession() {
        return globalSession;
    }

    public ArenaSession getArenaSession() {
        return arenaSession;
    }

    public GameMode getDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(GameMode defaultMode) {
        this.defaultMode = defaultMode;
    }

    /**
     * Only one arena session runs at a time: the running one ends first, and its players get their
     * inventories back.
     */
    public void startArena(Arena arena) {
        if (arenaSession != null) {
            arenaSession.stop();
        }
        arenaSession = new ArenaSession(plugin, arena);
    }

    /**
     * Called by a session that is over, so status and joins no longer see it.
     */
    void sessionEnded(ArenaSession session) {
        if (arenaSession == session) {
            arenaSession = null;
        }
    }

    public void onDeath(Player player) {
        globalSession.onDeath(player);
        if (arenaSession != null) {
            arenaSession.onDeath(player);
        }
    }

    /**
     * Kept here, not in the session, because the session may be over by the time the player
     * respawns.
     */
    void afterRespawn(UUID uuid, Consumer<Player> action) {
        afterRespawn.put(uuid, action);
    }

    public void onRespawn(Player player) {
        Consumer<Player> action = afterRespawn.remove(player.getUniqueId());
        if (action != null) {
            // One tick later, after the server has placed the player.
            Bukkit.getScheduler().runTaskLater(plugin, () -> action.accept(player), 1L);
        }
        if (arenaSession != null) {
            arenaSession.onRespawn(player);
        }
    }

    public void shutdown() {
        globalSession.stop(false);
        if (arenaSession != null) {
            arenaSession.stop();
        }
    }
}
