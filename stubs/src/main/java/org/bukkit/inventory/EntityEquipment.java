// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.inventory;

/** Stand-in for the Paper API: what an entity wears and holds. */
public interface EntityEquipment {
    void clear();
}
