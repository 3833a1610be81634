/*
 * Exercises the global round, which involves both joined players once started. It covers the
 * countdown titles, the red and green light timing, deaths for moving on red, damage for idling on
 * green, drops on death, and rewards when the round stops. StandInTest sets each light to one
 * second and the reaction window to one tick, so the timeline is fixed: the countdown ends at tick
 * 80, red comes at 100 and green again at 120.
 */
package com.caldeto.rlgl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldeto.rlgl.game.GlobalSession;
import com.caldeto.rlgl.game.LightState;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GlobalSessionTest extends StandInTest {
    private GlobalSession global;

    @BeforeEach
    void twoPlayers() {
        run("join Alex", "join Steve");
        // Every start reuses this same GlobalSession, so fetching it once is enough for a whole
        // test.
        global = plugin.getGameManager().getGlobalSession();
    }

    @Test
    void startGlobalCountsDownAndRunsTheTimer() {
        // "2m" is 120 seconds, shown on the boss bar to both players.
        String out = run("as Steve /rlgl start global 2m");
        assertTrue(out.contains("[Alex] bossbar shown") && out.contains("[Steve title] [RLGL] Get ready"), out);
        assertEquals(120, global.getRemainingSeconds());
        // Eighty ticks run the countdown titles from 3 down to 1 and then the green light.
        out = tick(80);
        assertTrue(out.contains("[Alex title] [RLGL] 3 |") && out.contains("[Alex title] [RLGL] 1 |") && out.contains("[Alex title] [RLGL] GREEN LIGHT | [RLGL] Go!"), out);
        tick(1);
        // One more tick completes the first second, taking 120 down to 119.
        assertEquals(119, global.getRemainingSeconds());
        // A number without a unit is seconds, and an unreadable one is the configured default.
        run("rlgl start global 45");
        assertEquals(45, global.getRemainingSeconds());
        run("rlgl start global soon");
        assertEquals(120, global.getRemainingSeconds());
    }

    @Test
    void movingOnRedKillsOnlyAfterTheReactionWindow() {
        run("rlgl start global 30s");
        // By tick 81 the countdown is over and the first green light is on.
        tick(81);
        assertEquals(LightState.GREEN_LIGHT, global.getLightState());
        // Nineteen more ticks make tick 100, when the light turns red.
        tick(19);
        assertEquals(LightState.RED_LIGHT, global.getLightState());
        // Inside the one-tick reaction window a move is forgiven, and turning the head never counts.
        assertFalse(run("move Alex 1.5 64 0.5").contains("died"));
        tick(1);
        // The trailing 90 0 only turns the head, and the position stays where it was.
        assertFalse(run("move Alex 1.5 64 0.5 90 0").contains("died"));
        String out = run("move Alex 2.5 64 0.5");
        assertTrue(out.contains("[Alex] died"), out);
        // The death is counted in memory and written to stats.yml along with the player's name.
        assertEquals(1, plugin.getStatsManager().get(server.player("Alex").getUniqueId(), "deaths"));
        assertEquals(1, dataFile("stats.yml").getInt("players." + server.player("Alex").getUniqueId() + ".deaths"));
        assertEquals("Alex", dataFile("stats.yml").getString("players." + server.player("Alex").getUniqueId() + ".name"));
    }

    @Test
    void standingStillOnGreenHurts() throws Exception {
        // A 0.05-second idle limit and a fixed 30-second delay keep the light green while the idle
        // time builds up.
        plugin.getConfig().set("global.green-light-idle-threshold-seconds", 0.05);
        plugin.getConfig().set("global.min-light-delay-seconds", 30);
        plugin.getConfig().set("global.max-light-delay-seconds", 30);
        run("rlgl start global 30s");
        tick(81);
        // Idle time is measured in real time, so the test sleeps instead of ticking.
        Thread.sleep(120);
        // Only Steve moves, so only Alex, who stood still, takes damage.
        run("move Steve 0.7 64 0.5");
        String out = tick(4);
        assertTrue(out.contains("[Alex] took 1.0 damage"), out);
        assertFalse(out.contains("[Steve] took"), out);
    }

    @Test
    void aRestartDuringTheCountdownLeavesOneClock() {
        run("rlgl start global 30s");
        tick(20);
        // The second start comes during the first countdown.
        run("rlgl start global 30s");
        tick(81);
        // After 81 ticks only one second has gone, so there is a single clock, not two.
        assertEquals(29, global.getRemainingSeconds());
    }

    @Test
    void standingStillThroughCountdownAndRedCostsNothing() throws Exception {
        plugin.getConfig().set("global.green-light-idle-threshold-seconds", 0.5);
        run("rlgl start global 30s");
        // Sleeping past the 0.5-second limit during the countdown must cost nothing.
        Thread.sleep(600);
        // Green at tick 80, red at 100, green again at 120.
        String out = tick(100);
        assertEquals(LightState.RED_LIGHT, global.getLightState());
        // The same goes for idling through red; the light turns green again after the sleep.
        Thread.sleep(600);
        out += tick(30);
        assertEquals(LightState.GREEN_LIGHT, global.getLightState());
        assertFalse(out.contains("took"), out);
    }

    @Test
    void keepInventoryDecidesTheDrops() {
        // Both get region sticks, which are blaze rods, so there is an item that can drop.
        run("as Alex /rlgl arena create main", "as Alex /rlgl regionstick main", "as Steve /rlgl regionstick main");
        run("rlgl start global 30s");
        // Without keep-inventory, a death in the round drops the item.
        assertTrue(run("kill Alex").contains("[Alex] dropped BLAZE_ROD"));
        plugin.getConfig().set("global.keep-inventory", true);
        String out = run("kill Steve");
        assertFalse(out.contains("dropped"), out);
        assertEquals("BLAZE_ROD", server.player("Steve").getInventory().getItem(0).getType().name());
        // Outside a round the plug-in leaves deaths alone.
        run("rlgl stop global");
        // One tick lets the stop take effect before the next death.
        tick(1);
        assertTrue(run("kill Steve").contains("[Steve] dropped BLAZE_ROD"));
    }

    @Test
    void stopGlobalRewardsAndCountsTheFlawless() {
        plugin.getRewardsConfig().set("global.flawless.enabled", true);
        run("rlgl start global 30s");
        tick(81);
        // Alex's death rules him out of the flawless reward.
        run("kill Alex");
        String out = run("as Steve /rlgl stop global");
        // Steve never died, so he alone gets the three diamonds.
        assertTrue(out.contains("The global round has ended.") && out.contains("[console] ran: give Steve diamond 3"), out);
        assertFalse(out.contains("give Alex"), out);
        assertTrue(out.contains("[Steve] bossbar hidden"), out);
        assertFalse(global.isRunning());
        Player steve = server.player("Steve");
        // The flawless count is kept as a stat and is readable as a placeholder.
        assertEquals(1, plugin.getStatsManager().get(steve.getUniqueId(), "global-flawless"));
        assertTrue(run("papi Steve %rlgl_global_flawless%").endsWith("1"));
    }
}
