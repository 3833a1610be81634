package com.caldeto.rlgl.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps a player's own inventory while an arena round gives them an empty one.
 */
public class InventorySnapshotManager {
    private final Map<UUID, ItemStack[]> snapshots = new HashMap<>();

    /**
     * Stores a copy and empties the inventory. A second call keeps the first copy, so the
     * player's own items are never replaced by the arena's.
     */
    public void saveAndClear(Player player) {
        snapshots.putIfAbsent(player.getUniqueId(), copy(player.getInventory().getContents()));
        player.getInventory().clear();
    }

    /**
     * Gives the stored inventory back; without a copy nothing changes.
     */
    public void restore(Player player) {
        ItemStack[] contents = snapshots.remove(player.getUniqueId());
        if (contents != null) {
            player.getInventory().setContents(contents);
        }
    }

    private static ItemStack[] copy(ItemStack[] contents) {
        ItemStack[] copy = new ItemStack[contents.length];
        for (int i = 0; i < contents.length; i++) {
            copy[i] = contents[i] == null ? null : contents[i].clone();
        }
        return copy;
    }
}
