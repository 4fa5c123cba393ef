// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.event;

/** Stand-in for the Paper API: marks a class with @EventHandler methods. */
public interface Listener {
}
