package de.veldetor.listeners;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Überwacht Spielerbewegungen und prüft bei Blockwechsel, ob der Spieler
 * ein Portal betritt. PlayerMoveEvent.hasExplicitlyChangedBlock() filtert
 * Kopfbewegungen heraus, sodass tatsächliche Positionswechsel erkannt werden.
 */
public class PortalListener implements Listener {

    private final VeldeTor plugin;

    public PortalListener(VeldeTor plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled means only moves that really happen are checked. Cheap checks
     * come first because this fires on every block step.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Nur bei echtem Blockwechsel prüfen (nicht bei Kopfbewegung)
        if (!event.hasExplicitlyChangedBlock()) return;
        // Nicht eingeloggte Spieler überspringen
        if (!plugin.getAuthManager().isLoggedIn(event.getPlayer().getUniqueId())) return;
        // Jailed Spieler nicht teleportieren
        PlayerAccount account =
            plugin.getAuthManager().getLoggedInAccount(event.getPlayer().getUniqueId());
        // A jailed player is never sent through a portal.
        if (account != null && account.isJailed()) return;

        // The player still stands at getFrom() while the event runs; the portal is entered at getTo().
        plugin.getPortalManager().checkPortal(event.getPlayer(), event.getTo());
    }
}
