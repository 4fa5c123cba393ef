// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.inventory;

import java.util.Arrays;

/** Stand-in for the Paper API: 36 storage slots (0-8 the hotbar), then boots, leggings, chestplate, helmet, then the off hand. */
public class PlayerInventory extends Inventory implements EntityEquipment {
    private int held;

    public PlayerInventory() { super(41); }

    @Override protected int storageSize() { return 36; }

    public ItemStack[] getStorageContents() { return Arrays.copyOfRange(getContents(), 0, 36); }
    public void setStorageContents(ItemStack[] items) { for (int i = 0; i < 36; i++) setItem(i, i < items.length ? items[i] : null); }
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(getContents(), 36, 40); }
    public void setArmorContents(ItemStack[] items) { for (int i = 0; i < 4; i++) setItem(36 + i, i < items.length ? items[i] : null); }

    public int getHeldItemSlot() { return held; }
    public void setHeldItemSlot(int slot) { held = slot; }
    public ItemStack getItemInMainHand() { return slots[held] == null ? ItemStack.empty() : slots[held]; }
}
