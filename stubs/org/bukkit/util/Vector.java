// Stand-in for Paper's API, not the real one.
package org.bukkit.util;

/** Mutable; the changing methods return this so calls chain. */
public class Vector {
    /**
     * Equality here is identity; Bukkit's Vector compares coordinates within a small epsilon.
     */
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }
    public double lengthSquared() { return dot(this); }
    public double length() { return Math.sqrt(lengthSquared()); }
    public Vector normalize() { return multiply(1 / length()); }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector subtract(Vector o) {
        x -= o.x;
        y -= o.y;
        z -= o.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    @Override
    public Vector clone() { return new Vector(x, y, z); }
}
