// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.block;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.Inventory;

/** Stand-in for the Paper API: a chest's state; its inventory is the live one, its name is written by update(). */
public class Chest extends BlockState {
    private Component name;

    public Chest(Block block) {
        super(block);
        this.name = block.getWorld().chestName(block.getX(), block.getY(), block.getZ());
    }

    public Inventory getInventory() { return block.getWorld().chestInventory(block.getX(), block.getY(), block.getZ()); }
    public Component customName() { return name; }
    public void customName(Component name) { this.name = name; }

    @Override public boolean update() {
        block.getWorld().setChestName(block.getX(), block.getY(), block.getZ(), name);
        return true;
    }
}
