/*
 * Holds one chest shop as an unchangeable value: its owner, the block it sits on, and what a
 * single purchase sells, namely itemAmount items of itemType for price.
 */
package de.veldetor.models;

import java.util.UUID;

/**
 * Reprasentiert einen Kistenshop: eine Kiste, aus der je Kauf itemAmount Items zum Preis verkauft werden.
 */
public class ChestShop {
    private final UUID ownerUuid;
    private final String world;
    private final int x, y, z;
    private final String itemType;
    private final int itemAmount;
    private final double price;

    public ChestShop(UUID ownerUuid, String world, int x, int y, int z,
                     String itemType, int itemAmount, double price) {
        this.ownerUuid = ownerUuid;
        this.world = world;
        this.x = x; this.y = y; this.z = z;
        this.itemType = itemType;
        this.itemAmount = itemAmount;
        this.price = price;
    }

    public UUID getOwnerUuid() { return ownerUuid; }
    public String getItemType() { return itemType; }
    public int getItemAmount() { return itemAmount; }
    public double getPrice() { return price; }

    /**
     * Needs the exact block and the same world name, compared with equals, so a null or
     * differently cased world never matches.
     */
    public boolean isAt(String world, int x, int y, int z) {
        return this.world.equals(world) && this.x == x && this.y == y && this.z == z;
    }
}
