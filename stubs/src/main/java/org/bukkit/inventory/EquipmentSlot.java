package org.bukkit.inventory;

/** Stand-in for the Paper API: the slot an action came from. */
public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
