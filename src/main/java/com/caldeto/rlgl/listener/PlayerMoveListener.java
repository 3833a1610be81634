/*
 * Passes each player move to the global round and, when one is running, to the current arena
 * session, cancelling the move when the arena session refuses it.
 */
package com.caldeto.rlgl.listener;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.game.ArenaSession;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class PlayerMoveListener implements Listener {
    private final RLGLPlugin plugin;

    public PlayerMoveListener(RLGLPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Both rounds see every move; a move the arena session refuses does not happen.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // The global round is told first and cannot cancel the move; with ignoreCancelled, a move
        // cancelled earlier reaches neither round.
        plugin.getGameManager().getGlobalSession().onMove(event.getPlayer(), event.getFrom(), event.getTo());
        ArenaSession session = plugin.getGameManager().getArenaSession();
        if (session != null && !session.onMove(event.getPlayer(), event.getFrom(), event.getTo())) {
            event.setCancelled(true);
        }
    }
}
