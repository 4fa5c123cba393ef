// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit;

import java.util.UUID;

/** Stand-in for the Paper API: a player known by name and UUID (what scoreboard teams take). */
public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
}
