/*
 * Serves /plot list, buy, sell and info for logged-in players. Listing and name lookups go to the
 * protection manager; ownership, purchase, sale and the refund percentage go to the plot manager,
 * and the economy manager formats every amount. Handlers turn the manager's result enums into
 * messages, and some branches query the plot again to show its price or corners. getOwnedPlot
 * returns a single plot per account, and sell and info act on that plot.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.managers.PlotManager;
import de.veldetor.models.PlayerAccount;
import de.veldetor.models.Plot;
import de.veldetor.utils.MessageUtil;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Grundstückssystem Befehle: /plot list|buy|sell|info
 */
public class PlotCommand implements CommandExecutor {

    private final VeldeTor plugin;

    public PlotCommand(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }

        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        // Without a logged-in account, no subcommand runs.
        if (account == null) { msg(player, plugin.getConfigManager().getNotLoggedInMessage()); return true; }

        if (args.length == 0) { sendUsage(player); return true; }

        // Subcommand matching ignores case, and an unknown word shows the usage line.
        return switch (args[0].toLowerCase()) {
            case "list" -> handleList(player);
            case "buy"  -> handleBuy(player, account, args);
            case "sell" -> handleSell(player, account);
            case "info" -> handleInfo(player, account);
            default     -> { sendUsage(player); yield true; }
        };
    }

    // ─── LIST ─────────────────────────────────────────────────────────────────

    private boolean handleList(Player player) {
        // The shown list is exactly what the protection manager reports as available, and an empty
        // list gets its own message.
        List<Plot> available = plugin.getProtectionManager().getAvailablePlots();

        if (available.isEmpty()) {
            msg(player, "<yellow>Keine Grundstücke zum Verkauf verfügbar.</yellow>");
            return true;
        }

        msg(player, "<gold>Verfügbare Grundstücke (" + available.size() + "):</gold>");
        for (Plot plot : available) {
            // Each line shows the price, the world and only the X/Z corners; the height range
            // appears only in /plot info.
            msg(player, "  <white>" + plot.getName() + "</white> <gray>– " +
                plugin.getEconomyManager().format(plot.getPrice()) +
                " | " + plot.getWorld() +
                " (" + plot.getMinX() + "," + plot.getMinZ() +
                " → " + plot.getMaxX() + "," + plot.getMaxZ() + ")</gray>");
        }
        msg(player, "<gray>Kaufen: /plot buy <name></gray>");
        return true;
    }

    // ─── BUY ──────────────────────────────────────────────────────────────────

    private boolean handleBuy(Player player, PlayerAccount account, String[] args) {
        // Only args[1] is used as the plot name, so any further words are ignored.
        if (args.length < 2) { msg(player, "<red>Benutzung: /plot buy <name></red>"); return true; }

        // The manager performs every check and the payment, and this method only reports the
        // outcome.
        PlotManager.BuyResult result = plugin.getPlotManager().buyPlot(account, args[1]);

        switch (result) {
            case SUCCESS -> {
                // After a successful buy the plot is looked up again by name to show its corners,
                // and a null lookup just skips that line.
                Plot plot = plugin.getProtectionManager().getPlotByName(args[1]);
                msg(player, "<green>Grundstück '" + args[1] + "' gekauft!</green>");
                if (plot != null) {
                    msg(player, "<gray>Koordinaten: " + plot.getMinX() + "/" + plot.getMinZ() +
                        " → " + plot.getMaxX() + "/" + plot.getMaxZ() + " in " + plot.getWorld() + "</gray>");
                }
            }
            case ALREADY_OWNS_PLOT -> {
                // The name of the plot already owned is fetched for the message, with "?" shown if
                // that lookup returns null.
                Plot owned = plugin.getPlotManager().getOwnedPlot(account.getUuid());
                msg(player, "<red>Du besitzt bereits Grundstück '" + (owned != null ? owned.getName() : "?") + "'!</red>");
            }
            case NOT_FOUND -> msg(player, "<red>Grundstück '" + args[1] + "' nicht gefunden!</red>");
            case NOT_FOR_SALE -> msg(player, "<red>Dieses Grundstück steht nicht zum Verkauf!</red>");
            case NOT_ENOUGH_MONEY -> {
                Plot plot = plugin.getProtectionManager().getPlotByName(args[1]);
                // Price and balance are both shown, with "?" standing in for the price if the plot
                // cannot be found again by name.
                msg(player, "<red>Nicht genug Geld! Preis: " +
                    (plot != null ? plugin.getEconomyManager().format(plot.getPrice()) : "?") +
                    " | Dein Konto: " + plugin.getEconomyManager().format(account.getBankBalance()) + "</red>");
            }
        }
        return true;
    }

    // ─── SELL ─────────────────────────────────────────────────────────────────

    private boolean handleSell(Player player, PlayerAccount account) {
        // The owned plot is fetched before selling, so its name is still available for the
        // confirmation after sellPlot has run.
        Plot plot = plugin.getPlotManager().getOwnedPlot(account.getUuid());
        if (plot == null) {
            msg(player, "<red>Du besitzt kein Grundstück!</red>");
            return true;
        }

        // The percentage is read only to label the message; sellPlot works out the actual refund.
        int refundPct = plugin.getPlotManager().getRefundPercent();
        double refund = plugin.getPlotManager().sellPlot(account);

        // A negative return signals failure, while zero or more is the refunded amount, so a
        // refund of 0 still counts as a sale.
        if (refund >= 0) {
            msg(player, "<green>Grundstück '" + plot.getName() + "' verkauft.</green>");
            msg(player, "<gray>Erstattung (" + refundPct + "%): <white>" +
                plugin.getEconomyManager().format(refund) + "</white></gray>");
        } else {
            msg(player, "<red>Fehler beim Verkauf!</red>");
        }
        return true;
    }

    // ─── INFO ─────────────────────────────────────────────────────────────────

    private boolean handleInfo(Player player, PlayerAccount account) {
        Plot plot = plugin.getPlotManager().getOwnedPlot(account.getUuid());
        if (plot == null) {
            msg(player, "<yellow>Du besitzt kein Grundstück. Verfügbare: /plot list</yellow>");
            return true;
        }

        int refundPct = plugin.getPlotManager().getRefundPercent();
        msg(player, "<gold>Dein Grundstück: <white>" + plot.getName() + "</white></gold>");
        msg(player, "<gray>Welt: " + plot.getWorld() + "</gray>");
        // Unlike the list view, the info view includes the Y bounds of both corners.
        msg(player, "<gray>Von: " + plot.getMinX() + "/" + plot.getMinY() + "/" + plot.getMinZ() + "</gray>");
        msg(player, "<gray>Bis: " + plot.getMaxX() + "/" + plot.getMaxY() + "/" + plot.getMaxZ() + "</gray>");
        msg(player, "<gray>Kaufpreis war: " + plugin.getEconomyManager().format(plot.getPrice()) + "</gray>");
        // Dividing by 100.0 keeps fractions; a price of 999 at 75 percent gives 999 * 75 / 100.0 =
        // 749.25.
        msg(player, "<gray>Verkaufswert (" + refundPct + "%): " +
            plugin.getEconomyManager().format(plot.getPrice() * refundPct / 100.0) + "</gray>");
        return true;
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private void msg(Player player, String text) {
        // Every message sent through this helper starts with the configured prefix.
        MessageUtil.send(player, plugin.getConfigManager().getPrefix() + text);
    }

    private void sendUsage(Player player) {
        msg(player, "<gray>Befehle: /plot list | buy <name> | sell | info</gray>");
    }
}
