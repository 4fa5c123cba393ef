/*
 * Forwards player joins and quits to the auth manager at HIGHEST priority; on quit it also drops
 * the player's region selection session from the plugin's shared map.
 */
package de.veldetor.listeners;

import de.veldetor.VeldeTor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerJoinQuitListener implements Listener {

    private final VeldeTor plugin;

    public PlayerJoinQuitListener(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {
        plugin.getAuthManager().onPlayerJoin(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        // The auth manager is told first; the session is then removed, so the shared map holds no
        // entries for players who have left.
        plugin.getAuthManager().onPlayerQuit(event.getPlayer());
        // Auswahlsession entfernen
        plugin.getSelectionSessions().remove(event.getPlayer().getUniqueId());
    }
}
