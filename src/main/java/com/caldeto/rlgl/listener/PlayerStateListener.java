/*
 * Routes player lifecycle events into the game. Deaths and respawns are forwarded to the game
 * manager. Deaths of participants in a running global round also get the configured keep-inventory
 * setting, and a quitting player is removed from the arena session when they were queued, active
 * or spectating there.
 */
package com.caldeto.rlgl.listener;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.game.ArenaSession;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class PlayerStateListener implements Listener {
    private final RLGLPlugin plugin;

    public PlayerStateListener(RLGLPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        plugin.getGameManager().onDeath(player);
        // The keep-inventory override applies only to participants of a running global round;
        // other deaths keep whatever the event already had.
        if (plugin.getGameManager().getGlobalSession().isRunning() && plugin.getGameManager().getGlobalSession().getParticipants().contains(player.getUniqueId())) {
            boolean keepInventory = plugin.getConfig().getBoolean("global.keep-inventory", false);
            event.setKeepInventory(keepInventory);
            // Clearing the drops keeps the items from being both kept and dropped on the ground.
            if (keepInventory) {
                event.getDrops().clear();
            }
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        plugin.getGameManager().onRespawn(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        ArenaSession session = plugin.getGameManager().getArenaSession();
        // Only arena membership is handled on quit; a global participant who quits stays in the
        // participant set, but stop skips them for rewards because they are offline.
        if (session != null && (session.isQueued(event.getPlayer().getUniqueId()) || session.isActive(event.getPlayer().getUniqueId()) || session.isSpectating(event.getPlayer().getUniqueId()))) {
            session.leave(event.getPlayer(), false);
        }
    }
}
