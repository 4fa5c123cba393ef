/*
 * Provides /balance and /pay for logged-in players. onCommand turns away console senders and
 * players without a session, then passes the sender's logged-in account to the chosen handler. pay
 * parses the amount, finds an online recipient who is logged in, and leaves the transfer itself to
 * EconomyManager.transfer, then reports the result. Every reply goes through msg, which adds the
 * configured prefix.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.managers.EconomyManager;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EconomyCommand implements CommandExecutor {

    private final VeldeTor plugin;

    public EconomyCommand(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Nur für Spieler!");
            return true;
        }

        // Fetched once before dispatch, so both handlers get the same account object and neither
        // needs its own login check.
        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        if (account == null) {
            msg(player, plugin.getConfigManager().getNotLoggedInMessage());
            return true;
        }

        switch (command.getName().toLowerCase()) {
            case "balance" -> { return handleBalance(player, account); }
            case "pay"     -> { return handlePay(player, account, args); }
        }
        // Reached only for a command name other than balance or pay; false lets Bukkit show the
        // usage.
        return false;
    }

    // ─── BALANCE ───

    private boolean handleBalance(Player player, PlayerAccount account) {
        msg(player, "<gold>Dein Kontostand: <white>"
            + plugin.getEconomyManager().format(account.getBankBalance()) + "</white></gold>");
        return true;
    }

    // ─── PAY ───

    private boolean handlePay(Player player, PlayerAccount fromAccount, String[] args) {
        if (args.length < 2) {
            msg(player, "<red>Benutzung: /pay <spieler> <betrag></red>");
            return true;
        }

        double amount;
        try {
            // parseDouble accepts forms such as "12.5" or "1e2" (100). Anything it cannot parse
            // ends the command with an error.
            amount = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            msg(player, "<red>Ungültiger Betrag!</red>");
            return true;
        }

        // Rejects zero and negative amounts such as "0" or "-5" before the target is looked up.
        if (amount <= 0) {
            msg(player, "<red>Der Betrag muss größer als 0 sein!</red>");
            return true;
        }

        Player targetPlayer = Bukkit.getPlayerExact(args[0]);
        if (targetPlayer == null || !targetPlayer.isOnline()) {
            msg(player, "<red>Spieler '" + args[0] + "' ist nicht online!</red>");
            return true;
        }

        // The recipient needs an active session as well as being online, so an online player who
        // has not logged in cannot receive money.
        PlayerAccount toAccount = plugin.getAuthManager().getLoggedInAccount(targetPlayer.getUniqueId());
        if (toAccount == null) {
            msg(player, "<red>Dieser Spieler ist nicht eingeloggt!</red>");
            return true;
        }

        // Results such as insufficient funds, same player and invalid amount come from transfer,
        // and this method only maps them to messages.
        EconomyManager.TransactionResult result = plugin.getEconomyManager()
                .transfer(fromAccount, toAccount, amount);

        switch (result) {
            case SUCCESS -> {
                msg(player, "<green>Du hast " + plugin.getEconomyManager().format(amount)
                    + " an <white>" + targetPlayer.getName() + "</white> überwiesen.</green>");
                msg(targetPlayer, "<green><white>" + player.getName() + "</white> hat dir "
                    + plugin.getEconomyManager().format(amount) + " überwiesen!</green>");
                // Read from fromAccount after transfer, so it shows whatever transfer left in that
                // object.
                msg(player, "<gray>Dein neues Guthaben: "
                    + plugin.getEconomyManager().format(fromAccount.getBankBalance()) + "</gray>");
            }
            case INSUFFICIENT_FUNDS -> msg(player, "<red>Nicht genug Geld! Guthaben: "
                + plugin.getEconomyManager().format(fromAccount.getBankBalance()) + "</red>");
            case INVALID_AMOUNT -> msg(player, "<red>Ungültiger Betrag!</red>");
            case SAME_PLAYER -> msg(player, "<red>Du kannst dir nicht selbst Geld überweisen!</red>");
            // Any other result constant gets a generic error.
            default -> msg(player, "<red>Fehler bei der Überweisung!</red>");
        }
        return true;
    }

    /**
     * The prefix is fetched on every call, unlike AuthCommand, which keeps a copy.
     */
    private void msg(Player player, String text) {
        MessageUtil.send(player, plugin.getConfigManager().getPrefix() + text);
    }
}
