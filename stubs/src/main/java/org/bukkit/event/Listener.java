package org.bukkit.event;

/** Stand-in for the Paper API: marks a class with @EventHandler methods. */
public interface Listener {
}
