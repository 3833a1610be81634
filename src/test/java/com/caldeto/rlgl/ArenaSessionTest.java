/*
 * Drives arena rounds end to end through console lines. The setup joins two players, builds arena
 * main with setUpArena and gives each of them a tool item. Each test then queues players, advances
 * the server clock with tick, and asserts on the printed output, the ArenaSession state and the
 * files in the data folder. Positions come from setUpArena: lobby at x -9.5, spawn at 0.5 64 2.5,
 * start line at x 2, finish line at x 20, and spectator bounds at z 10 to 15. Several tests expect
 * session() to be null once no round is open.
 */
package com.caldeto.rlgl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldeto.rlgl.game.ArenaSession;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Inherits a freshly enabled server per test from StandInTest, with one second between lights and
 * a one-tick reaction window.
 */
class ArenaSessionTest extends StandInTest {

    @BeforeEach
    void arena() {
        // Steve must be online before setUpArena, because it runs its setup commands as him.
        run("join Steve", "join Alex");
        setUpArena("Steve");
        // Each racer owns an item, which the round takes and gives back.
        run("as Steve /rlgl regionstick main", "as Alex /rlgl finishstick main");
    }

    /**
     * Reads the session anew on each call, because a finished round leaves it null and a start
     * opens a new one.
     */
    private ArenaSession session() {
        return plugin.getGameManager().getArenaSession();
    }

    /**
     * Session queries are keyed by UUID, so names are resolved through the server's player list.
     */
    private UUID id(String name) {
        return server.player(name).getUniqueId();
    }

    @Test
    void aOneLifeRoundFromQueueToWinners() {
        // With both reward blocks enabled, the finish and flawless commands show up as console
        // lines, which lets the test see who was rewarded.
        plugin.getRewardsConfig().set("arena.finish.enabled", true);
        plugin.getRewardsConfig().set("arena.flawless.enabled", true);
        run("as Steve /rlgl arena lifemode main one_life");
        // The first joiner waits in the lobby at x -9.5 with slot 0 emptied, because the round
        // holds the item until it ends.
        String out = run("as Alex /rlgl join main");
        assertTrue(out.contains("[Alex] teleported to world -9.5, 64.0, 0.5") && out.contains("You joined main."), out);
        assertTrue(server.player("Alex").getInventory().getItem(0) == null);
        // The second join brings the queue to two, so both racers go to the spawn and the
        // one-second countdown starts.
        out = run("as Steve /rlgl join main");
        assertTrue(out.contains("[Alex] teleported to world 0.5, 64.0, 2.5"), out);
        assertTrue(tick(1).contains("[Steve title] [RLGL] 1 |"));
        // Over the start line during the countdown: back to the spawn.
        out = run("move Alex 3.5 64 0.5");
        assertTrue(out.contains("Wait behind the start line!"), out);
        // Z 2.5 is the spawn, so Alex was put back rather than left past the line.
        assertEquals(2.5, server.player("Alex").getLocation().getZ());
        // Twenty ticks are one second, which ends the one-second countdown.
        tick(20);
        assertTrue(session().isActive(id("Alex")) && session().isActive(id("Steve")));
        // Strips everything up to the last "] " so that only the arena name and the full
        // 120-second clock remain.
        assertEquals("main 120", run("papi Steve %rlgl_current_arena% %rlgl_remaining_time%").replaceAll(".*\\] ", ""));
        // Twenty ticks of green plus the one-tick reaction window put the light on red, so the
        // next move counts.
        tick(21);
        out = run("move Alex 4.5 64 0.5");
        // With one_life, a death ends Alex's race instead of sending him back to the spawn.
        assertTrue(out.contains("[Alex] died") && out.contains("You are out"), out);
        assertTrue(session().isSpectating(id("Alex")));
        // Two ticks let the respawn carry Alex into the spectator bounds.
        tick(2);
        assertTrue(plugin.getArenaManager().getArena("main").getSpectatorRegion().contains(server.player("Alex").getLocation()));
        // A spectator cannot leave the spectator bounds.
        run("move Alex 0.5 64 0.5");
        assertTrue(plugin.getArenaManager().getArena("main").getSpectatorRegion().contains(server.player("Alex").getLocation()));
        // Another second turns the light green again, so Steve can walk over the finish line at x
        // 20.
        tick(20);
        out = run("move Steve 19.5 64 0.5", "move Steve 21.5 64 0.5");
        // The finisher is moved to the finish spawn at x 30.5.
        assertTrue(out.contains("You reached the finish!") && out.contains("[Steve] teleported to world 30.5, 64.0, 0.5"), out);
        // Steve never died, so he gets both the finish reward and the flawless one.
        assertTrue(out.contains("[console] ran: give Steve diamond 1") && out.contains("[console] ran: say Steve finished main without dying!"), out);
        assertFalse(out.contains("give Alex"), out);
        // The last racer still in play has finished, so the round ends and the spectator goes back
        // to the lobby.
        assertTrue(out.contains("The round in main has ended.") && out.contains("[Alex] teleported to world -9.5"), out);
        assertEquals(1, dataFile("stats.yml").getInt("players." + id("Steve") + ".arena-wins"));
        assertEquals(1, dataFile("stats.yml").getInt("players." + id("Steve") + ".arena-flawless"));
        // Each racer gets back the item taken on joining: Alex the stick, Steve the blaze rod.
        assertEquals(Material.STICK, server.player("Alex").getInventory().getItem(0).getType());
        assertEquals(Material.BLAZE_ROD, server.player("Steve").getInventory().getItem(0).getType());
        assertNull(session());
        assertTrue(run("as Steve /rlgl status").contains("Arena session: none"));
    }

    @Test
    void aRacerDeadWhenTheRoundEndsIsReleasedOnceRespawned() {
        // A solo test round in one_life mode whose only racer dies has no one left, so it ends
        // within a few ticks.
        run("as Steve /rlgl arena lifemode main one_life", "as Steve /rlgl test main 30", "kill Steve");
        assertTrue(tick(3).contains("The round in main has ended."));
        // Once respawned, Steve is in the lobby and holds his item again.
        assertEquals(-9.5, server.player("Steve").getLocation().getX());
        assertEquals(Material.BLAZE_ROD, server.player("Steve").getInventory().getItem(0).getType());
    }

    @Test
    void joinIsRefusedForUnknownDisabledAndFullArenas() {
        assertTrue(run("as Alex /rlgl join nope").contains("Unknown arena: nope"));
        // A minimum above the maximum keeps the queue from ever starting a countdown.
        run("as Steve /rlgl arena maxplayers main 2", "as Steve /rlgl arena minplayers main 3");
        run("join Bob", "as Alex /rlgl join main", "as Steve /rlgl join main");
        // A repeat join is answered as a success but adds no second entry, so the count stays at
        // 2.
        assertTrue(run("as Alex /rlgl join main").contains("You joined main."));
        assertEquals(2, session().getPlayerCount());
        // Bob is the third player against a maximum of two.
        assertTrue(run("as Bob /rlgl join main").contains("full"));
        run("as Steve /rlgl arena disable main");
        assertTrue(run("as Bob /rlgl join main").contains("That arena is not enabled."));
    }

    @Test
    void leavingAndQuittingGiveTheInventoryBack() {
        // A minimum of three keeps both players queued.
        run("as Steve /rlgl arena minplayers main 3", "as Alex /rlgl join main", "as Steve /rlgl join main");
        String out = run("as Alex /rlgl leave");
        assertTrue(out.contains("You left the arena.") && out.contains("[Alex] teleported to world -9.5"), out);
        assertEquals(Material.STICK, server.player("Alex").getInventory().getItem(0).getType());
        // The Player object is kept beforehand, because the inventory is checked after Steve has
        // quit.
        Player steve = server.player("Steve");
        out = run("quit Steve");
        // A quitting player is not teleported, yet the item still comes back.
        assertFalse(out.contains("teleported"), out);
        assertEquals(Material.BLAZE_ROD, steve.getInventory().getItem(0).getType());
        // The last queued player leaving closes the session.
        assertNull(session());
        assertTrue(run("as Alex /rlgl leave").contains("You are not in an arena."));
    }

    @Test
    void theCountdownStopsWhenTheQueueFallsShort() {
        // Steve leaving during the countdown drops the queue below the minimum.
        run("as Alex /rlgl join main", "as Steve /rlgl join main", "as Steve /rlgl leave");
        assertTrue(tick(1).contains("Too few players"));
        // Forty ticks are well past the countdown, and Alex is still only queued.
        tick(40);
        assertTrue(session().isQueued(id("Alex")));
    }

    @Test
    void continuousRacersGoBackToTheSpawn() {
        run("as Steve /rlgl arena lifemode main continuous", "as Alex /rlgl join main", "as Steve /rlgl join main");
        // Forty-two ticks cover the one-second countdown, one second of green and the one-tick
        // reaction window.
        tick(42);
        assertTrue(run("move Alex 4.5 64 0.5").contains("[Alex] died"));
        tick(2);
        // In continuous mode a death returns the racer to the spawn and keeps him active.
        assertTrue(session().isActive(id("Alex")));
        assertEquals(2.5, server.player("Alex").getLocation().getZ());
        // Out of the play region: back to the spawn as well.
        tick(20);
        // Z 9.5 is outside the play region, which runs from z -6 to 6.
        run("move Steve 0.5 64 9.5");
        assertEquals(2.5, server.player("Steve").getLocation().getZ());
    }

    @Test
    void aTestRoundIsSoloAndGivesNothing() {
        plugin.getRewardsConfig().set("arena.finish.enabled", true);
        // A test round needs no second player and runs for the given 20 seconds.
        String out = run("as Steve /rlgl test main 20");
        assertTrue(out.contains("Started arena test for main") && out.contains("[Steve] bossbar shown"), out);
        assertEquals(20, session().getRemainingSeconds());
        out = run("move Steve 19.5 64 0.5", "move Steve 21.5 64 0.5");
        // No "ran:" line means no reward command ran.
        assertTrue(out.contains("You reached the finish!") && !out.contains("ran:"), out);
        // Test rounds leave the stats untouched.
        assertEquals(0, plugin.getStatsManager().get(id("Steve"), "arena-wins"));
        // An arena that is not set up runs no round.
        run("as Steve /rlgl arena create bare");
        assertTrue(run("as Steve /rlgl test bare").contains("not set up yet"));
        assertNull(session());
    }

    @Test
    void stopEndsTheRoundOnTheSpawnWithoutRewards() {
        plugin.getRewardsConfig().set("arena.finish.enabled", true);
        run("as Alex /rlgl join main", "as Steve /rlgl join main");
        // Forty-two ticks put the round well past its countdown.
        tick(42);
        // Stop sends racers to the arena spawn rather than the lobby, and runs no rewards.
        String out = run("as Steve /rlgl stop");
        assertTrue(out.contains("[Alex] teleported to world 0.5, 64.0, 2.5") && out.contains("was stopped") && !out.contains("ran:"), out);
        assertTrue(out.contains("[Alex] bossbar hidden"), out);
        assertEquals(Material.STICK, server.player("Alex").getInventory().getItem(0).getType());
        assertNull(session());
        // Time running out ends a round too.
        run("as Steve /rlgl test main 2");
        // Sixty-one ticks are just over three seconds, which outlasts the two-second clock.
        assertTrue(tick(61).contains("has ended"));
    }

    @Test
    void startArenaOpensASessionForJoins() {
        assertTrue(run("rlgl start arena main").contains("Arena main is open"));
        ArenaSession opened = session();
        run("as Alex /rlgl join main");
        // The join goes into the session that start arena opened instead of a new one.
        assertEquals(opened, session());
        assertTrue(run("rlgl start arena nope").contains("Unknown arena: nope"));
        Player alex = server.player("Alex");
        // Starting main again replaces the open session, and Alex gets back the stick that joining
        // took.
        run("rlgl start arena main");
        assertEquals(Material.STICK, alex.getInventory().getItem(0).getType());
    }
}
