// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** Stand-in for the Paper API: numbered slots of item stacks; empty slots are null. */
public class Inventory {
    protected final ItemStack[] slots;

    public Inventory(int size) { slots = new ItemStack[size]; }

    /** The slots that addItem, firstEmpty and contains look at. */
    protected int storageSize() { return slots.length; }

    public void setItem(int i, ItemStack item) { slots[i] = item == null || item.isEmpty() ? null : item.clone(); }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) copy[i] = slots[i] == null ? null : slots[i].clone();
        return copy;
    }

    public void setContents(ItemStack[] items) { for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null); }
    public void clear() { java.util.Arrays.fill(slots, null); }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (slots[i] == null) return i;
        return -1;
    }

    public boolean contains(Material type) {
        for (int i = 0; i < storageSize(); i++) if (slots[i] != null && slots[i].getType() == type) return true;
        return false;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (ItemStack s : slots) if (s != null && s.isSimilar(item)) found += s.getAmount();
        return found >= amount;
    }

    /** Fills stacks of the same kind first, then empty slots; answers what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int rest = items[n].getAmount();
            int max = items[n].getMaxStackSize();
            for (int i = 0; i < storageSize() && rest > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(items[n]) && slots[i].getAmount() < max) {
                    int put = Math.min(rest, max - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + put);
                    rest -= put;
                }
            }
            for (int i = 0; i < storageSize() && rest > 0; i++) {
                if (slots[i] == null) {
                    slots[i] = items[n].clone();
                    slots[i].setAmount(Math.min(rest, max));
                    rest -= slots[i].getAmount();
                }
            }
            if (rest > 0) { ItemStack l = items[n].clone(); l.setAmount(rest); left.put(n, l); }
        }
        return left;
    }

    /** Takes the amounts away from stacks of the same kind; answers what was not there. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int rest = items[n].getAmount();
            for (int i = 0; i < slots.length && rest > 0; i++) {
                if (slots[i] != null && slots[i].isSimilar(items[n])) {
                    int take = Math.min(rest, slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() - take);
                    if (slots[i].getAmount() == 0) slots[i] = null;
                    rest -= take;
                }
            }
            if (rest > 0) { ItemStack l = items[n].clone(); l.setAmount(rest); left.put(n, l); }
        }
        return left;
    }
}
