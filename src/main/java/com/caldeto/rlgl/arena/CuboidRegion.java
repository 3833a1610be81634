/*
 * Stores a box as six whole-block bounds taken from two corner locations given in any order. It
 * rebuilds locations from those bounds for saving, for teleporting to the middle and for testing
 * membership.
 */
package com.caldeto.rlgl.arena;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * A box between two corner blocks in one world. The corners are whole blocks, so the far corner's
 * block counts as inside.
 */
public class CuboidRegion {
    private final World world;
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    public CuboidRegion(Location corner1, Location corner2) {
        // The world comes from the first corner only; the second corner's world is not checked.
        this.world = corner1.getWorld();
        // getBlockX floors, so corners at x 3.7 and -1.2 give blocks 3 and -2, making minX -2 and
        // maxX 3.
        this.minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
        this.minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
        this.minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
        this.maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
        this.maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
        this.maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());
    }

    public Location getMin() {
        return new Location(world, minX, minY, minZ);
    }

    public Location getMax() {
        return new Location(world, maxX, maxY, maxZ);
    }

    /**
     * Stands on the floor in the middle of the box.
     */
    public Location getCenter() {
        // Adding 1 takes the far edge of the max block: minX 0 and maxX 9 span 10 blocks and give
        // 5.0, their midpoint.
        return new Location(world, (minX + maxX + 1) / 2.0, minY, (minZ + maxZ + 1) / 2.0);
    }

    public boolean contains(Location location) {
        if (location == null || location.getWorld() == null || !location.getWorld().equals(world)) {
            return false;
        }
        return location.getBlockX() >= minX && location.getBlockX() <= maxX
                && location.getBlockY() >= minY && location.getBlockY() <= maxY
                && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ;
    }
}
