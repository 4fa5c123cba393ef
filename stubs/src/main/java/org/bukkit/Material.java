// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit;

/** Stand-in for the Paper API: the block and item types the stand-in server knows. */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, OAK_LOG, SAND, GRAVEL, GLASS, BRICKS, OBSIDIAN,
    TNT, TORCH, CHEST, TRAPPED_CHEST, ENDER_CHEST, BARREL, CRAFTING_TABLE, FURNACE,
    STICK, COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, BREAD, APPLE, ARROW,
    ENDER_PEARL(16), EGG(16), BOW(1), DIAMOND_SWORD(1), DIAMOND_PICKAXE(1),
    DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1), DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1);

    private final int maxStack;

    Material() { this(64); }
    Material(int maxStack) { this.maxStack = maxStack; }

    public int getMaxStackSize() { return maxStack; }
    public boolean isAir() { return this == AIR; }

    /** The material of exactly this name, or null. */
    public static Material getMaterial(String name) {
        try { return valueOf(name); } catch (IllegalArgumentException | NullPointerException e) { return null; }
    }
}
