package de.veldetor.models;

/**
 * Reprasentiert ein Portal: ein Bereich, der beim Betreten zum Ziel teleportiert.
 */
public class Portal {
    private final String name;
    private final String world;
    private final int minX, minY, minZ;
    private final int maxX, maxY, maxZ;
    private final String targetWorld;
    private final double targetX, targetY, targetZ;
    private final float targetYaw;

    public Portal(String name, String world,
                  int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                  String targetWorld, double targetX, double targetY, double targetZ, float targetYaw) {
        this.name = name;
        this.world = world;
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        this.targetWorld = targetWorld;
        this.targetX = targetX; this.targetY = targetY; this.targetZ = targetZ;
        this.targetYaw = targetYaw;
    }

    public String getName() { return name; }
    public String getTargetWorld() { return targetWorld; }
    public double getTargetX() { return targetX; }
    public double getTargetY() { return targetY; }
    public double getTargetZ() { return targetZ; }
    public float getTargetYaw() { return targetYaw; }

    /**
     * A position is inside when its block is, so a player anywhere on a block of a 1x1 portal is inside it.
     */
    public boolean contains(String world, double x, double y, double z) {
        int bx = (int) Math.floor(x), by = (int) Math.floor(y), bz = (int) Math.floor(z);
        return this.world.equals(world)
                && bx >= minX && bx <= maxX && by >= minY && by <= maxY && bz >= minZ && bz <= maxZ;
    }
}
