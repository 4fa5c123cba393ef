// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;

/** Stand-in for the Paper API: an empty world whose blocks are AIR until set; chests keep 27 slots and a name. */
public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, Inventory> chests = new HashMap<>();
    private final Map<List<Integer>, Component> chestNames = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    /** Stand-in internals behind Block and Chest. */
    public Material typeAt(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    public void setTypeAt(int x, int y, int z, Material type) {
        List<Integer> pos = List.of(x, y, z);
        if (type == Material.AIR) blocks.remove(pos); else blocks.put(pos, type);
        if (type != Material.CHEST && type != Material.TRAPPED_CHEST) { chests.remove(pos); chestNames.remove(pos); }
    }

    public Inventory chestInventory(int x, int y, int z) { return chests.computeIfAbsent(List.of(x, y, z), k -> new Inventory(27)); }
    public Component chestName(int x, int y, int z) { return chestNames.get(List.of(x, y, z)); }

    public void setChestName(int x, int y, int z, Component n) {
        if (n == null) chestNames.remove(List.of(x, y, z)); else chestNames.put(List.of(x, y, z), n);
    }
}
