/*
 * Holds the mutable settings of one arena: its name, teleport locations, play and spectator
 * regions, two points each for a start and a finish line, player limits, countdown, duration and
 * life mode. Locations are copied with clone on the way in and on the way out, so callers cannot
 * change the stored points; regions are stored and returned as the same object. setDurationSeconds
 * and setLifeMode also raise a matching flag, while the constructor does not, so the flags tell an
 * explicitly set value from the constructor's value. createStartLine and createFinishLine turn a
 * pair of points into a FinishLine oriented away from spawn, and isConfigured reports whether the
 * required pieces are present.
 */
package com.caldeto.rlgl.arena;

import com.caldeto.rlgl.game.LifeMode;

import org.bukkit.Location;

public class Arena {
    private final String name;
    private boolean enabled;
    private Location lobby;
    private Location spawn;
    private Location finishSpawn;
    private CuboidRegion playRegion;
    private CuboidRegion spectatorRegion;
    private Location startLinePoint1;
    private Location startLinePoint2;
    private Location finishLinePoint1;
    private Location finishLinePoint2;
    private int minPlayers;
    private int maxPlayers;
    private int countdownSeconds;
    private int durationSeconds;
    private LifeMode lifeMode;
    /**
     * Becomes true only through setLifeMode or its own setter, never through the constructor.
     */
    private boolean lifeModeConfigured;
    private boolean durationConfigured;

    /**
     * A new arena starts disabled, with every location and region null and both configured flags
     * false.
     */
    public Arena(String name, int minPlayers, int maxPlayers, int countdownSeconds, int durationSeconds, LifeMode lifeMode) {
        // Lowercasing means "Main" and "main" produce the same stored name.
        this.name = name.toLowerCase();
        this.minPlayers = minPlayers;
        this.maxPlayers = maxPlayers;
        this.countdownSeconds = countdownSeconds;
        this.durationSeconds = durationSeconds;
        this.lifeMode = lifeMode;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Location getLobby() {
        // A null location stays null; otherwise a copy is returned, so editing the result leaves
        // the arena unchanged.
        return lobby == null ? null : lobby.clone();
    }

    public void setLobby(Location lobby) {
        this.lobby = lobby == null ? null : lobby.clone();
    }

    public Location getSpawn() {
        return spawn == null ? null : spawn.clone();
    }

    public void setSpawn(Location spawn) {
        this.spawn = spawn == null ? null : spawn.clone();
    }

    public Location getFinishSpawn() {
        return finishSpawn == null ? null : finishSpawn.clone();
    }

    public void setFinishSpawn(Location finishSpawn) {
        this.finishSpawn = finishSpawn == null ? null : finishSpawn.clone();
    }

    public CuboidRegion getPlayRegion() {
        // Unlike the locations, the region is not copied, so changes made through this reference
        // affect the arena.
        return playRegion;
    }

    public void setPlayRegion(CuboidRegion playRegion) {
        this.playRegion = playRegion;
    }

    public CuboidRegion getSpectatorRegion() {
        return spectatorRegion;
    }

    public void setSpectatorRegion(CuboidRegion spectatorRegion) {
        this.spectatorRegion = spectatorRegion;
    }

    public Location getStartLinePoint1() {
        return startLinePoint1 == null ? null : startLinePoint1.clone();
    }

    public void setStartLinePoint1(Location point) {
        this.startLinePoint1 = point == null ? null : point.clone();
    }

    public Location getStartLinePoint2() {
        return startLinePoint2 == null ? null : startLinePoint2.clone();
    }

    public void setStartLinePoint2(Location point) {
        this.startLinePoint2 = point == null ? null : point.clone();
    }

    public Location getFinishLinePoint1() {
        return finishLinePoint1 == null ? null : finishLinePoint1.clone();
    }

    public void setFinishLinePoint1(Location point) {
        this.finishLinePoint1 = point == null ? null : point.clone();
    }

    public Location getFinishLinePoint2() {
        return finishLinePoint2 == null ? null : finishLinePoint2.clone();
    }

    public void setFinishLinePoint2(Location point) {
        this.finishLinePoint2 = point == null ? null : point.clone();
    }

    public int getMinPlayers() {
        return minPlayers;
    }

    public void setMinPlayers(int minPlayers) {
        this.minPlayers = minPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
        // Setting a duration this way marks it as explicit, even when the value equals the
        // constructor's.
        this.durationConfigured = true;
    }

    public LifeMode getLifeMode() {
        return lifeMode;
    }

    public void setLifeMode(LifeMode lifeMode) {
        this.lifeMode = lifeMode;
        this.lifeModeConfigured = true;
    }

    public boolean isLifeModeConfigured() {
        return lifeModeConfigured;
    }

    /**
     * Changes only the flag, leaving the stored life mode as it is.
     */
    public void setLifeModeConfigured(boolean lifeModeConfigured) {
        this.lifeModeConfigured = lifeModeConfigured;
    }

    public boolean isDurationConfigured() {
        return durationConfigured;
    }

    /**
     * Changes only the flag, leaving the stored duration as it is.
     */
    public void setDurationConfigured(boolean durationConfigured) {
        this.durationConfigured = durationConfigured;
    }

    public boolean hasStartLine() {
        return startLinePoint1 != null && startLinePoint2 != null;
    }

    public FinishLine createStartLine() {
        // The spawn decides which side counts as beyond, so this returns null when spawn is unset
        // even if both points exist.
        return hasStartLine() && spawn != null ? new FinishLine(startLinePoint1, startLinePoint2, spawn) : null;
    }

    public boolean hasFinishLine() {
        return finishLinePoint1 != null && finishLinePoint2 != null;
    }

    public FinishLine createFinishLine() {
        // Built the same way as the start line, with spawn as the reference, so both lines treat
        // the side away from spawn as positive.
        return hasFinishLine() && spawn != null ? new FinishLine(finishLinePoint1, finishLinePoint2, spawn) : null;
    }

    public boolean isConfigured() {
        // The finish spawn, spectator region and enabled flag are not required for an arena to
        // count as configured.
        return lobby != null && spawn != null && playRegion != null && hasStartLine() && hasFinishLine();
    }
}
