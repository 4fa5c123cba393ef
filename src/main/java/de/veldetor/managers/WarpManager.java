/*
 * Keeps an in-memory list of warps that mirrors the database. The constructor fills it once from
 * the database manager. Lookups and teleports read only the list, while create and delete write to
 * the database first and then update the list. Names are matched case-insensitively throughout, so
 * "Spawn" and "spawn" refer to the same entry.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.Warp;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Stellt zentrale Warp-Funktionen bereit.
 */
public class WarpManager {
    private final VeldeTor plugin;
    private final List<Warp> warps = new ArrayList<>();

    public WarpManager(VeldeTor plugin) {
        this.plugin = plugin;
        loadWarps();
    }

    /**
     * Clearing before adding means a repeated call replaces the cache instead of duplicating
     * entries.
     */
    private void loadWarps() {
        warps.clear();
        warps.addAll(plugin.getDatabaseManager().loadAllWarps());
        plugin.getLogger().info("Geladen: " + warps.size() + " Warps.");
    }

    public Warp getWarp(String name) {
        return warps.stream()
                .filter(w -> w.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /**
     * Returns the cache field itself, so any change a caller makes to this list changes the cache.
     */
    public List<Warp> getAllWarps() {
        return warps;
    }

    public Warp createWarp(String name, Player player) {
        Warp warp = plugin.getDatabaseManager().saveWarp(
                name, player.getWorld().getName(),
                player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ(),
                player.getLocation().getYaw(), player.getLocation().getPitch());
        // A null result from saveWarp leaves the cache untouched. Otherwise any entry with the
        // same name, ignoring case, is removed first, so the list keeps one entry per name.
        if (warp != null) {
            warps.removeIf(w -> w.getName().equalsIgnoreCase(name));
            warps.add(warp);
        }
        return warp;
    }

    public boolean deleteWarp(String name) {
        // The database delete runs whether or not the name is cached, while the return value
        // reflects only the cache.
        plugin.getDatabaseManager().deleteWarp(name);
        return warps.removeIf(w -> w.getName().equalsIgnoreCase(name));
    }

    public boolean teleportTo(Player player, String warpName) {
        Warp warp = getWarp(warpName);
        if (warp == null) return false;
        World world = Bukkit.getWorld(warp.getWorld());
        // Returns false if no world with the warp's stored world name is loaded.
        if (world == null) return false;
        player.teleport(new Location(world, warp.getX(), warp.getY(), warp.getZ(), warp.getYaw(), warp.getPitch()));
        return true;
    }
}
