/*
 * Keeps a list of portals loaded from the database at construction and moves players who stand
 * inside one of them to that portal's stored target. checkPortal is fed a player's position, takes
 * the first portal whose box contains it, teleports the player and stamps a per-player time so
 * that the same player is ignored for three seconds. Admin definitions and deletions go to the
 * database first and are then mirrored in the list by case-insensitive name.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.Portal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;

public class PortalManager {

    private final VeldeTor plugin;
    /**
     * List order matters because checkPortal acts on the first matching portal when boxes overlap.
     */
    private final List<Portal> portals = new ArrayList<>();

    // Cooldown pro Spieler nach einer Portal-Teleportation
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private static final long COOLDOWN_MS = 3000; // 3 Sekunden

    public PortalManager(VeldeTor plugin) {
        this.plugin = plugin;
        loadPortals();
    }

    private void loadPortals() {
        portals.clear();
        portals.addAll(plugin.getDatabaseManager().loadAllPortals());
        plugin.getLogger().info("Geladen: " + portals.size() + " Portale.");
    }

    // ── Admin-Funktionen ──────────────────────────────────────────────────────

    public Portal definePortal(String name, String world,
                               int minX, int minY, int minZ,
                               int maxX, int maxY, int maxZ,
                               String targetWorld,
                               double tx, double ty, double tz, float tyaw) {
        Portal portal = plugin.getDatabaseManager().savePortal(
                name, world, minX, minY, minZ, maxX, maxY, maxZ,
                targetWorld, tx, ty, tz, tyaw);
        if (portal != null) {
            // Removing any portal with the same name, ignoring case, before adding keeps one entry
            // per name, so redefining a portal replaces it in the list instead of duplicating it.
            portals.removeIf(p -> p.getName().equalsIgnoreCase(name));
            portals.add(portal);
        }
        return portal;
    }

    public boolean deletePortal(String name) {
        plugin.getDatabaseManager().deletePortal(name);
        // The database delete runs regardless; the result only reports whether an in-memory entry
        // was removed.
        return portals.removeIf(p -> p.getName().equalsIgnoreCase(name));
    }

    /**
     * The live list is returned, so changes made by callers affect later portal checks.
     */
    public List<Portal> getAllPortals() { return portals; }

    // ── Teleportation ─────────────────────────────────────────────────────────

    /**
     * Prüft ob der Spieler an loc in einem Portal steht und teleportiert ihn ggf.
     */
    public void checkPortal(Player player, Location loc) {
        UUID uuid = player.getUniqueId();

        // Cooldown prüfen
        Long last = cooldowns.get(uuid);
        // With a last teleport at time T, every check before T + 3000 ms is skipped, so a player
        // who lands inside another portal's box is not sent on at once.
        if (last != null && System.currentTimeMillis() - last < COOLDOWN_MS) return;

        String world = loc.getWorld().getName();

        for (Portal portal : portals) {
            if (portal.contains(world, loc.getX(), loc.getY(), loc.getZ())) {
                teleportThroughPortal(player, portal);
                // The cooldown is stamped only when a portal matched, and only after the teleport
                // attempt.
                cooldowns.put(uuid, System.currentTimeMillis());
                return;
            }
        }
    }

    private void teleportThroughPortal(Player player, Portal portal) {
        World targetWorld = Bukkit.getWorld(portal.getTargetWorld());
        if (targetWorld == null) {
            // Welt laden wenn sie nicht geladen ist
            targetWorld = Bukkit.createWorld(
                    new WorldCreator(portal.getTargetWorld()));
            if (targetWorld == null) {
                player.sendMessage("§cFehler: Zielwelt '" + portal.getTargetWorld() + "' nicht gefunden!");
                return;
            }
        }

        // Pitch is fixed at 0 so the player arrives looking level, with only the stored yaw
        // applied.
        Location dest = new Location(targetWorld,
                portal.getTargetX(), portal.getTargetY(), portal.getTargetZ(),
                portal.getTargetYaw(), 0f);
        player.teleport(dest);

        player.sendMessage("§aDu wurdest durch das Portal '" + portal.getName() + "' teleportiert!");
    }
}
