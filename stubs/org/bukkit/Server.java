// Stand-in for Paper's API, not the real one.
package org.bukkit;

import java.util.*;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The state all of the stand-in shares; standin.StandInServer adds the console on top. */
public class Server {
    private final Consumer<String> out;
    protected final World world = new World("world", 0.5, 64, 0.5);
    protected final Map<UUID, Player> online = new LinkedHashMap<>();
    // Names and aliases (lower case) from plugin.yml.
    protected final Map<String, PluginCommand> commands = new HashMap<>();
    // Whether plugin.yml's default gives the permission to non-operators.
    protected final Map<String, Boolean> nonOpDefaults = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler(this::reportError);
    private final PluginManager pluginManager = new PluginManager(this::reportError);
    private final ConsoleCommandSender console;

    public Server(Consumer<String> out) {
        this.out = out;
        this.console = new ConsoleCommandSender(out);
    }

    public void print(String line) { out.accept(line); }

    /** As on a real server, a failing task or handler is reported and the rest carries on. */
    public void reportError(Throwable error) {
        print("[server] error: " + error);
        error.printStackTrace();
    }

    public World world() { return world; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    // A copy, so players may leave while a caller iterates.
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public Player getPlayer(UUID id) { return online.get(id); }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    public boolean grantedToNonOps(String permission) { return nonOpDefaults.getOrDefault(permission, false); }

    public int broadcast(Component message) {
        Collection<? extends Player> players = getOnlinePlayers();
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] words = line.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command != null && command.getExecutor() != null) {
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            return true;
        }
        // Reward commands land here: the stand-in knows no vanilla commands.
        if (sender instanceof Player) {
            sender.sendMessage(Component.text("Unknown command."));
        } else {
            print("[console] ran: " + line);
        }
        return false;
    }
}
