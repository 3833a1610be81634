/*
 * Keeps per-player setup state keyed by UUID and builds tagged setup items. createTool makes an
 * item whose persistent data holds the tool type and the arena name, and getToolType and
 * getToolArena read those tags back. setPoint gathers two corner locations into a pending
 * selection per player. confirm applies that selection to the arena according to its type, saves
 * it, clears the selection, removes a matching tool from the inventory and asks the wizard service
 * to refresh the checklist. The selected and wizard arena names are stored lowercase in in-memory
 * maps.
 */
package com.caldeto.rlgl.manager;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.arena.Arena;
import com.caldeto.rlgl.arena.CuboidRegion;
import com.caldeto.rlgl.util.Text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class SetupToolManager {
    public enum ToolType {REGION, START, FINISH, SPECTATOR}

    private final RLGLPlugin plugin;
    /**
     * The two keys are scoped to the plugin. One holds the enum name of the tool type and the
     * other holds the arena name as given, without lowercasing.
     */
    private final NamespacedKey keyType;
    private final NamespacedKey keyArena;
    /**
     * Holds at most one in-progress two-point selection per player; a new selection replaces the
     * old one.
     */
    private final Map<UUID, PendingSelection> pendingSelections = new HashMap<>();
    private final Map<UUID, String> selectedArenaByPlayer = new HashMap<>();
    private final Map<UUID, String> wizardArenaByPlayer = new HashMap<>();

    public SetupToolManager(RLGLPlugin plugin) {
        this.plugin = plugin;
        this.keyType = new NamespacedKey(plugin, "tool_type");
        this.keyArena = new NamespacedKey(plugin, "tool_arena");
    }

    public void setSelectedArena(Player player, String arenaName) {
        selectedArenaByPlayer.put(player.getUniqueId(), arenaName.toLowerCase());
    }

    public String getSelectedArena(Player player) {
        return selectedArenaByPlayer.get(player.getUniqueId());
    }

    public void startWizard(Player player, String arenaName) {
        wizardArenaByPlayer.put(player.getUniqueId(), arenaName.toLowerCase());
    }

    public Optional<String> getWizardArena(Player player) {
        return Optional.ofNullable(wizardArenaByPlayer.get(player.getUniqueId()));
    }

    public void stopWizard(Player player) {
        wizardArenaByPlayer.remove(player.getUniqueId());
    }

    public ItemStack createTool(ToolType type, Arena arena) {
        // Each tool type gets its own material so the tools look different in hand, and the switch
        // covers every constant.
        Material material = switch (type) {
            case REGION -> Material.BLAZE_ROD;
            case START -> Material.BAMBOO;
            case FINISH -> Material.STICK;
            case SPECTATOR -> Material.SPECTRAL_ARROW;
        };
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        String namePath = switch (type) {
            case REGION -> "setup-tools.region-stick-name";
            case START -> "setup-tools.start-stick-name";
            case FINISH -> "setup-tools.finish-stick-name";
            case SPECTATOR -> "setup-tools.spectator-stick-name";
        };
        // Falls back to "&6Setup Tool" when the config path is missing, and replaces %arena% with
        // the arena name.
        meta.displayName(Text.component(plugin.getConfig().getString(namePath, "&6Setup Tool").replace("%arena%", arena.getName())));
        List<String> lore = plugin.getConfig().getStringList("setup-tools.stick-lore");
        // Lore is set only when the configured list has entries, so the item keeps its default
        // lore otherwise.
        if (!lore.isEmpty()) {
            meta.lore(lore.stream().map(Text::component).toList());
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(keyType, PersistentDataType.STRING, type.name());
        // Later lookups compare this stored name with equalsIgnoreCase, so its case does not
        // matter.
        pdc.set(keyArena, PersistentDataType.STRING, arena.getName());
        item.setItemMeta(meta);
        return item;
    }

    public ToolType getToolType(ItemStack item) {
        // Returns null for null items, items with no meta and items with no type tag, which is how
        // ordinary items are told apart from setup tools.
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        String value = item.getItemMeta().getPersistentDataContainer().get(keyType, PersistentDataType.STRING);
        if (value == null) {
            return null;
        }
        // valueOf throws IllegalArgumentException if the stored text is not exactly a constant
        // name.
        return ToolType.valueOf(value);
    }

    public String getToolArena(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(keyArena, PersistentDataType.STRING);
    }

    public void setPoint(Player player, ToolType type, String arenaName, Location location) {
        // The first click creates a selection. If the player switches tool type or arena, the
        // earlier points are dropped and a fresh selection starts with this click.
        PendingSelection selection = pendingSelections.computeIfAbsent(player.getUniqueId(), id -> new PendingSelection(type, arenaName));
        if (selection.type != type || !selection.arenaName.equalsIgnoreCase(arenaName)) {
            selection = new PendingSelection(type, arenaName);
            pendingSelections.put(player.getUniqueId(), selection);
        }
        // The first click fills point1, and every later click overwrites point2. For example,
        // clicks at A, B and C leave point1=A and point2=C until the selection is confirmed or
        // reset.
        if (selection.point1 == null) {
            // Cloning keeps the stored corner from changing if the caller later mutates its
            // Location.
            selection.point1 = location.clone();
            Text.send(player, plugin.message("point-1-set").replace("%point%", Text.pointString(location)));
            return;
        }
        selection.point2 = location.clone();
        Text.send(player, plugin.message("point-2-set").replace("%point%", Text.pointString(location)));
    }

    public boolean confirm(Player player) {
        PendingSelection selection = pendingSelections.get(player.getUniqueId());
        // Both corners are needed. Otherwise the player is told what is missing and the pending
        // selection is kept for more clicks.
        if (selection == null || selection.point1 == null || selection.point2 == null) {
            Text.send(player, plugin.message("tool-confirm-missing"));
            return false;
        }
        Arena arena = plugin.getArenaManager().getArena(selection.arenaName);
        // If the arena no longer exists, confirm returns false with no message and leaves the
        // selection pending.
        if (arena == null) {
            return false;
        }
        // REGION and SPECTATOR turn the two corners into a cuboid, while START and FINISH store
        // them as line endpoints. Each branch saves the arena manager right away.
        switch (selection.type) {
            case REGION -> {
                arena.setPlayRegion(new CuboidRegion(selection.point1, selection.point2));
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("region-confirmed").replace("%arena%", arena.getName())
                        .replace("%point1%", Text.pointString(selection.point1))
                        .replace("%point2%", Text.pointString(selection.point2)));
            }
            case START -> {
                arena.setStartLinePoint1(selection.point1);
                arena.setStartLinePoint2(selection.point2);
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("start-confirmed").replace("%arena%", arena.getName())
                        .replace("%point1%", Text.pointString(selection.point1))
                        .replace("%point2%", Text.pointString(selection.point2)));
            }
            case FINISH -> {
                arena.setFinishLinePoint1(selection.point1);
                arena.setFinishLinePoint2(selection.point2);
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("finish-confirmed").replace("%arena%", arena.getName())
                        .replace("%point1%", Text.pointString(selection.point1))
                        .replace("%point2%", Text.pointString(selection.point2)));
            }
            case SPECTATOR -> {
                arena.setSpectatorRegion(new CuboidRegion(selection.point1, selection.point2));
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("spectator-confirmed").replace("%arena%", arena.getName())
                        .replace("%point1%", Text.pointString(selection.point1))
                        .replace("%point2%", Text.pointString(selection.point2)));
            }
        }
        // Clearing the selection here means the next click with any tool starts again at point1.
        pendingSelections.remove(player.getUniqueId());
        removeMatchingTool(player, selection.type, selection.arenaName);
        Text.send(player, plugin.message("tool-confirmed-removed"));
        // The refresh has an effect only if the player is running the wizard for this arena.
        plugin.getWizardService().pushUpdateIfWizarding(player, arena);
        return true;
    }

    /**
     * Scans the inventory in slot order and stops after the first item whose type tag and arena
     * tag, compared ignoring case, both match.
     */
    private void removeMatchingTool(Player player, ToolType type, String arena) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) {
                continue;
            }
            ToolType itemType = getToolType(item);
            String itemArena = getToolArena(item);
            if (itemType == type && arena.equalsIgnoreCase(itemArena)) {
                player.getInventory().remove(item);
                return;
            }
        }
    }

    /**
     * The type and arena are fixed when the selection is built, and the arena is stored lowercase.
     * The two points start null and are filled by setPoint.
     */
    private static final class PendingSelection {
        private final ToolType type;
        private final String arenaName;
        private Location point1;
        private Location point2;

        private PendingSelection(ToolType type, String arenaName) {
            this.type = type;
            this.arenaName = arenaName.toLowerCase();
        }
    }
}
