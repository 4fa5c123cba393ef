/*
 * Holds one jail cell as an unchangeable value: an id, a name, inclusive block bounds in a world,
 * and a spawn point with yaw and pitch. contains checks a free position against the bounds, and
 * the spawn getters expose the point inside.
 */
package de.veldetor.models;

/**
 * Reprasentiert eine Gefaengniszelle: Block-Grenzen und der Spawn-Punkt darin.
 */
public class JailCell {
    private final int id;
    private final String name;
    private final String world;
    private final int minX, minY, minZ;
    private final int maxX, maxY, maxZ;
    private final double spawnX, spawnY, spawnZ;
    private final float spawnYaw, spawnPitch;

    public JailCell(int id, String name, String world,
                    int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                    double spawnX, double spawnY, double spawnZ, float spawnYaw, float spawnPitch) {
        this.id = id;
        this.name = name;
        this.world = world;
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        this.spawnX = spawnX; this.spawnY = spawnY; this.spawnZ = spawnZ;
        this.spawnYaw = spawnYaw; this.spawnPitch = spawnPitch;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getWorld() { return world; }
    public double getSpawnX() { return spawnX; }
    public double getSpawnY() { return spawnY; }
    public double getSpawnZ() { return spawnZ; }
    public float getSpawnYaw() { return spawnYaw; }
    public float getSpawnPitch() { return spawnPitch; }

    /**
     * A position is inside when its block is, so standing anywhere on a border block counts.
     */
    public boolean contains(String world, double x, double y, double z) {
        // Math.floor instead of a cast puts negative coordinates in the right block: -0.5 floors
        // to block -1, while (int) -0.5 would give 0.
        int bx = (int) Math.floor(x), by = (int) Math.floor(y), bz = (int) Math.floor(z);
        // Both bounds are inclusive, so a cell with min 0 and max 2 on an axis spans three blocks.
        return this.world.equals(world)
                && bx >= minX && bx <= maxX && by >= minY && by <= maxY && bz >= minZ && bz <= maxZ;
    }
}
