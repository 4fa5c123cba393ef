/*
 * Handles buying, selling and defining plots on top of the in-memory plot list kept by the
 * protection manager, and writes each change to the database as well. Buying checks current
 * ownership, existence, sale status and balance in that order, and returns the first failing
 * reason as a BuyResult. Selling pays back a configured percentage of the plot price. Ownership is
 * looked up by player UUID and the first match is taken, and buyPlot refuses a player who already
 * has a plot.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;
import de.veldetor.models.Plot;

import java.util.UUID;

public class PlotManager {

    private final VeldeTor plugin;

    public PlotManager(VeldeTor plugin) {
        this.plugin = plugin;
    }

    // ── Enums ─────────────────────────────────────────────────────────────────

    public enum BuyResult {
        SUCCESS,
        ALREADY_OWNS_PLOT,
        NOT_FOR_SALE,
        NOT_FOUND,
        NOT_ENOUGH_MONEY
    }

    // ── Kaufen ────────────────────────────────────────────────────────────────

    public BuyResult buyPlot(PlayerAccount account, String plotName) {
        // A player who already owns any plot is refused before the name is even looked up, so
        // ALREADY_OWNS_PLOT takes precedence over NOT_FOUND.
        if (plugin.getProtectionManager().getPlotOwnedBy(account.getUuid()) != null)
            return BuyResult.ALREADY_OWNS_PLOT;

        Plot plot = plugin.getProtectionManager().getPlotByName(plotName);
        if (plot == null) return BuyResult.NOT_FOUND;
        if (!plot.isForSale()) return BuyResult.NOT_FOR_SALE;
        // A balance exactly equal to the price passes and leaves zero after the purchase.
        if (account.getBankBalance() < plot.getPrice()) return BuyResult.NOT_ENOUGH_MONEY;

        // getPlotByName returns the instance held in the protection manager's list, so setting the
        // owner below makes the purchase visible to getPlotOwnedBy and canBuild without reloading.
        account.setBankBalance(account.getBankBalance() - plot.getPrice());
        plugin.getDatabaseManager().savePlayer(account);

        plot.setOwnerUuid(account.getUuid().toString());
        plugin.getDatabaseManager().updatePlotOwner(plot.getId(), account.getUuid().toString());

        return BuyResult.SUCCESS;
    }

    // ── Verkaufen ─────────────────────────────────────────────────────────────

    /**
     * Verkauft das Grundstück des Spielers zurück.
     * Rückerstattung: buyPrice * sellRefundPercent / 100
     *
     * @return Rückerstatteter Betrag, oder -1 wenn kein Grundstück vorhanden.
     */
    public double sellPlot(PlayerAccount account) {
        Plot plot = plugin.getProtectionManager().getPlotOwnedBy(account.getUuid());
        if (plot == null) return -1;

        int refundPercent = plugin.getConfigManager().getPlotSellRefundPercent();
        // Dividing by 100.0 keeps the fraction: with a price of 1000 and 75 percent the refund is
        // 1000 * 0.75 = 750.0, whereas the integer division 75 / 100 would give 0.
        double refund = plot.getPrice() * (refundPercent / 100.0);

        account.setBankBalance(account.getBankBalance() + refund);
        plugin.getDatabaseManager().savePlayer(account);

        // Clearing the owner both in memory and in the database lets the player buy a plot again.
        plot.setOwnerUuid(null);
        plugin.getDatabaseManager().updatePlotOwner(plot.getId(), null);

        return refund;
    }

    // ── Admin: Grundstück definieren ──────────────────────────────────────────

    public Plot definePlot(String name, String world,
                           int minX, int minY, int minZ,
                           int maxX, int maxY, int maxZ, double price) {
        // The plot enters the in-memory list only when the database returned one, so a failed save
        // leaves lookups unchanged and hands null to the caller.
        Plot plot = plugin.getDatabaseManager().savePlot(
                name, world, minX, minY, minZ, maxX, maxY, maxZ, price);
        if (plot != null) plugin.getProtectionManager().addPlot(plot);
        return plot;
    }

    // ── Getter ────────────────────────────────────────────────────────────────

    public Plot getOwnedPlot(UUID uuid) {
        return plugin.getProtectionManager().getPlotOwnedBy(uuid);
    }

    public int getRefundPercent() {
        return plugin.getConfigManager().getPlotSellRefundPercent();
    }
}
