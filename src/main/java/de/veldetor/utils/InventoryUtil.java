package de.veldetor.utils;

import java.util.Base64;

import org.bukkit.inventory.ItemStack;

/**
 * Turns inventory slots into Base64 text for the database and back, through Paper's item serialization.
 * Empty slots stay empty.
 */
public final class InventoryUtil {
    private InventoryUtil() {}

    public static String toBase64(ItemStack[] items) {
        return Base64.getEncoder().encodeToString(ItemStack.serializeItemsAsBytes(items));
    }

    public static ItemStack[] fromBase64(String data) {
        return ItemStack.deserializeItemsFromBytes(Base64.getDecoder().decode(data));
    }
}
