package org.bukkit.inventory;

/** Stand-in for the Paper API: what an entity wears and holds. */
public interface EntityEquipment {
    void clear();
}
