/*
 * Covers building arenas by command. It tests the arena subcommands and their replies, and the
 * sticks, which record one point per right-click and save both points on a left-click. It also
 * tests the wizard checklist, persistence across a server restart, and the stats.yml leaderboard
 * with its placeholders. Most tests join Steve first, because setup commands answer the console
 * with "Only players can do that." Results are checked through ArenaManager and by reading the
 * YAML files back from the data folder.
 */
package com.caldeto.rlgl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldeto.rlgl.arena.Arena;
import com.caldeto.rlgl.game.LifeMode;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ArenaSetupTest extends StandInTest {

    @Test
    void arenaCommandsSetAndReportEachSetting() {
        run("join Steve");
        // The name is stored in lower case, and creating an arena also selects it for Steve.
        assertTrue(run("as Steve /rlgl arena create Main").contains("Arena main created."));
        assertEquals("main", plugin.getSetupToolManager().getSelectedArena(server.player("Steve")));
        // The lobby is taken from Steve's position, so the x of 5.5 shows up in the arena.
        run("move Steve 5.5 65 -3.5");
        assertTrue(run("as Steve /rlgl arena setlobby main").contains("Lobby of main set."));
        assertTrue(run("as Steve /rlgl arena lifemode main one_life").contains("Life mode of main: ONE_LIFE"));
        assertTrue(run("as Steve /rlgl arena minplayers main 3").contains("Min players of main: 3"));
        // A value that cannot be read keeps the old one.
        assertTrue(run("as Steve /rlgl arena maxplayers main lots").contains("Max players of main: 16"));
        // "2m30s" adds up to 2 × 60 + 30 = 150 seconds.
        assertTrue(run("as Steve /rlgl arena duration main 2m30s").contains("Duration of main: 150s"));
        // "1h" is refused, so the 150 seconds set before stay.
        assertTrue(run("as Steve /rlgl arena duration main 1h").contains("Duration of main: 150s"));
        assertTrue(run("as Steve /rlgl arena enable main").contains("Arena main enabled."));
        // The lookup ignores case, so "MAIN" finds main.
        Arena arena = plugin.getArenaManager().getArena("MAIN");
        assertEquals(5.5, arena.getLobby().getX());
        assertTrue(arena.isEnabled());
        assertTrue(run("as Steve /rlgl arena disable main").contains("Arena main disabled."));
        assertTrue(run("rlgl arena list").contains("Arenas: main"));
        assertTrue(run("rlgl arena create other").contains("Only players can do that."));
        assertTrue(run("as Steve /rlgl arena select nope").contains("Unknown arena: nope"));
        // Deleting an unknown arena prints nothing at all.
        assertTrue(run("as Steve /rlgl arena delete nope").isEmpty());
        assertTrue(run("as Steve /rlgl arena delete main").contains("Arena main deleted."));
        assertNull(plugin.getArenaManager().getArena("main"));
    }

    @Test
    void sticksStoreTheirPointsAndAreTakenBack() {
        run("join Steve", "as Steve /rlgl arena create main");
        // Creating the same name again still answers with a line containing "created".
        assertTrue(run("as Steve /rlgl arena create main").contains("created"));
        // With no arena name, the stick is for the selected arena, main.
        assertTrue(run("as Steve /rlgl regionstick").contains("You got the region tool for main."));
        ItemStack stick = server.player("Steve").getInventory().getItem(0);
        assertEquals(Material.BLAZE_ROD, stick.getType());
        assertEquals("Region stick (main)", plain(stick));
        // A left-click before two right-clicks saves nothing.
        assertTrue(run("hold Steve 0", "left Steve 1 64 1").contains("Set both points first"));
        // The third right-click replaces the second point, so the region spans the first and last
        // clicks: -2, 60, -6 to 25, 70, 6. The left-click then saves the region.
        String out = run("right Steve -2 60 -6", "right Steve 9 70 6", "right Steve 25 70 6", "left Steve 0 64 0");
        assertTrue(out.contains("Region of main set: -2, 60, -6 - 25, 70, 6"), out);
        // Saving takes the stick back out of slot 0.
        assertNull(server.player("Steve").getInventory().getItem(0));
        Arena arena = plugin.getArenaManager().getArena("main");
        // The region's max corner counts as inside it.
        assertTrue(arena.getPlayRegion().contains(arena.getPlayRegion().getMax()));
        stick("Steve", "startlinestick", "2 64 -5", "2 64 5");
        stick("Steve", "finishstick", "20 64 -5", "20 64 5");
        stick("Steve", "spectatorstick", "-10 60 10", "-5 70 15");
        assertEquals(20.0, arena.getFinishLinePoint2().getX());
        assertTrue(arena.hasStartLine() && arena.getSpectatorRegion() != null);
        // The points are written to arenas.yml straight away, down to each coordinate.
        assertTrue(dataFile("arenas.yml").contains("arenas.main.finish-line.point2.z"));
    }

    @Test
    void wizardCreatesTheArenaAndRefreshesAfterEachStep() {
        run("join Steve");
        String out = run("as Steve /rlgl wizard main");
        // The wizard creates a missing arena and prints its checklist, with unmet steps marked ✘
        // and the first one named as the next step.
        assertTrue(out.contains("Arena main created.") && out.contains("✘ Set lobby") && out.contains("Next step: Set lobby"), out);
        out = run("as Steve /rlgl arena setlobby main");
        // Each setup change to this arena prints the checklist again with the step ticked.
        assertTrue(out.contains("✔ Set lobby") && out.contains("Next step: Set game spawn"), out);
        out = stick("Steve", "regionstick", "0 60 0", "5 70 5");
        assertTrue(out.contains("✔ Set arena region"), out);
        // Another arena's changes do not refresh this checklist.
        run("as Steve /rlgl arena create third");
        assertFalse(run("as Steve /rlgl arena setlobby third").contains("Arena setup"));
    }

    @Test
    void arenasComeBackTheSameAfterARestart() {
        run("join Steve");
        setUpArena("Steve");
        run("as Steve /rlgl arena lifemode main one_life", "as Steve /rlgl wizard main");
        // The wizard text is the baseline that must come back unchanged after the restart.
        String before = run("as Steve /rlgl wizard main");
        server.disable();
        server.enable();
        // The restart enables a new plugin instance, so the reference must be fetched again.
        plugin = (RLGLPlugin) server.plugin();
        Arena arena = plugin.getArenaManager().getArena("main");
        assertTrue(arena.isConfigured() && arena.isEnabled() && arena.isLifeModeConfigured());
        // The duration was never set, so it stays unconfigured after reloading.
        assertFalse(arena.isDurationConfigured());
        assertEquals(LifeMode.ONE_LIFE, arena.getLifeMode());
        // The countdown of 1 second was set by setUpArena.
        assertEquals(1, arena.getCountdownSeconds());
        assertEquals(-9.5, arena.getLobby().getX());
        // Locations load with the server's world again, not a detached one.
        assertEquals(server.world(), arena.getSpawn().getWorld());
        assertTrue(arena.getSpectatorRegion().contains(arena.getSpectatorRegion().getCenter()));
        assertEquals(before, run("as Steve /rlgl wizard main"));
    }

    @Test
    void statsAreReadFromStatsYmlBestFirst() throws Exception {
        UUID alex = UUID.randomUUID();
        UUID steve = UUID.randomUUID();
        // Writes stats.yml by hand and then reloads, so the stats come only from the file.
        java.nio.file.Files.writeString(new java.io.File(plugin.getDataFolder(), "stats.yml").toPath(),
                "players:\n  " + alex + ":\n    name: Alex\n    deaths: 2\n  " + steve + ":\n    name: Steve\n    deaths: 5\n    arena-wins: 1\n");
        run("rlgl reload");
        assertEquals(Map.of("Steve", 5, "Alex", 2), plugin.getStatsManager().top("deaths", 5));
        // Map equality ignores order, so the key list is what shows the highest value coming
        // first.
        assertEquals(List.of("Steve"), List.copyOf(plugin.getStatsManager().top("deaths", 1).keySet()));
        assertEquals(List.of("Steve"), List.copyOf(plugin.getStatsManager().top("arena-wins", 5).keySet()));
        // A stat missing from the file reads as 0.
        assertEquals(0, plugin.getStatsManager().get(alex, "arena-wins"));
        run("join Bob");
        // Bob gets Steve as the top name and Alex's 2 as the second value. The third name is empty
        // because only two players have deaths, and Bob's own deaths are 0.
        assertTrue(run("papi Bob %rlgl_top_deaths_name_1% %rlgl_top_deaths_value_2% [%rlgl_top_deaths_name_3%] %rlgl_deaths%").endsWith("Steve 2 [] 0"));
        // Without a player only the placeholders that need none resolve.
        assertEquals("GLOBAL Steve %rlgl_deaths%", PlaceholderAPI.setPlaceholders(null, "%rlgl_mode% %rlgl_top_deaths_name_1% %rlgl_deaths%"));
    }

    /**
     * Reads the item's display name without its colours.
     */
    private static String plain(ItemStack item) {
        return net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
    }
}
