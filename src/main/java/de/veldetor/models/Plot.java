/*
 * Holds one buyable plot: id, name, inclusive block bounds, price, and the owner as a uuid string.
 * Only the owner can change after construction. A null owner makes isForSale true, and contains
 * checks a block position against the bounds.
 */
package de.veldetor.models;

/**
 * Reprasentiert ein kaufbares Grundstueck mit inklusiven Block-Grenzen.
 */
public class Plot {
    private final int id;
    private final String name;
    private final String world;
    private final int minX, minY, minZ;
    private final int maxX, maxY, maxZ;
    private final double price;
    /**
     * UUID des Besitzers als String, null solange das Grundstueck zum Verkauf steht.
     */
    private String ownerUuid;

    public Plot(int id, String name, String world,
                int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                double price, String ownerUuid) {
        this.id = id;
        this.name = name;
        this.world = world;
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        this.price = price;
        this.ownerUuid = ownerUuid;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getWorld() { return world; }
    public int getMinX() { return minX; }
    public int getMinY() { return minY; }
    public int getMinZ() { return minZ; }
    public int getMaxX() { return maxX; }
    public int getMaxY() { return maxY; }
    public int getMaxZ() { return maxZ; }
    public double getPrice() { return price; }
    public String getOwnerUuid() { return ownerUuid; }

    /**
     * Passing null puts the plot back on sale. Only this object changes, and the database row is
     * updated separately.
     */
    public void setOwnerUuid(String ownerUuid) { this.ownerUuid = ownerUuid; }

    public boolean isForSale() { return ownerUuid == null; }

    /**
     * Takes block coordinates rather than free positions. Both bounds count, so min 0 and max 9 on
     * an axis covers ten blocks.
     */
    public boolean contains(String world, int x, int y, int z) {
        return this.world.equals(world)
                && x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }
}
