// Stand-in for Paper's API, not the real one.
package org.bukkit;

import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static facade over the one running server, the way plug-ins reach it. */
public final class Bukkit {
    private static Server server;

    /**
     * Unlike Paper, which refuses a second server, this stub replaces the stored server on every
     * call.
     */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static int broadcast(Component message) { return server.broadcast(message); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
}
