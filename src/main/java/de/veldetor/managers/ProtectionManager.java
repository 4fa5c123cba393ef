/*
 * Holds protected regions and plots in memory, filled from the database once at construction, and
 * answers the spatial and ownership questions the other managers ask. The lookups scan the lists
 * and return the first match, with names compared ignoring case. canBuild combines both lists: a
 * plot owner may build inside his plot even where it lies in a protected region, everyone else is
 * kept out of regions, and building elsewhere is allowed. Plots handed out are the instances
 * stored here, so owner changes made on them by the plot manager show up in these checks directly.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.Plot;
import de.veldetor.models.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProtectionManager {

    private final VeldeTor plugin;
    private final List<ProtectedRegion> regions = new ArrayList<>();
    private final List<Plot> plots = new ArrayList<>();

    public ProtectionManager(VeldeTor plugin) {
        this.plugin = plugin;
        loadAll();
    }

    private void loadAll() {
        regions.clear();
        regions.addAll(plugin.getDatabaseManager().loadAllRegions());
        plots.clear();
        plots.addAll(plugin.getDatabaseManager().loadAllPlots());
        plugin.getLogger().info("Geladen: " + regions.size() + " Schutz-Regionen, "
                + plots.size() + " Grundstücke.");
    }

    // ── Schutz-Regionen ───────────────────────────────────────────────────────

    public ProtectedRegion defineRegion(String name, String world,
                                        int minX, int minY, int minZ,
                                        int maxX, int maxY, int maxZ) {
        ProtectedRegion region = plugin.getDatabaseManager().saveRegion(
                name, world, minX, minY, minZ, maxX, maxY, maxZ);
        // Regions are added without a name check, so getRegionByName returns the earliest one
        // added under a name, while removeRegion drops all entries with that name.
        if (region != null) regions.add(region);
        return region;
    }

    public boolean removeRegion(String name) {
        plugin.getDatabaseManager().deleteRegion(name);
        return regions.removeIf(r -> r.getName().equalsIgnoreCase(name));
    }

    public List<ProtectedRegion> getRegions() { return regions; }

    public ProtectedRegion getRegionByName(String name) {
        return regions.stream()
                .filter(r -> r.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    // ── Grundstücke ───────────────────────────────────────────────────────────

    public void reloadPlot(Plot plot) {
        // Matching on id rather than name replaces the stored copy of the same plot; a plot whose
        // id is not present is simply appended.
        plots.removeIf(p -> p.getId() == plot.getId());
        plots.add(plot);
    }

    /**
     * Unlike reloadPlot, no existing entry is removed first.
     */
    public void addPlot(Plot plot) { plots.add(plot); }

    public boolean removePlot(String name) {
        plugin.getDatabaseManager().deletePlot(name);
        return plots.removeIf(p -> p.getName().equalsIgnoreCase(name));
    }

    public List<Plot> getAllPlots() { return plots; }

    public Plot getPlotByName(String name) {
        return plots.stream()
                .filter(p -> p.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    public Plot getPlotAt(String world, int x, int y, int z) {
        for (Plot plot : plots) {
            // Coordinates are whole block positions; with overlapping plots the one earlier in the
            // list wins.
            if (plot.contains(world, x, y, z)) return plot;
        }
        return null;
    }

    public Plot getPlotOwnedBy(UUID uuid) {
        // Comparing uuid.toString() against the stored string skips plots without an owner, since
        // equals with a null argument is false.
        return plots.stream()
                .filter(p -> uuid.toString().equals(p.getOwnerUuid()))
                .findFirst().orElse(null);
    }

    // ── Accessprüfung ─────────────────────────────────────────────────────────

    /**
     * Prüft ob ein Spieler in einem bestimmten Block bauen darf.
     * Admins dürfen immer. Grundstückbesitzer dürfen auf ihrem Grundstück immer.
     * In geschützten Regionen dürfen andere nicht bauen.
     */
    public boolean canBuild(UUID uuid, boolean isOwner, String worldName, int x, int y, int z) {
        // The isOwner flag comes from the caller and bypasses every check below.
        if (isOwner) return true;

        // Grundstück-Besitzer darf auf seinem Grundstück
        Plot plot = getPlotAt(worldName, x, y, z);
        // Checked before the regions so that a plot's owner can build inside his plot even where a
        // protected region covers it.
        if (plot != null && uuid.toString().equals(plot.getOwnerUuid())) return true;

        // Geschützte Region: kein Bauen für andere
        for (ProtectedRegion region : regions) {
            // Any single region containing the block is enough to deny.
            if (region.contains(worldName, x, y, z)) return false;
        }

        // Außerhalb geschützter Regionen: Bauen erlaubt
        return true;
    }

    // ── Verfügbare Grundstücke ────────────────────────────────────────────────

    public List<Plot> getAvailablePlots() {
        // toList returns an unmodifiable snapshot, unlike getAllPlots, which returns the live
        // list.
        return plots.stream()
                .filter(Plot::isForSale)
                .toList();
    }
}
