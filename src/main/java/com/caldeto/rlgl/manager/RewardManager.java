/*
 * Runs configured console commands as rewards for a group of players. Each method first reads an
 * enabled flag from the rewards config, and a missing key counts as false, so rewards stay off
 * unless they are turned on. For every player it then dispatches each command from the matching
 * list as the console, substituting %player% with the player's name and, in the arena variants,
 * %arena% with the arena name.
 */
package com.caldeto.rlgl.manager;

import com.caldeto.rlgl.RLGLPlugin;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RewardManager {
    private final RLGLPlugin plugin;

    public RewardManager(RLGLPlugin plugin) {
        this.plugin = plugin;
    }

    public void rewardArenaFinish(String arena, Collection<Player> players) {
        if (!plugin.getRewardsConfig().getBoolean("arena.finish.enabled", false)) {
            return;
        }
        for (Player player : players) {
            // The command list is read again for each player. An empty or absent list dispatches
            // nothing.
            for (String command : plugin.getRewardsConfig().getStringList("arena.finish.commands")) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()).replace("%arena%", arena));
            }
        }
    }

    public void rewardArenaFlawless(String arena, Collection<Player> players) {
        if (!plugin.getRewardsConfig().getBoolean("arena.flawless.enabled", false)) {
            return;
        }
        for (Player player : players) {
            for (String command : plugin.getRewardsConfig().getStringList("arena.flawless.commands")) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()).replace("%arena%", arena));
            }
        }
    }

    public void rewardGlobalFlawless(Collection<Player> players) {
        if (!plugin.getRewardsConfig().getBoolean("global.flawless.enabled", false)) {
            return;
        }
        for (Player player : players) {
            for (String command : plugin.getRewardsConfig().getStringList("global.flawless.commands")) {
                // Only %player% is substituted here, so any %arena% placeholder in the global
                // commands stays literal.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()));
            }
        }
    }
}
