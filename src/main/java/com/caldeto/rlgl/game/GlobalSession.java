/*
 * Runs one server-wide red-light/green-light round for the players online when it starts. start
 * enrolls them, shows a boss bar and a countdown, then beginGameLoop starts three repeating
 * pieces: a one-second timer, a light switch that reschedules itself after a random delay, and an
 * idle monitor that damages players standing still on green. Listeners feed movement and deaths in
 * through onMove and onDeath. On red, once the reaction window closes, any change of position
 * kills the player. Every scheduled task is kept in a field so that stop can cancel it, and stop
 * then rewards participants who never died.
 */
package com.caldeto.rlgl.game;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class GlobalSession {
    private final RLGLPlugin plugin;
    /**
     * Holds a snapshot of the players online at start; players who join later are never added, so
     * onMove and onDeath ignore them.
     */
    private final Set<UUID> participants = new HashSet<>();
    /**
     * Participants who died at any point in the round; stop leaves them out of the flawless
     * reward.
     */
    private final Set<UUID> playersWhoDied = new HashSet<>();
    private final Map<UUID, Location> frozenLocations = new HashMap<>();
    /**
     * Baseline positions for the idle monitor, which compares each player's current location
     * against this entry; onMove also refreshes it.
     */
    private final Map<UUID, Location> lastKnownLocations = new HashMap<>();
    private final Map<UUID, Long> lastMoveTimes = new HashMap<>();
    private final List<BukkitTask> countdownTasks = new ArrayList<>();
    private final BossBar bossBar = BossBar.bossBar(Component.text("RLGL"), 1f, BossBar.Color.RED, BossBar.Overlay.PROGRESS);
    /**
     * Stays true from start through the countdown and play until stop; preStart is true only
     * during the countdown, and onMove and the idle monitor both ignore that phase.
     */
    private boolean running;
    private boolean preStart;
    private LightState lightState = LightState.GREEN_LIGHT;
    /**
     * True only during the short window after a switch to red, while movement is still allowed.
     */
    private boolean reactionGrace = false;
    private int remainingSeconds;
    private int totalSeconds;
    private BukkitTask timerTask;
    private BukkitTask switchTask;
    private BukkitTask graceTask;
    private BukkitTask idleDamageTask;

    public GlobalSession(RLGLPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isRunning() {
        return running;
    }

    public LightState getLightState() {
        return lightState;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public Set<UUID> getParticipants() {
        return participants;
    }

    /**
     * Calling stop(false) first ends any round in progress through the normal end path, so
     * restarting mid-round still pays flawless rewards for the old round. With 0 seconds, the
     * timer ends the round on its first tick.
     */
    public void start(int seconds) {
        stop(false);
        running = true;
        preStart = true;
        participants.clear();
        playersWhoDied.clear();
        frozenLocations.clear();
        lastKnownLocations.clear();
        lastMoveTimes.clear();
        remainingSeconds = seconds;
        totalSeconds = seconds;
        lightState = LightState.GREEN_LIGHT;
        long now = System.currentTimeMillis();
        for (Player player : Bukkit.getOnlinePlayers()) {
            participants.add(player.getUniqueId());
            lastKnownLocations.put(player.getUniqueId(), player.getLocation().clone());
            lastMoveTimes.put(player.getUniqueId(), now);
            player.showBossBar(bossBar);
            player.showTitle(Title.title(Text.component(plugin.message("title-about-to-begin")), Text.component(plugin.message("subtitle-about-to-begin"))));
        }
        Bukkit.broadcast(Text.component(plugin.message("start-global").replace("%seconds%", String.valueOf(seconds))));
        // Countdown titles show at 1, 2 and 3 seconds (20 ticks each), and play begins at 80
        // ticks. These tasks are kept, so a stop or a restart cancels them with the round's others.
        countdownTasks.add(Bukkit.getScheduler().runTaskLater(plugin, () -> sendCountdownNumber(3), 20L));
        countdownTasks.add(Bukkit.getScheduler().runTaskLater(plugin, () -> sendCountdownNumber(2), 40L));
        countdownTasks.add(Bukkit.getScheduler().runTaskLater(plugin, () -> sendCountdownNumber(1), 60L));
        countdownTasks.add(Bukkit.getScheduler().runTaskLater(plugin, this::beginGameLoop, 80L));
    }

    /**
     * When nothing is running and no announcement is wanted, it only cancels leftover tasks. The
     * timer's natural end uses stop(false), so no stop message is broadcast then. stop(true)
     * broadcasts even if no round was running.
     */
    public void stop(boolean announce) {
        if (!running && !announce) {
            cancelTasks();
            return;
        }
        cancelTasks();
        if (running || preStart) {
            running = false;
            preStart = false;
            // Players who are offline resolve to null and are dropped, so only online participants
            // who never died are rewarded.
            List<Player> flawless = participants.stream()
                    .filter(id -> !playersWhoDied.contains(id))
                    .map(Bukkit::getPlayer)
                    .filter(Objects::nonNull)
                    .toList();
            plugin.getRewardManager().rewardGlobalFlawless(flawless);
            flawless.forEach(p -> plugin.getStatsManager().addGlobalFlawless(p.getUniqueId()));
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.hideBossBar(bossBar);
            }
            participants.clear();
            playersWhoDied.clear();
            frozenLocations.clear();
            lastKnownLocations.clear();
            lastMoveTimes.clear();
        }
        if (announce) {
            Bukkit.broadcast(Text.component(plugin.message("stop-global")));
        }
    }

    private void sendCountdownNumber(int number) {
        for (UUID id : participants) {
            Player player = Bukkit.getPlayer(id);
            if (player != null) {
                player.showTitle(Title.title(Text.component(plugin.message("countdown-number").replace("%number%", String.valueOf(number))), Component.empty()));
            }
        }
    }

    private void beginGameLoop() {
        // Guards against the begin task firing after the round has already ended.
        if (!running) {
            return;
        }
        preStart = false;
        lightState = LightState.GREEN_LIGHT;
        // Standing still through the countdown is allowed, so the idle clocks start with green.
        lastMoveTimes.replaceAll((id, time) -> System.currentTimeMillis());
        for (UUID id : participants) {
            Player player = Bukkit.getPlayer(id);
            if (player != null) {
                player.showTitle(Title.title(Text.component(plugin.message("title-green")), Text.component(plugin.message("subtitle-green-start"))));
            }
        }
        beginTimer();
        startIdleDamageMonitor();
        scheduleNextSwitch();
        updateBossBar();
    }

    /**
     * The first run happens with no delay and decrements at once. For 60 seconds, the count
     * reaches 0 about 59 seconds after green, and the run one second later calls stop.
     */
    private void beginTimer() {
        timerTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!running) {
                return;
            }
            if (remainingSeconds <= 0) {
                stop(false);
                return;
            }
            remainingSeconds--;
            updateBossBar();
        }, 0L, 20L);
    }

    private void updateBossBar() {
        // The fraction is clamped to 0..1, and a zero total gives 0 rather than dividing by zero;
        // for example, 30 of 60 seconds left gives 0.5.
        float progress = Math.max(0f, Math.min(1f, totalSeconds == 0 ? 0f : remainingSeconds / (float) totalSeconds));
        bossBar.progress(progress);
        bossBar.name(Text.component(plugin.getConfig().getString("bossbar.game-title", "&6RLGL &8| &f%time%s remaining &8| &a%light%")
                .replace("%time%", String.valueOf(remainingSeconds))
                .replace("%light%", lightState == LightState.GREEN_LIGHT ? "GREEN" : "RED")));
    }

    /**
     * The bounds are inclusive, so the defaults 2 and 5 give a delay of 40 to 100 ticks. If the
     * configured min exceeds max, nextInt throws IllegalArgumentException and no switch is
     * scheduled.
     */
    private void scheduleNextSwitch() {
        int min = plugin.getConfig().getInt("global.min-light-delay-seconds", 2);
        int max = plugin.getConfig().getInt("global.max-light-delay-seconds", 5);
        int delay = ThreadLocalRandom.current().nextInt(min, max + 1);
        switchTask = Bukkit.getScheduler().runTaskLater(plugin, this::switchLight, delay * 20L);
    }

    /**
     * Each switch schedules the next one at its end, forming a chain that only cancelTasks breaks;
     * the guard stops a switch that fires after the round ended.
     */
    private void switchLight() {
        if (!running || preStart) {
            return;
        }
        lightState = lightState == LightState.GREEN_LIGHT ? LightState.RED_LIGHT : LightState.GREEN_LIGHT;
        // Only a change to red opens a reaction window; a change back to green restarts the idle
        // clocks, as standing still on red is right.
        reactionGrace = lightState == LightState.RED_LIGHT;
        if (reactionGrace) {
            for (UUID id : participants) {
                Player player = Bukkit.getPlayer(id);
                if (player != null) {
                    frozenLocations.put(id, player.getLocation().clone());
                }
            }
            // Converts seconds to ticks with a floor of one tick; the default 1.25 seconds becomes
            // 25 ticks.
            long ticks = Math.max(1L, Math.round(plugin.getConfig().getDouble("global.reaction-time-seconds", 1.25D) * 20L));
            graceTask = Bukkit.getScheduler().runTaskLater(plugin, () -> reactionGrace = false, ticks);
        } else {
            lastMoveTimes.replaceAll((id, time) -> System.currentTimeMillis());
        }
        for (UUID id : participants) {
            Player player = Bukkit.getPlayer(id);
            if (player != null) {
                player.showTitle(Title.title(Text.component(lightState == LightState.RED_LIGHT ? plugin.message("title-red") : plugin.message("title-green")), Component.empty()));
            }
        }
        updateBossBar();
        scheduleNextSwitch();
    }

    /**
     * Position changes always refresh the idle clock. The kill only applies on red after the
     * window closes; head rotation alone does not count as movement.
     */
    public void onMove(Player player, Location from, Location to) {
        if (!running || preStart || !participants.contains(player.getUniqueId())) {
            return;
        }
        UUID uuid = player.getUniqueId();
        if (hasMeaningfulMovement(from, to)) {
            lastKnownLocations.put(uuid, to.clone());
            lastMoveTimes.put(uuid, System.currentTimeMillis());
        }
        if (lightState == LightState.RED_LIGHT && !reactionGrace) {
            if (!hasMeaningfulMovement(from, to)) {
                return;
            }
            player.setHealth(0.0D);
        }
    }

    /**
     * Running is already true during the countdown, so deaths there also count against the
     * flawless reward.
     */
    public void onDeath(Player player) {
        if (!running || !participants.contains(player.getUniqueId())) {
            return;
        }
        playersWhoDied.add(player.getUniqueId());
        plugin.getStatsManager().addDeath(player.getUniqueId());
    }

    /**
     * Config values are read again on each run, so edits take effect mid-round. The check interval
     * defaults to 4 ticks and never drops below 1.
     */
    private void startIdleDamageMonitor() {
        long intervalTicks = Math.max(1L, plugin.getConfig().getLong("global.idle-check-interval-ticks", 4L));
        idleDamageTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!running || preStart || lightState != LightState.GREEN_LIGHT) {
                return;
            }
            // The default of 0.8 seconds becomes 800 ms, with a floor of 50 ms. A configured
            // damage of 0 or less turns the monitor off.
            long thresholdMillis = Math.max(50L, Math.round(plugin.getConfig().getDouble("global.green-light-idle-threshold-seconds", 0.8D) * 1000D));
            double damage = Math.max(0D, plugin.getConfig().getDouble("global.green-light-idle-damage", 1.0D));
            if (damage <= 0D) {
                return;
            }
            long now = System.currentTimeMillis();
            for (UUID id : participants) {
                Player player = Bukkit.getPlayer(id);
                if (player == null || !player.isOnline() || player.isDead()) {
                    continue;
                }
                Location current = player.getLocation();
                Location last = lastKnownLocations.get(id);
                // A missing baseline or any movement resets the player's clock instead of dealing
                // damage.
                if (last == null || hasMeaningfulMovement(last, current)) {
                    lastKnownLocations.put(id, current.clone());
                    lastMoveTimes.put(id, now);
                    continue;
                }
                long lastMove = lastMoveTimes.getOrDefault(id, now);
                // Resetting the clock after each hit spaces the damage out. With the defaults and
                // a check every 200 ms, a player standing still takes 1 damage roughly every 0.8
                // to 1 second.
                if (now - lastMove >= thresholdMillis) {
                    player.damage(damage);
                    lastMoveTimes.put(id, now);
                }
            }
        }, intervalTicks, intervalTicks);
    }

    /**
     * A change of world always counts as movement. Otherwise only an exact change in X, Y or Z
     * counts, so even a tiny shift does, while yaw and pitch do not. If either world is null, only
     * the coordinates are compared.
     */
    private boolean hasMeaningfulMovement(Location from, Location to) {
        if (from == null || to == null) {
            return false;
        }
        if (from.getWorld() != null && to.getWorld() != null && !from.getWorld().getUID().equals(to.getWorld().getUID())) {
            return true;
        }
        return from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ();
    }

    /**
     * Nulling the references after cancelling makes a second call a no-op for these four tasks.
     */
    private void cancelTasks() {
        if (timerTask != null) timerTask.cancel();
        if (switchTask != null) switchTask.cancel();
        if (graceTask != null) graceTask.cancel();
        if (idleDamageTask != null) idleDamageTask.cancel();
        countdownTasks.forEach(BukkitTask::cancel);
        countdownTasks.clear();
        timerTask = null;
        switchTask = null;
        graceTask = null;
        idleDamageTask = null;
    }
}
