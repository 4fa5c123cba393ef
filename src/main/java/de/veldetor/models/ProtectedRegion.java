/*
 * Holds one named protection zone as a box of block coordinates in a named world. `contains` tests
 * a position against it: the world must match by exact name, and each axis must lie between its
 * two bounds.
 */
package de.veldetor.models;

/**
 * Reprasentiert eine Anti-Grief-Zone mit inklusiven Block-Grenzen.
 */
public class ProtectedRegion {
    private final String name;
    private final String world;
    private final int minX, minY, minZ;
    private final int maxX, maxY, maxZ;

    public ProtectedRegion(String name, String world,
                           int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.name = name;
        this.world = world;
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
    }

    public String getName() { return name; }
    public String getWorld() { return world; }

    /**
     * Both bounds count as inside, so a zone from 10 to 12 on X contains x = 10, 11 and 12. The
     * constructor does not reorder its arguments, so a min above its max makes this false for
     * every value on that axis.
     */
    public boolean contains(String world, int x, int y, int z) {
        return this.world.equals(world)
                && x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }
}
