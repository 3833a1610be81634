package com.caldeto.rlgl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs RLGL in the stand-in server, as its console would, and collects what the server prints.
 */
abstract class StandInTest {
    @TempDir
    File dir;
    final List<String> out = new ArrayList<>();
    StandInServer server;
    RLGLPlugin plugin;

    @BeforeEach
    void startServer() {
        server = new StandInServer(dir, out::add);
        server.enable();
        plugin = (RLGLPlugin) server.plugin();
        // One second between lights and a one-tick reaction window keep the rounds predictable.
        plugin.getConfig().set("global.min-light-delay-seconds", 1);
        plugin.getConfig().set("global.max-light-delay-seconds", 1);
        plugin.getConfig().set("global.reaction-time-seconds", 0.05);
    }

    @AfterEach
    void stopServer() {
        server.disable();
    }

    /**
     * Runs console lines and returns what they printed, one line each.
     */
    String run(String... lines) {
        int from = out.size();
        for (String line : lines) {
            server.handle(line);
        }
        return String.join("\n", out.subList(from, out.size()));
    }

    /**
     * Ticks the server and returns what it printed meanwhile.
     */
    String tick(int ticks) {
        int from = out.size();
        server.tick(ticks);
        return String.join("\n", out.subList(from, out.size()));
    }

    YamlConfiguration dataFile(String name) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), name));
    }

    /**
     * Sets up arena "main" as a player would: lobby at x -9.5, spawn at 0.5 64 2.5, start line at x 2,
     * finish line at x 20, play region from x -2 to 25, spectator bounds at z 10 to 15.
     */
    void setUpArena(String admin) {
        run("as " + admin + " /rlgl arena create main",
                "move " + admin + " -9.5 64 0.5", "as " + admin + " /rlgl arena setlobby main",
                "move " + admin + " 30.5 64 0.5", "as " + admin + " /rlgl arena setfinishspawn main",
                "move " + admin + " 0.5 64 2.5", "as " + admin + " /rlgl arena setspawn main");
        stick(admin, "regionstick", "-2 60 -6", "25 70 6");
        stick(admin, "startlinestick", "2 64 -5", "2 64 5");
        stick(admin, "finishstick", "20 64 -5", "20 64 5");
        stick(admin, "spectatorstick", "-10 60 10", "-5 70 15");
        run("as " + admin + " /rlgl arena countdown main 1", "as " + admin + " /rlgl arena enable main");
    }

    String stick(String admin, String stick, String point1, String point2) {
        return run("as " + admin + " /rlgl " + stick + " main", "hold " + admin + " 0",
                "right " + admin + " " + point1, "right " + admin + " " + point2, "left " + admin + " " + point1);
    }
}
