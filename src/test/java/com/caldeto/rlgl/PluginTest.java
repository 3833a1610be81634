/*
 * Checks behaviour that spans the plug-in. It covers the default files written on enable and kept
 * across a restart, message lookup with the prefix and a fallback for missing keys, and the help
 * lines and their click actions. It also covers reloading, tab completion, and how the default
 * mode decides what a bare start does.
 */
package com.caldeto.rlgl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.junit.jupiter.api.Test;

class PluginTest extends StandInTest {

    @Test
    void enableCopiesDefaultsOnceAndRegistersTheCommand() throws Exception {
        // Enabling writes all five data files.
        for (String name : new String[]{"config.yml", "messages.yml", "rewards.yml", "arenas.yml", "stats.yml"}) {
            assertTrue(new File(plugin.getDataFolder(), name).isFile(), name);
        }
        assertNotNull(plugin.getCommand("rlgl").getExecutor());
        // A file already on disk survives the next start.
        Files.writeString(new File(plugin.getDataFolder(), "messages.yml").toPath(), "prefix: '[X] '\nleft-arena: 'bye'\n");
        server.disable();
        server.enable();
        // The restart enables a new plugin instance, so the reference must be fetched again.
        plugin = (RLGLPlugin) server.plugin();
        // Each message is the file's prefix followed by its own text.
        assertEquals("[X] bye", plugin.message("left-arena"));
        // A key missing from the file falls back to the prefix plus a "Missing message" line
        // naming the key.
        assertEquals("[X] &cMissing message: nope", plugin.message("nope"));
    }

    @Test
    void helpLinesRunOrSuggestTheirCommand() {
        run("join Steve");
        String help = run("as Steve /rlgl");
        assertTrue(help.contains("[Steve] - Bekijk status -> /rlgl status"), help);
        // An unknown subcommand prints the same help as a bare /rlgl.
        assertEquals(help, run("as Steve /rlgl bogus"));
        Component status = server.player("Steve").received().stream()
                .filter(c -> c.toString().contains("/rlgl status")).findFirst().orElseThrow();
        // The clickable part is the line's last child, and "/rlgl status" has no <...> part, so a
        // click runs it.
        assertEquals(ClickEvent.runCommand("/rlgl status"), status.children().get(status.children().size() - 1).clickEvent());
        Component mode = server.player("Steve").received().stream()
                .filter(c -> c.toString().contains("/rlgl mode <global|arena>")).findFirst().orElseThrow();
        // The first '<' in "/rlgl mode <global|arena>" sits at index 11, so a click suggests only
        // "/rlgl mode ".
        assertEquals(ClickEvent.suggestCommand("/rlgl mode "), mode.children().get(mode.children().size() - 1).clickEvent());
    }

    @Test
    void reloadRereadsTheFiles() throws Exception {
        run("join Steve", "as Steve /rlgl arena create main");
        Files.writeString(new File(plugin.getDataFolder(), "messages.yml").toPath(), "prefix: ''\nleft-arena: 'bye'\n");
        // arenas.yml now lists only "other", so the reload must drop main even though it was
        // created in memory.
        Files.writeString(new File(plugin.getDataFolder(), "arenas.yml").toPath(), "arenas:\n  other:\n    enabled: true\n");
        assertTrue(run("as Steve /rlgl reload").contains("Reloaded RLGL config files."));
        assertEquals("bye", plugin.message("left-arena"));
        assertEquals("[console] Arenas: other", run("rlgl arena list"));
        // A player without the permission is refused.
        assertTrue(run("join Alex", "deop Alex", "as Alex /rlgl reload").contains("Missing message: no-permission"));
    }

    @Test
    void tabCompletesSubcommandsArenasAndValues() {
        run("join Steve", "as Steve /rlgl arena create main");
        assertEquals("[tab] arena", run("tab Steve rlgl ar"));
        assertEquals("[tab] main", run("tab Steve rlgl join m"));
        assertEquals("[tab] main", run("tab Steve rlgl arena setspawn "));
        // A new arena name has nothing to complete, so the list is empty.
        assertEquals("[tab] ", run("tab Steve rlgl arena create "));
        assertEquals("[tab] continuous, one_life", run("tab Steve rlgl arena lifemode main "));
    }

    @Test
    void statusAndModeChangeWhatStartDoes() {
        run("join Steve");
        String status = run("as Steve /rlgl status");
        assertTrue(status.contains("Default mode: GLOBAL") && status.contains("Global running: false") && status.contains("Arena session: none"), status);
        // An unknown mode prints the usage line.
        assertTrue(run("as Steve /rlgl mode bogus").contains("Gebruik -> /rlgl mode <global|arena>"));
        assertTrue(run("as Steve /rlgl mode arena").contains("Default mode set to ARENA"));
        assertEquals("[papi] ARENA", run("papi Steve %rlgl_mode%"));
        // In arena mode a bare start needs an arena name, so it prints the usage and starts no
        // global round.
        assertTrue(run("as Steve /rlgl start").contains("Gebruik -> /rlgl start arena <arena>"));
        assertFalse(plugin.getGameManager().getGlobalSession().isRunning());
        // Back in global mode, a bare start runs the global round with the given "20s".
        run("as Steve /rlgl mode global", "as Steve /rlgl start 20s");
        assertTrue(plugin.getGameManager().getGlobalSession().isRunning());
        assertEquals(20, plugin.getGameManager().getGlobalSession().getRemainingSeconds());
    }
}
