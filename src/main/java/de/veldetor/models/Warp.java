/*
 * Value holding a named teleport target: world name, exact coordinates and the yaw and pitch view
 * angles. All are fixed in the constructor and only read through the getters.
 */
package de.veldetor.models;

/**
 * Reprasentiert einen benannten Teleport-Ort.
 */
public class Warp {
    private final String name;
    private final String world;
    private final double x, y, z;
    private final float yaw, pitch;

    /**
     * Nothing is checked here. The world is kept as a name, not a world object, so creating a warp
     * does not need the world to be loaded.
     */
    public Warp(String name, String world, double x, double y, double z, float yaw, float pitch) {
        this.name = name;
        this.world = world;
        this.x = x; this.y = y; this.z = z;
        this.yaw = yaw; this.pitch = pitch;
    }

    public String getName() { return name; }
    public String getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
}
