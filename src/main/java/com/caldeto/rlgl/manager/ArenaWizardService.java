/*
 * Drives a per-player setup checklist for an arena. start stores the arena in the setup tool
 * manager as both the player's selected arena and their active wizard arena, then prints the
 * checklist. sendStatus prints a header, one clickable line per requirement marked done or not
 * done, and a summary of the current settings. It then shows either a completion message with a
 * test command or the first unmet step. pushUpdateIfWizarding reprints the checklist only when the
 * player's wizard arena name matches the given arena, ignoring case.
 */
package com.caldeto.rlgl.manager;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.arena.Arena;
import com.caldeto.rlgl.util.Text;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class ArenaWizardService {
    private final RLGLPlugin plugin;

    public ArenaWizardService(RLGLPlugin plugin) {
        this.plugin = plugin;
    }

    public void start(Player player, Arena arena) {
        plugin.getSetupToolManager().setSelectedArena(player, arena.getName());
        plugin.getSetupToolManager().startWizard(player, arena.getName());
        sendStatus(player, arena);
    }

    /**
     * Called after an arena changes so that a player who is running the wizard for that same arena
     * sees fresh status; players running the wizard for another arena, or for none, get nothing.
     */
    public void pushUpdateIfWizarding(Player player, Arena arena) {
        plugin.getSetupToolManager().getWizardArena(player).ifPresent(name -> {
            if (name.equalsIgnoreCase(arena.getName())) {
                sendStatus(player, arena);
            }
        });
    }

    public void sendStatus(Player player, Arena arena) {
        Text.send(player, plugin.message("wizard-header").replace("%arena%", arena.getName()));
        // Unmet required steps are added in the order they are checked, so the first entry is the
        // step offered as the next command.
        List<WizardStep> missing = new ArrayList<>();

        sendCheck(player, arena.getLobby() != null, "Set lobby", "/rlgl arena setlobby " + arena.getName(), missing);
        sendCheck(player, arena.getSpawn() != null, "Set game spawn", "/rlgl arena setspawn " + arena.getName(), missing);
        sendCheck(player, arena.isDurationConfigured(), "Set match duration", "/rlgl arena duration " + arena.getName() + " <30s|2m|120>", missing);
        sendCheck(player, arena.isLifeModeConfigured(), "Choose arena mode (continuous/one_life)", "/rlgl arena lifemode " + arena.getName() + " <continuous|one_life>", missing);
        sendCheck(player, arena.getPlayRegion() != null, "Set arena region", "/rlgl regionstick " + arena.getName(), missing);
        sendCheck(player, arena.hasStartLine(), "Set start line", "/rlgl startlinestick " + arena.getName(), missing);
        sendCheck(player, arena.hasFinishLine(), "Set finish line", "/rlgl finishstick " + arena.getName(), missing);
        // A null collector means the spectator line still shows ✘ when unset, but it never blocks
        // completion and never becomes the next step.
        sendCheck(player, arena.getSpectatorRegion() != null, "Optional: set spectator bounds", "/rlgl spectatorstick " + arena.getName(), null);
        // Enabling is checked last, so an arena missing only its region and its enable flag is
        // offered the region command first.
        sendCheck(player, arena.isEnabled(), "Enable arena", "/rlgl arena enable " + arena.getName(), missing);

        Text.send(player, "&7Current settings: &fmin=" + arena.getMinPlayers()
                + " max=" + arena.getMaxPlayers()
                + " countdown=" + arena.getCountdownSeconds()
                + " duration=" + arena.getDurationSeconds()
                + " lifeMode=" + arena.getLifeMode());

        if (missing.isEmpty()) {
            Text.send(player, plugin.message("wizard-complete"));
            Text.sendClickableCommand(player, "&7Test arena -> &b", "/rlgl test " + arena.getName(), "");
            return;
        }

        WizardStep next = missing.get(0);
        Text.send(player, plugin.message("wizard-next").replace("%step%", next.label));
        Text.sendClickableCommand(player, "&7Next command -> &b", next.command, "");
    }

    /**
     * Every line shows the label and its command as clickable text, whatever the status. A failed
     * check is recorded as a step only when a collector is passed.
     */
    private void sendCheck(Player player, boolean ok, String label, String command, List<WizardStep> missingCollector) {
        player.sendMessage(ok
                ? Text.component("&a✔ " + label + " &8-> ")
                .append(Text.clickableCommand("&b" + command, command))
                : Text.component("&c✘ " + label + " &8-> ")
                .append(Text.clickableCommand("&b" + command, command)));
        if (!ok && missingCollector != null) {
            missingCollector.add(new WizardStep(label, command));
        }
    }

    /**
     * Holds the label shown in the wizard-next message and the command offered as a clickable
     * suggestion.
     */
    private record WizardStep(String label, String command) {
    }
}
