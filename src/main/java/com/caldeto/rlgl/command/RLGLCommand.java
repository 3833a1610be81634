/*
 * Parses the /rlgl command tree and routes each subcommand to the plugin's game, arena, setup-tool
 * and wizard services, all reached through the shared plugin reference. onCommand switches on the
 * lowercased first argument and hands start, stop, status and arena to helper methods. Most
 * branches first call has, which sends the refusal message itself, so a false result only needs an
 * early return. Arena configuration branches resolve the arena with requireArena, change it, save
 * through the arena manager, send a message and then call pushUpdateIfWizarding, in that order.
 * onTabComplete offers the same subcommand words and arena names, filtered by prefix.
 */
package com.caldeto.rlgl.command;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.arena.Arena;
import com.caldeto.rlgl.game.ArenaSession;
import com.caldeto.rlgl.game.GameMode;
import com.caldeto.rlgl.game.LifeMode;
import com.caldeto.rlgl.manager.SetupToolManager;
import com.caldeto.rlgl.util.Text;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Registered as both executor and tab completer, and holds no state besides the plugin reference,
 * so each call reads current sessions, arenas and config from the managers.
 */
public class RLGLCommand implements CommandExecutor, TabCompleter {

    /**
     * Every manager, config value and message text is fetched through this reference at call time
     * rather than kept in this class.
     */
    private final RLGLPlugin plugin;

    public RLGLCommand(RLGLPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * With no arguments or "help", the help list is shown, and an unrecognised subcommand reaches
     * the same list through the default branch. Every path returns true, so Bukkit never prints
     * the command's registered usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Locale.ROOT keeps lowercasing independent of the server locale; under a Turkish locale
        // "WIZARD" would otherwise lowercase to a dotless form and miss its case.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                // has has already told the sender why, so the early return only ends the command.
                if (!has(sender, "rlgl.reload")) return true;
                plugin.reloadAll();
                Text.send(sender, "&aReloaded RLGL config files.");
            }
            case "status" -> sendStatus(sender);
            case "mode" -> {
                if (!has(sender, "rlgl.mode")) return true;
                if (args.length < 2) {
                    Text.sendClickableCommand(sender, "&7Gebruik -> &b", "/rlgl mode <global|arena>", "");
                    return true;
                }
                GameMode mode;
                try {
                    // Uppercases the argument to match an enum constant, e.g. "global" becomes
                    // GLOBAL; a name with no constant throws IllegalArgumentException and shows
                    // usage instead.
                    mode = GameMode.valueOf(args[1].toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    Text.sendClickableCommand(sender, "&7Gebruik -> &b", "/rlgl mode <global|arena>", "");
                    return true;
                }
                plugin.getGameManager().setDefaultMode(mode);
                // Reads the mode back from the game manager instead of echoing the argument, so
                // the message shows what the manager holds.
                Text.send(sender, "&aDefault mode set to &f" + plugin.getGameManager().getDefaultMode());
            }
            case "start" -> handleStart(sender, args);
            case "stop" -> handleStop(sender, args);
            case "join" -> {
                if (!has(sender, "rlgl.join")) return true;
                // Console senders are dropped without a message once the permission check passes;
                // only players can join.
                if (!(sender instanceof Player player)) return true;
                if (args.length < 2) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl join <arena>", "");
                    return true;
                }
                Arena arena = plugin.getArenaManager().getArena(args[1]);
                if (arena == null) {
                    Text.send(player, plugin.message("unknown-arena").replace("%arena%", args[1]));
                    return true;
                }
                if (!arena.isEnabled()) {
                    Text.send(player, plugin.message("arena-not-enabled"));
                    return true;
                }
                // Starts a session for this arena when none exists or the current one belongs to a
                // different arena, compared case-insensitively by name; a matching session is
                // joined without restarting it.
                if (plugin.getGameManager().getArenaSession() == null
                        || !plugin.getGameManager().getArenaSession().getArena().getName().equalsIgnoreCase(arena.getName())) {
                    plugin.getGameManager().startArena(arena);
                }
                // Fetched again after the possible startArena call, so the join goes to the
                // session returned for this arena; a false result from join is reported as a full
                // arena.
                ArenaSession session = plugin.getGameManager().getArenaSession();
                if (session.join(player)) {
                    Text.send(player, plugin.message("joined-arena").replace("%arena%", arena.getName()));
                } else {
                    Text.send(player, plugin.message("arena-full"));
                }
            }
            case "leave" -> {
                if (!has(sender, "rlgl.leave")) return true;
                if (!(sender instanceof Player player)) return true;
                // A player queued, racing or spectating in the current session can leave it.
                ArenaSession session = plugin.getGameManager().getArenaSession();
                // && binds tighter than ||, so this reads as: no session at all, or the player is
                // in none of the three states.
                if (session == null || !session.isQueued(player.getUniqueId())
                        && !session.isActive(player.getUniqueId()) && !session.isSpectating(player.getUniqueId())) {
                    Text.send(player, plugin.message("not-in-arena"));
                    return true;
                }
                session.leave(player, true);
                Text.send(player, plugin.message("left-arena"));
            }
            case "test" -> {
                if (!has(sender, "rlgl.arena.test")) return true;
                if (!(sender instanceof Player player)) return true;
                if (args.length < 2) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl test <arena> [seconds]", "");
                    return true;
                }
                Arena arena = plugin.getArenaManager().getArena(args[1]);
                if (arena == null) {
                    Text.send(player, plugin.message("unknown-arena").replace("%arena%", args[1]));
                    return true;
                }
                // Unlike join, test calls startArena every time, even when a session for this
                // arena is already running.
                plugin.getGameManager().startArena(arena);
                // The optional third argument goes through parseDurationSeconds with the arena's
                // configured duration as fallback, e.g. "/rlgl test <arena> 1m" tests for 60
                // seconds, while "abc" uses the configured duration.
                plugin.getGameManager().getArenaSession().startTest(player, args.length > 2 ? parseDurationSeconds(args[2], arena.getDurationSeconds()) : arena.getDurationSeconds());
                Text.send(player, "&aStarted arena test for &f" + arena.getName());
            }
            case "wizard" -> {
                if (!has(sender, "rlgl.arena.wizard")) return true;
                if (!(sender instanceof Player player)) return true;
                if (args.length < 2) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl wizard <arena>", "");
                    return true;
                }
                Arena arena = plugin.getArenaManager().getArena(args[1]);
                if (arena == null) {
                    // An unknown name creates the arena on the spot, so the wizard is always
                    // started with an arena object.
                    arena = plugin.getArenaManager().createArena(args[1]);
                    Text.send(player, plugin.message("arena-created").replace("%arena%", args[1]));
                }
                plugin.getWizardService().start(player, arena);
            }
            // The four stick subcommands share giveTool and differ only in tool type, permission
            // node and the tool name shown in the confirmation.
            case "regionstick" -> giveTool(sender, args, SetupToolManager.ToolType.REGION, "rlgl.tool.region", "region tool");
            case "startlinestick" -> giveTool(sender, args, SetupToolManager.ToolType.START, "rlgl.tool.start", "start line tool");
            case "finishstick" -> giveTool(sender, args, SetupToolManager.ToolType.FINISH, "rlgl.tool.finish", "finish tool");
            case "spectatorstick" -> giveTool(sender, args, SetupToolManager.ToolType.SPECTATOR, "rlgl.tool.spectator", "spectator tool");
            case "arena" -> handleArena(sender, args);
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Lists the syntax of each subcommand; placeholders such as <arena> stay in the clickable
     * command text.
     */
    private void sendHelp(CommandSender sender) {
        Text.send(sender, "&6&lNorthwind RLGL Help");
        sendHelpLine(sender, "Bekijk status", "/rlgl status");
        sendHelpLine(sender, "Herlaad configs", "/rlgl reload");
        sendHelpLine(sender, "Zet standaardmodus", "/rlgl mode <global|arena>");
        sendHelpLine(sender, "Start global game", "/rlgl start global <30s|2m|120>");
        sendHelpLine(sender, "Start arena game", "/rlgl start arena <arena>");
        sendHelpLine(sender, "Stop huidige game", "/rlgl stop [global]");
        sendHelpLine(sender, "Join arena", "/rlgl join <arena>");
        sendHelpLine(sender, "Leave arena", "/rlgl leave");
        sendHelpLine(sender, "Test arena solo", "/rlgl test <arena> [seconds]");
        sendHelpLine(sender, "Open arena wizard", "/rlgl wizard <arena>");
        sendHelpLine(sender, "Pak arena region stick", "/rlgl regionstick [arena]");
        sendHelpLine(sender, "Pak start line stick", "/rlgl startlinestick [arena]");
        sendHelpLine(sender, "Pak finish line stick", "/rlgl finishstick [arena]");
        sendHelpLine(sender, "Pak spectator bounds stick", "/rlgl spectatorstick [arena]");
        sendHelpLine(sender, "Arena create", "/rlgl arena create <name>");
        sendHelpLine(sender, "Arena select", "/rlgl arena select <name>");
        sendHelpLine(sender, "Arena lobby", "/rlgl arena setlobby <arena>");
        sendHelpLine(sender, "Arena spawn", "/rlgl arena setspawn <arena>");
        sendHelpLine(sender, "Arena finish spawn", "/rlgl arena setfinishspawn <arena>");
        sendHelpLine(sender, "Arena life mode", "/rlgl arena lifemode <arena> <continuous|one_life>");
        sendHelpLine(sender, "Arena min players", "/rlgl arena minplayers <arena> <amount>");
        sendHelpLine(sender, "Arena max players", "/rlgl arena maxplayers <arena> <amount>");
        sendHelpLine(sender, "Arena countdown", "/rlgl arena countdown <arena> <seconds>");
        sendHelpLine(sender, "Arena duration", "/rlgl arena duration <arena> <30s|2m|120>");
        sendHelpLine(sender, "Arena enable", "/rlgl arena enable <arena>");
        sendHelpLine(sender, "Arena disable", "/rlgl arena disable <arena>");
        sendHelpLine(sender, "Arena list", "/rlgl arena list");
        sendHelpLine(sender, "Arena delete", "/rlgl arena delete <arena>");
    }

    private void sendHelpLine(CommandSender sender, String label, String command) {
        // The label and the command are built as separate components and appended, so only the
        // command part carries the click action.
        sender.sendMessage(Text.component("&e- " + label + " &8-> ").append(Text.clickableCommand("&b" + command, command)));
    }

    private void giveTool(CommandSender sender, String[] args, SetupToolManager.ToolType type, String permission, String name) {
        if (!has(sender, permission)) return;
        if (!(sender instanceof Player player)) return;

        // An explicit second argument wins; otherwise the player's current selection in the setup
        // tool manager is used, which arena create and arena select set.
        String arenaName = args.length > 1 ? args[1] : plugin.getSetupToolManager().getSelectedArena(player);
        // Reached only when no argument was given and the player has no selection.
        if (arenaName == null) {
            Text.send(player, "&cSelect an arena first or specify one.");
            return;
        }

        Arena arena = plugin.getArenaManager().getArena(arenaName);
        if (arena == null) {
            Text.send(player, plugin.message("unknown-arena").replace("%arena%", arenaName));
            return;
        }

        // The tool is created for the resolved arena, so the item is tied to that arena rather
        // than to a later selection change.
        player.getInventory().addItem(plugin.getSetupToolManager().createTool(type, arena));
        Text.send(player, plugin.message("tool-given").replace("%tool%", name).replace("%arena%", arena.getName()));
    }

    private void handleArena(CommandSender sender, String[] args) {
        if (args.length < 2) {
            Text.sendClickableCommand(sender, "&7Gebruik -> &b", "/rlgl arena <create|delete|list|select|setlobby|setspawn|setfinishspawn|lifemode|minplayers|maxplayers|countdown|duration|enable|disable>", "");
            return;
        }
        String sub = args[1].toLowerCase(Locale.ROOT);

        // list is handled before the player check so the console can use it.
        if (sub.equals("list")) {
            if (!has(sender, "rlgl.arena.list")) return;
            Text.send(sender, "&eArenas: &f" + plugin.getArenaManager().getArenas().stream().map(Arena::getName).collect(Collectors.joining(", ")));
            return;
        }

        // Every other arena subcommand is refused for non-players with the player-only message,
        // before any permission check.
        if (!(sender instanceof Player player)) {
            Text.send(sender, plugin.message("player-only"));
            return;
        }

        switch (sub) {
            case "create" -> {
                // A missing permission and a missing name both end in the usage line; in the
                // permission case has has already sent its refusal as well.
                if (!has(player, "rlgl.arena.create") || args.length < 3) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena create <name>", "");
                    return;
                }
                Arena arena = plugin.getArenaManager().createArena(args[2]);
                // The new arena becomes the player's selection, so later stick commands without an
                // arena argument target it.
                plugin.getSetupToolManager().setSelectedArena(player, arena.getName());
                Text.send(player, plugin.message("arena-created").replace("%arena%", arena.getName()));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "delete" -> {
                if (!has(player, "rlgl.arena.delete") || args.length < 3) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena delete <name>", "");
                    return;
                }
                // Only a true result from deleteArena produces a confirmation; a false result
                // sends nothing.
                if (plugin.getArenaManager().deleteArena(args[2])) {
                    Text.send(player, plugin.message("arena-deleted").replace("%arena%", args[2]));
                }
            }
            case "select" -> {
                if (!has(player, "rlgl.arena.edit") || args.length < 3) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena select <name>", "");
                    return;
                }
                // Selecting needs an existing arena; unlike wizard, select never creates one.
                Arena arena = plugin.getArenaManager().getArena(args[2]);
                if (arena == null) {
                    Text.send(player, plugin.message("unknown-arena").replace("%arena%", args[2]));
                    return;
                }
                plugin.getSetupToolManager().setSelectedArena(player, arena.getName());
                Text.send(player, plugin.message("arena-selected").replace("%arena%", arena.getName()));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "setlobby" -> {
                // Each configure branch uses the same pattern: requireArena at index 2 with the
                // configure permission, then change, save, message and wizard update.
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                if (arena == null) return;
                // The player's current location becomes the lobby; saving straight after means no
                // separate save command is needed.
                arena.setLobby(player.getLocation());
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("set-lobby").replace("%arena%", arena.getName()));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "setspawn" -> {
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                if (arena == null) return;
                arena.setSpawn(player.getLocation());
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("set-spawn").replace("%arena%", arena.getName()));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "setfinishspawn" -> {
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                if (arena == null) return;
                arena.setFinishSpawn(player.getLocation());
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("set-finish-spawn").replace("%arena%", arena.getName()));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "lifemode" -> {
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                // When requireArena returns null it has already messaged the player, and the usage
                // line follows that message; a missing value argument alone shows only usage.
                if (arena == null || args.length < 4) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena lifemode <arena> <continuous|one_life>", "");
                    return;
                }
                LifeMode lifeMode;
                try {
                    // Uppercases the argument to match a LifeMode constant name; any other text
                    // throws and shows usage.
                    lifeMode = LifeMode.valueOf(args[3].toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena lifemode <arena> <continuous|one_life>", "");
                    return;
                }
                arena.setLifeMode(lifeMode);
                plugin.getArenaManager().save();
                // The mode name in the message is read back from the arena after the setter, not
                // taken from the argument.
                Text.send(player, plugin.message("set-life-mode").replace("%arena%", arena.getName()).replace("%mode%", arena.getLifeMode().name()));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "minplayers" -> {
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                if (arena == null || args.length < 4) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena minplayers <arena> <amount>", "");
                    return;
                }
                // A non-numeric or out-of-range amount keeps the current value, since the getter
                // result is the fallback; e.g. "abc" saves and reports the old minimum. Any
                // integer parseInt accepts, including negatives, goes to the setter.
                arena.setMinPlayers(parseInt(args[3], arena.getMinPlayers()));
                plugin.getArenaManager().save();
                // The message reads the value back through the getter, so it shows what the setter
                // stored.
                Text.send(player, plugin.message("set-min-players").replace("%arena%", arena.getName()).replace("%value%", String.valueOf(arena.getMinPlayers())));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "maxplayers" -> {
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                if (arena == null || args.length < 4) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena maxplayers <arena> <amount>", "");
                    return;
                }
                // Same fallback as minplayers: an unparseable amount keeps the current maximum.
                arena.setMaxPlayers(parseInt(args[3], arena.getMaxPlayers()));
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("set-max-players").replace("%arena%", arena.getName()).replace("%value%", String.valueOf(arena.getMaxPlayers())));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "countdown" -> {
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                if (arena == null || args.length < 4) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena countdown <arena> <seconds>", "");
                    return;
                }
                // Same fallback rule: "ten" keeps the current countdown seconds.
                arena.setCountdownSeconds(parseInt(args[3], arena.getCountdownSeconds()));
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("set-countdown").replace("%arena%", arena.getName()).replace("%value%", String.valueOf(arena.getCountdownSeconds())));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "duration" -> {
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                if (arena == null || args.length < 4) {
                    Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena duration <arena> <30s|2m|120>", "");
                    return;
                }
                // Accepts the forms parseDurationSeconds supports, e.g. "120", "2m" or "1m30s" for
                // 90 seconds; anything else keeps the current duration.
                arena.setDurationSeconds(parseDurationSeconds(args[3], arena.getDurationSeconds()));
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("set-duration").replace("%arena%", arena.getName()).replace("%value%", String.valueOf(arena.getDurationSeconds())));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "enable" -> {
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                if (arena == null) return;
                // join refuses an arena whose enabled flag is false, so this switch controls
                // whether players can enter it by command.
                arena.setEnabled(true);
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("arena-enabled").replace("%arena%", arena.getName()));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            case "disable" -> {
                Arena arena = requireArena(player, args, 2, "rlgl.arena.configure");
                if (arena == null) return;
                arena.setEnabled(false);
                plugin.getArenaManager().save();
                Text.send(player, plugin.message("arena-disabled").replace("%arena%", arena.getName()));
                plugin.getWizardService().pushUpdateIfWizarding(player, arena);
            }
            // An unknown arena subcommand from a player shows the full subcommand list as usage.
            default -> Text.sendClickableCommand(player, "&7Gebruik -> &b", "/rlgl arena <create|delete|list|select|setlobby|setspawn|setfinishspawn|lifemode|minplayers|maxplayers|countdown|duration|enable|disable>", "");
        }
    }

    /**
     * Tries three forms in order: "global" with an optional duration, "arena" with a name, then a
     * bare form that only works when the default mode is GLOBAL.
     */
    private void handleStart(CommandSender sender, String[] args) {
        if (args.length >= 2 && args[1].equalsIgnoreCase("global")) {
            if (!has(sender, "rlgl.global.start")) return;
            // Falls back to the config key global.default-duration-seconds, or 120 when that key
            // is absent; an unparseable duration argument also yields this fallback.
            int seconds = args.length >= 3 ? parseDurationSeconds(args[2], plugin.getConfig().getInt("global.default-duration-seconds", 120)) : plugin.getConfig().getInt("global.default-duration-seconds", 120);
            plugin.getGameManager().getGlobalSession().start(seconds);
            return;
        }
        // Requires the third argument, so "/rlgl start arena" alone falls through to the
        // default-mode branches below.
        if (args.length >= 3 && args[1].equalsIgnoreCase("arena")) {
            if (!has(sender, "rlgl.arena.start")) return;
            Arena arena = plugin.getArenaManager().getArena(args[2]);
            if (arena == null) {
                Text.send(sender, plugin.message("unknown-arena").replace("%arena%", args[2]));
                return;
            }
            plugin.getGameManager().startArena(arena);
            Text.send(sender, plugin.message("start-arena").replace("%arena%", arena.getName()));
            return;
        }
        if (plugin.getGameManager().getDefaultMode() == GameMode.GLOBAL) {
            if (!has(sender, "rlgl.global.start")) return;
            // Here args[1], if present, is read as the duration, e.g. "/rlgl start 2m" starts a
            // 120-second global game, while "/rlgl start arena" with GLOBAL default parses
            // "arena", finds no match and uses the config default.
            int seconds = args.length >= 2 ? parseDurationSeconds(args[1], plugin.getConfig().getInt("global.default-duration-seconds", 120)) : plugin.getConfig().getInt("global.default-duration-seconds", 120);
            plugin.getGameManager().getGlobalSession().start(seconds);
            return;
        }
        // Reached when the default mode is not GLOBAL and neither explicit form matched; only the
        // arena-start usage is shown.
        Text.sendClickableCommand(sender, "&7Gebruik -> &b", "/rlgl start arena <arena>", "");
    }

    private void handleStop(CommandSender sender, String[] args) {
        // Only "global" as the second argument targets the global session; any other word or none
        // stops the arena session instead.
        if (args.length >= 2 && args[1].equalsIgnoreCase("global")) {
            if (!has(sender, "rlgl.global.stop")) return;
            plugin.getGameManager().getGlobalSession().stop(true);
            return;
        }
        if (!has(sender, "rlgl.arena.stop")) return;
        ArenaSession session = plugin.getGameManager().getArenaSession();
        // Without an arena session, nothing happens and nothing is sent, although the permission
        // was checked.
        if (session != null) {
            session.forceStopToSpawn();
        }
    }

    /**
     * No permission check: any sender can see the default mode, whether the global session runs
     * and the current arena with its player count.
     */
    private void sendStatus(CommandSender sender) {
        ArenaSession arenaSession = plugin.getGameManager().getArenaSession();
        Text.send(sender, "&eDefault mode: &f" + plugin.getGameManager().getDefaultMode());
        Text.send(sender, "&eGlobal running: &f" + plugin.getGameManager().getGlobalSession().isRunning());
        // The count labelled queued comes from getPlayerCount.
        Text.send(sender, "&eArena session: &f" + (arenaSession == null ? "none" : arenaSession.getArena().getName() + " (queued=" + arenaSession.getPlayerCount() + ")"));
    }

    /**
     * Returns null in three cases, each after messaging the player: no permission, no name at
     * args[index], or no arena with that name. Callers therefore only need to return on null.
     */
    private Arena requireArena(Player player, String[] args, int index, String permission) {
        if (!has(player, permission)) return null;
        if (args.length <= index) {
            Text.send(player, "&cArena name ontbreekt.");
            return null;
        }
        Arena arena = plugin.getArenaManager().getArena(args[index]);
        if (arena == null) {
            Text.send(player, plugin.message("unknown-arena").replace("%arena%", args[index]));
        }
        return arena;
    }

    /**
     * Combines the check with the refusal message so callers can return immediately on false
     * without messaging again.
     */
    private boolean has(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) return true;
        Text.send(sender, plugin.message("no-permission"));
        return false;
    }

    /**
     * Returns def for non-numeric and out-of-int-range text alike, since both throw
     * NumberFormatException; e.g. "12a" and "99999999999" both give def.
     */
    private int parseInt(String raw, int def) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            return def;
        }
    }

    private int parseDurationSeconds(String raw, int def) {
        try {
            // Trims, lowercases and drops inner spaces, so " 2 M " becomes "2m"; text that is
            // empty afterwards returns def.
            String normalized = raw.trim().toLowerCase(Locale.ROOT).replace(" ", "");
            if (normalized.isEmpty()) return def;
            // Pure digits are seconds and skip the positive-total check below, so "0" returns 0;
            // digit strings too long for an int throw and reach the catch, returning def.
            if (normalized.matches("\\d+")) return Integer.parseInt(normalized);

            int total = 0;
            // Sums each number-unit pair, minutes times 60: "1m30s" finds "1m" then "30s", giving
            // 60 + 30 = 90.
            Matcher matcher = Pattern.compile("(\\d+)([sm])").matcher(normalized);
            int matchedLength = 0;
            while (matcher.find()) {
                int value = Integer.parseInt(matcher.group(1));
                String unit = matcher.group(2);
                total += unit.equals("m") ? value * 60 : value;
                // Counts matched characters; matches from find never overlap, so a count equal to
                // the string length means every character belonged to a pair.
                matchedLength += matcher.group(0).length();
            }

            // Leftover text rejects the whole input: "1h" matches nothing and "2mx" matches 2 of 3
            // characters, both returning def, and "0s" does too because its total is 0.
            return matchedLength == normalized.length() && total > 0 ? total : def;
        } catch (Exception ignored) {
            return def;
        }
    }

    /**
     * Suggestions depend on the position being typed: the first word is the subcommand, and later
     * words depend on the earlier ones, compared case-insensitively.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filter(args[0], List.of("help", "reload", "status", "mode", "start", "stop", "join", "leave", "test", "wizard", "regionstick", "startlinestick", "finishstick", "spectatorstick", "arena"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("mode")) {
            return filter(args[1], List.of("global", "arena"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("start")) {
            return filter(args[1], List.of("global", "arena"));
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("start") && args[1].equalsIgnoreCase("arena")) {
            return filter(args[2], plugin.getArenaManager().getArenas().stream().map(Arena::getName).toList());
        }
        // For join, test, wizard and the four sticks, the second word is an arena name.
        if (args.length == 2 && Set.of("join", "test", "wizard", "regionstick", "startlinestick", "finishstick", "spectatorstick").contains(args[0].toLowerCase(Locale.ROOT))) {
            return filter(args[1], plugin.getArenaManager().getArenas().stream().map(Arena::getName).toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("arena")) {
            return filter(args[1], List.of("create", "delete", "list", "select", "setlobby", "setspawn", "setfinishspawn", "lifemode", "minplayers", "maxplayers", "countdown", "duration", "enable", "disable"));
        }
        // Every arena subcommand except create and list takes an existing arena as its third word,
        // so their names are suggested there.
        if (args.length == 3 && args[0].equalsIgnoreCase("arena") && !args[1].equalsIgnoreCase("create") && !args[1].equalsIgnoreCase("list")) {
            return filter(args[2], plugin.getArenaManager().getArenas().stream().map(Arena::getName).toList());
        }
        // Only lifemode has a fourth-word suggestion; the numeric and duration subcommands get
        // none.
        if (args.length == 4 && args[0].equalsIgnoreCase("arena") && args[1].equalsIgnoreCase("lifemode")) {
            return filter(args[3], List.of("continuous", "one_life"));
        }
        // An empty list rather than null, because Bukkit treats null as a request for its default
        // player-name suggestions.
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps the values' own case and order; an empty input
     * matches every value, so the full list appears right after a space.
     */
    private List<String> filter(String input, List<String> values) {
        return values.stream().filter(v -> v.toLowerCase(Locale.ROOT).startsWith(input.toLowerCase(Locale.ROOT))).collect(Collectors.toList());
    }
}
