/*
 * Turns clicks with a setup tool item into arena setup actions. Any interaction while holding a
 * recognized tool is cancelled. A right-click on a block records that block's location as a point
 * of the tool's type for the arena stored on the item, and a left-click on a block asks the setup
 * manager to confirm.
 */
package com.caldeto.rlgl.listener;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.manager.SetupToolManager;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ToolListener implements Listener {
    private final RLGLPlugin plugin;

    public ToolListener(RLGLPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Interactions another handler has already cancelled are skipped entirely.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        SetupToolManager.ToolType type = plugin.getSetupToolManager().getToolType(item);
        if (type == null) {
            return;
        }
        Player player = event.getPlayer();
        String arena = plugin.getSetupToolManager().getToolArena(item);
        Block clicked = event.getClickedBlock();
        // Cancelling before the block check means clicks in the air with a tool are also
        // suppressed, even though they do nothing.
        event.setCancelled(true);
        if (clicked == null) {
            return;
        }
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            plugin.getSetupToolManager().setPoint(player, type, arena, clicked.getLocation());
        } else if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            plugin.getSetupToolManager().confirm(player);
        }
    }
}
