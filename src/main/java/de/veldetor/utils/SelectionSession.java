/*
 * Holds the two corner locations of one stick selection. From them it derives the world name and
 * the inclusive min and max block bounds that a definition is built from. The corners are set
 * independently, and the world and bounds getters and `toString` read both corners, so callers
 * check `isComplete` before using them.
 */
package de.veldetor.utils;

import org.bukkit.Location;

/**
 * Pos1 and Pos2 of one owner's selection stick. The bounds are the inclusive block coordinates of the two
 * corners.
 */
public class SelectionSession {
    private Location pos1;
    private Location pos2;

    public void setPos1(Location pos1) { this.pos1 = pos1; }
    public void setPos2(Location pos2) { this.pos2 = pos2; }
    public boolean hasPos1() { return pos1 != null; }

    /**
     * Both corners set, and in one world.
     */
    public boolean isComplete() {
        // Worlds are compared by name, so two corners only count as one selection when their world
        // names are equal.
        return pos1 != null && pos2 != null && pos1.getWorld().getName().equals(pos2.getWorld().getName());
    }

    /**
     * Takes Pos1's world; `isComplete` ensures Pos2 is in the same one.
     */
    public String getWorldName() { return pos1.getWorld().getName(); }
    /**
     * Min and max per axis let the corners come in either order. Pos1 at (12,66,12) and Pos2 at
     * (10,64,10) give min (10,64,10) and max (12,66,12), as ToolTest expects.
     */
    public int getMinX() { return Math.min(pos1.getBlockX(), pos2.getBlockX()); }
    public int getMinY() { return Math.min(pos1.getBlockY(), pos2.getBlockY()); }
    public int getMinZ() { return Math.min(pos1.getBlockZ(), pos2.getBlockZ()); }
    public int getMaxX() { return Math.max(pos1.getBlockX(), pos2.getBlockX()); }
    public int getMaxY() { return Math.max(pos1.getBlockY(), pos2.getBlockY()); }
    public int getMaxZ() { return Math.max(pos1.getBlockZ(), pos2.getBlockZ()); }

    @Override
    public String toString() {
        // Produces text like "world (10, 64, 10) bis (12, 66, 12)", which appears in the selection
        // and definition messages.
        return getWorldName() + " (" + getMinX() + ", " + getMinY() + ", " + getMinZ() + ") bis ("
                + getMaxX() + ", " + getMaxY() + ", " + getMaxZ() + ")";
    }
}
