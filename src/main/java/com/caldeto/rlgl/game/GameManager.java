package com.caldeto.rlgl.game;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.arena.Arena;

import org.bukkit.entity.Player;

/**
 * Holds the one global round, the current arena session (null when none) and the mode a plain
 * "/rlgl start" uses.
 */
public class GameManager {
    private final RLGLPlugin plugin;
    private final GlobalSession globalSession;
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

    public void onRespawn(Player player) {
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
