// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.block;

import org.bukkit.Material;

/** Stand-in for the Paper API: the state of one block. */
public class BlockState {
    protected final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public Material getType() { return block.getType(); }
    public boolean update() { return true; }
}
