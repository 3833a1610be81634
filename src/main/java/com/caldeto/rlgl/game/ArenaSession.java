package com.caldeto.rlgl.game;

import com.caldeto.rlgl.RLGLPlugin;
import com.caldeto.rlgl.arena.Arena;
import com.caldeto.rlgl.arena.CuboidRegion;
import com.caldeto.rlgl.arena.FinishLine;
import com.caldeto.rlgl.util.Text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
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

/**
 * One arena's round: players queue in the lobby, count down on the spawn behind the start line,
 * then race to the finish line under the same red and green light as the global round. Every
 * player is in exactly one of queued, active (racing) or spectating (finished or out).
 */
public class ArenaSession {
    private final RLGLPlugin plugin;
    private final Arena arena;
    private final FinishLine startLine;
    private final FinishLine finishLine;
    private final Set<UUID> queued = new LinkedHashSet<>();
    private final Set<UUID> active = new LinkedHashSet<>();
    private final Set<UUID> spectators = new LinkedHashSet<>();
    private final Set<UUID> finishers = new LinkedHashSet<>();
    private final Set<UUID> playersWhoDied = new HashSet<>();
    private final BossBar bossBar = BossBar.bossBar(Component.text("RLGL"), 1f, BossBar.Color.RED, BossBar.Overlay.PROGRESS);
    private boolean started;
    private boolean over;
    private boolean test;
    private LightState lightState = LightState.GREEN_LIGHT;
    private boolean reactionGrace;
    private int countdown;
    private int remainingSeconds;
    private int totalSeconds;
    private BukkitTask countdownTask;
    private BukkitTask timerTask;
    private BukkitTask switchTask;
    private BukkitTask graceTask;

    public ArenaSession(RLGLPlugin plugin, Arena arena) {
        this.plugin = plugin;
        this.arena = arena;
        // Built once, so a move does not rebuild the lines; null while the arena lacks them.
        this.startLine = arena.createStartLine();
        this.finishLine = arena.createFinishLine();
    }

    public Arena getArena() {
        return arena;
    }

    public int getPlayerCount() {
        return queued.size() + active.size() + spectators.size();
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public boolean isQueued(UUID uuid) {
        return queued.contains(uuid);
    }

    public boolean isActive(UUID uuid) {
        return active.contains(uuid);
    }

    public boolean isSpectating(UUID uuid) {
        return spectators.contains(uuid);
    }

    /**
     * False when the arena is full or its round has begun. A player already in the session stays
     * as they are.
     */
    public boolean join(Player player) {
        UUID uuid = player.getUniqueId();
        if (isQueued(uuid) || isActive(uuid) || isSpectating(uuid)) {
            return true;
        }
        if (started || getPlayerCount() >= arena.getMaxPlayers()) {
            return false;
        }
        queued.add(uuid);
        plugin.getInventorySnapshotManager().saveAndClear(player);
        teleport(player, countdownTask != null ? arena.getSpawn() : arena.getLobby());
        if (countdownTask == null && queued.size() >= arena.getMinPlayers()) {
            startCountdown();
        }
        return true;
    }

    /**
     * A player leaving on command goes to the lobby; one who quit is not moved.
     */
    public void leave(Player player, boolean teleport) {
        UUID uuid = player.getUniqueId();
        boolean member = queued.remove(uuid) | active.remove(uuid) | spectators.remove(uuid);
        if (!member) {
            return;
        }
        finishers.remove(uuid);
        release(player, teleport ? arena.getLobby() : null);
        if (started && active.isEmpty()) {
            end(true, arena.getLobby(), "arena-round-ended");
        } else if (getPlayerCount() == 0) {
            end(false, null, "arena-stopped");
        }
    }

    /**
     * A round for this player alone, begun at once; it gives no rewards or stats.
     */
    public void startTest(Player player, int seconds) {
        if (!arena.isConfigured()) {
            Text.send(player, plugin.message("arena-not-configured").replace("%arena%", arena.getName()));
            stop();
            return;
        }
        test = true;
        if (queued.add(player.getUniqueId())) {
            plugin.getInventorySnapshotManager().saveAndClear(player);
        }
        teleport(player, arena.getSpawn());
        beginRound(seconds);
    }

    /**
     * Ends at once without rewards and puts everyone on the arena spawn.
     */
    public void forceStopToSpawn() {
        end(false, arena.getSpawn(), "arena-stopped");
    }

    /**
     * Ends at once without rewards and sends everyone to the lobby.
     */
    public void stop() {
        end(false, arena.getLobby(), "arena-stopped");
    }

    private void startCountdown() {
        if (!arena.isConfigured()) {
            tell(queued, plugin.message("arena-not-configured").replace("%arena%", arena.getName()));
            return;
        }
        players(queued).forEach(player -> teleport(player, arena.getSpawn()));
        countdown = arena.getCountdownSeconds();
        countdownTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (queued.size() < arena.getMinPlayers()) {
                countdownTask.cancel();
                countdownTask = null;
                tell(queued, plugin.message("countdown-cancelled"));
                return;
            }
            if (countdown <= 0) {
                countdownTask.cancel();
                countdownTask = null;
                beginRound(arena.getDurationSeconds());
                return;
            }
            showTitles(queued, plugin.message("countdown-number").replace("%number%", String.valueOf(countdown)), "");
            countdown--;
        }, 0L, 20L);
    }

    private void beginRound(int seconds) {
        started = true;
        active.addAll(queued);
        queued.clear();
        remainingSeconds = seconds;
        totalSeconds = seconds;
        lightState = LightState.GREEN_LIGHT;
        players(active).forEach(player -> player.showBossBar(bossBar));
        showTitles(active, plugin.message("title-green"), plugin.message("subtitle-green-start"));
        updateBossBar();
        timerTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (remainingSeconds <= 0) {
                end(true, arena.getLobby(), "arena-round-ended");
                return;
            }
            remainingSeconds--;
            updateBossBar();
        }, 20L, 20L);
        scheduleNextSwitch();
    }

    /**
     * Uses the global round's light settings, so both kinds of round feel the same.
     */
    private void scheduleNextSwitch() {
        int min = plugin.getConfig().getInt("global.min-light-delay-seconds", 2);
        int max = plugin.getConfig().getInt("global.max-light-delay-seconds", 5);
        switchTask = Bukkit.getScheduler().runTaskLater(plugin, this::switchLight, ThreadLocalRandom.current().nextInt(min, max + 1) * 20L);
    }

    private void switchLight() {
        lightState = lightState == LightState.GREEN_LIGHT ? LightState.RED_LIGHT : LightState.GREEN_LIGHT;
        reactionGrace = lightState == LightState.RED_LIGHT;
        if (reactionGrace) {
            long ticks = Math.max(1L, Math.round(plugin.getConfig().getDouble("global.reaction-time-seconds", 1.25D) * 20L));
            graceTask = Bukkit.getScheduler().runTaskLater(plugin, () -> reactionGrace = false, ticks);
        }
        showTitles(active, plugin.message(reactionGrace ? "title-red" : "title-green"), "");
        updateBossBar();
        scheduleNextSwitch();
    }

    private void updateBossBar() {
        bossBar.progress(Math.max(0f, Math.min(1f, totalSeconds == 0 ? 0f : remainingSeconds / (float) totalSeconds)));
        bossBar.name(Text.component(plugin.getConfig().getString("bossbar.game-title", "&6RLGL &8| &f%time%s remaining &8| &a%light%")
                .replace("%time%", String.valueOf(remainingSeconds))
                .replace("%light%", lightState == LightState.GREEN_LIGHT ? "GREEN" : "RED")));
    }

    /**
     * False refuses the move. Only a spectator leaving the spectator bounds is refused; every
     * other rule acts on the player itself.
     */
    public boolean onMove(Player player, Location from, Location to) {
        UUID uuid = player.getUniqueId();
        if (isSpectating(uuid)) {
            CuboidRegion bounds = arena.getSpectatorRegion();
            return bounds == null || !bounds.contains(from) || bounds.contains(to);
        }
        if (isQueued(uuid) && countdownTask != null && startLine != null && startLine.crossed(from, to)) {
            teleport(player, arena.getSpawn());
            Text.send(player, plugin.message("start-line-crossed"));
            return true;
        }
        if (!isActive(uuid) || player.isDead()) {
            return true;
        }
        boolean moved = from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ();
        if (lightState == LightState.RED_LIGHT && !reactionGrace && moved) {
            player.setHealth(0.0D);
        } else if (finishLine != null && finishLine.crossed(from, to)) {
            finish(player);
        } else if (!arena.getPlayRegion().contains(to)) {
            teleport(player, arena.getSpawn());
            Text.send(player, plugin.message("left-play-region"));
        }
        return true;
    }

    private void finish(Player player) {
        UUID uuid = player.getUniqueId();
        active.remove(uuid);
        spectators.add(uuid);
        finishers.add(uuid);
        Text.send(player, plugin.message("finished").replace("%arena%", arena.getName()));
        teleport(player, arena.getFinishSpawn());
        if (active.isEmpty()) {
            end(true, arena.getLobby(), "arena-round-ended");
        }
    }

    /**
     * In ONE_LIFE a death puts the racer out. The round then ends on the next tick, after the
     * server has finished with the death and its drops.
     */
    public void onDeath(Player player) {
        UUID uuid = player.getUniqueId();
        if (!isActive(uuid)) {
            return;
        }
        playersWhoDied.add(uuid);
        if (arena.getLifeMode() == LifeMode.ONE_LIFE) {
            active.remove(uuid);
            spectators.add(uuid);
            Text.send(player, plugin.message("eliminated"));
            if (active.isEmpty()) {
                Bukkit.getScheduler().runTaskLater(plugin, () -> end(true, arena.getLobby(), "arena-round-ended"), 1L);
            }
        }
    }

    /**
     * The server places a respawning player itself, so the session moves them one tick later:
     * racers back to the spawn, spectators into the spectator bounds when set.
     */
    public void onRespawn(Player player) {
        UUID uuid = player.getUniqueId();
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            CuboidRegion bounds = arena.getSpectatorRegion();
            if (isActive(uuid)) {
                teleport(player, arena.getSpawn());
            } else if (isSpectating(uuid) && bounds != null) {
                teleport(player, bounds.getCenter());
            }
        }, 1L);
    }

    /**
     * Finishers win, those who never died win flawless, unless the round was a test or stopped.
     * Everyone gets the inventory back and goes to the destination, when there is one; a player
     * who is dead does so once respawned.
     */
    private void end(boolean reward, Location destination, String messageKey) {
        if (over) {
            return;
        }
        over = true;
        cancelTasks();
        if (reward && !test) {
            List<Player> winners = players(finishers);
            List<Player> flawless = winners.stream().filter(player -> !playersWhoDied.contains(player.getUniqueId())).toList();
            winners.forEach(player -> plugin.getStatsManager().addArenaWin(player.getUniqueId()));
            flawless.forEach(player -> plugin.getStatsManager().addArenaFlawless(player.getUniqueId()));
            plugin.getRewardManager().rewardArenaFinish(arena.getName(), winners);
            plugin.getRewardManager().rewardArenaFlawless(arena.getName(), flawless);
        }
        List<UUID> everyone = new ArrayList<>(queued);
        everyone.addAll(active);
        everyone.addAll(spectators);
        queued.clear();
        active.clear();
        spectators.clear();
        for (Player player : players(everyone)) {
            if (player.isDead()) {
                // The server places a respawning player itself, so a dead one is released then.
                player.hideBossBar(bossBar);
                plugin.getGameManager().afterRespawn(player.getUniqueId(), respawned -> release(respawned, destination));
            } else {
                release(player, destination);
            }
            Text.send(player, plugin.message(messageKey).replace("%arena%", arena.getName()));
        }
        plugin.getGameManager().sessionEnded(this);
    }

    private void release(Player player, Location destination) {
        player.hideBossBar(bossBar);
        plugin.getInventorySnapshotManager().restore(player);
        teleport(player, destination);
    }

    private void cancelTasks() {
        for (BukkitTask task : new BukkitTask[]{countdownTask, timerTask, switchTask, graceTask}) {
            if (task != null) {
                task.cancel();
            }
        }
        countdownTask = null;
    }

    private void showTitles(Collection<UUID> ids, String title, String subtitle) {
        players(ids).forEach(player -> player.showTitle(Title.title(Text.component(title), Text.component(subtitle))));
    }

    private void tell(Collection<UUID> ids, String message) {
        players(ids).forEach(player -> Text.send(player, message));
    }

    private static List<Player> players(Collection<UUID> ids) {
        return ids.stream().map(Bukkit::getPlayer).filter(Objects::nonNull).toList();
    }

    private static void teleport(Player player, Location location) {
        if (location != null) {
            player.teleport(location);
        }
    }
}
