// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.block;

/** Stand-in for the Paper API: the state of one block. */
public class BlockState {
    protected final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean update() { return true; }
}
