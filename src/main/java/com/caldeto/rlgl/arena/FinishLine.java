/*
 * Treats the segment between two points as a vertical wall seen from above, ignoring Y, to detect
 * a move across it. The constructor computes the unit direction, the horizontal length and a unit
 * normal turned to point away from the spawn reference; sideOf measures signed distance along that
 * normal and liesOnSegment checks the projection along the line. crossed needs one move that
 * starts at or behind the 0.1 threshold and ends beyond it near the segment, while isBeyond checks
 * a single location.
 */
package com.caldeto.rlgl.arena;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class FinishLine {
    private final Location point1;
    private final Location point2;
    private final Vector normal;
    private final Vector lineUnit;
    private final double lineLength;
    private final double threshold;

    public FinishLine(Location point1, Location point2, Location spawnReference) {
        this.point1 = point1.clone();
        this.point2 = point2.clone();

        Vector line = point2.toVector().subtract(point1.toVector());
        line.setY(0);
        // Two points with the same X and Z fall back to an X-axis line of length 1, so the segment
        // then spans projections from -0.75 to 1.75.
        if (line.lengthSquared() == 0) {
            line = new Vector(1, 0, 0);
        }

        this.lineLength = line.length();
        this.lineUnit = line.clone().normalize();

        // Horizontal perpendicular to the line
        Vector horizontal = new Vector(-line.getZ(), 0, line.getX());
        if (horizontal.lengthSquared() == 0) {
            horizontal = new Vector(1, 0, 0);
        }
        horizontal.normalize();

        // Point the normal away from the spawn side
        if (spawnReference != null && spawnReference.getWorld() != null && spawnReference.getWorld().equals(this.point1.getWorld())) {
            // Example: points (0,0,0) and (10,0,0) give the normal (0,0,1); a spawn at (5,64,-20)
            // gives a dot product of -20, so the normal is kept and positive Z is the far side.
            // With no spawn, or one in another world, the unflipped normal is used.
            Vector relative = spawnReference.toVector().subtract(this.point1.toVector());
            relative.setY(0);
            double side = horizontal.dot(relative);
            if (side > 0) {
                horizontal.multiply(-1);
            }
        }

        this.normal = horizontal;
        // Distances are in blocks, so a player must be more than 0.1 past the line to count as
        // beyond it.
        this.threshold = 0.1;
    }

    public boolean crossed(Location from, Location to) {
        if (from == null || to == null || from.getWorld() == null || to.getWorld() == null) {
            return false;
        }
        if (!from.getWorld().equals(point1.getWorld()) || !to.getWorld().equals(point1.getWorld())) {
            return false;
        }

        double fromSide = sideOf(from);
        double toSide = sideOf(to);
        // Example: from at 0.05 and to at 0.3 passes this check; stepping back from 0.3 to 0.05
        // does not, so only forward moves count.
        if (fromSide > threshold || toSide <= threshold) {
            return false;
        }
        // Only one of the two positions has to be near the segment, which also catches a diagonal
        // move that starts just off one end.
        return liesOnSegment(to) || liesOnSegment(from);
    }

    public boolean isBeyond(Location location) {
        if (location == null || location.getWorld() == null || !location.getWorld().equals(point1.getWorld())) {
            return false;
        }
        return sideOf(location) > threshold && liesOnSegment(location);
    }

    // Projection onto the line must fall within the segment, with some tolerance at both ends
    private boolean liesOnSegment(Location location) {
        Vector relative = location.toVector().subtract(point1.toVector());
        relative.setY(0);
        double projection = relative.dot(lineUnit);
        // For a line of length 10 this accepts projections from -0.75 to 10.75.
        return projection >= -0.75 && projection <= lineLength + 0.75;
    }

    // Signed horizontal distance from the line; positive is the side away from spawn
    private double sideOf(Location location) {
        Vector relative = location.toVector().subtract(point1.toVector());
        relative.setY(0);
        return normal.dot(relative);
    }

    public Location getPoint1() {
        return point1.clone();
    }

    public Location getPoint2() {
        return point2.clone();
    }
}
