/*
 * Manages a bank balance stored on PlayerAccount objects. Transfers, deposits and withdrawals
 * change the balance on the accounts passed in and save each changed account at once through the
 * database manager. The class holds no balances itself, so it works with whatever account objects
 * the caller loaded.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;

public class EconomyManager {

    private final VeldeTor plugin;

    public EconomyManager(VeldeTor plugin) {
        this.plugin = plugin;
    }

    // ── Balance ─────────────────────────────────────────────────────────────
    public double getBalance(PlayerAccount account) {
        return account.getBankBalance();
    }

    public boolean canAfford(PlayerAccount account, double amount) {
        return account.getBankBalance() >= amount;
    }

    // ── Überweisung ─────────────────────────────────────────────────────────
    public enum TransactionResult {
        SUCCESS, INSUFFICIENT_FUNDS, INVALID_AMOUNT, SAME_PLAYER, TARGET_NOT_FOUND
    }

    /**
     * The checks run in order: same UUID, non-positive amount, then funds. E.g. a balance of 50
     * can transfer exactly 50, because canAfford uses >=, leaving 0. The two accounts are saved in
     * separate calls.
     */
    public TransactionResult transfer(PlayerAccount from, PlayerAccount to, double amount) {
        if (from.getUuid().equals(to.getUuid())) {
            return TransactionResult.SAME_PLAYER;
        }
        if (amount <= 0) {
            return TransactionResult.INVALID_AMOUNT;
        }
        if (!canAfford(from, amount)) {
            return TransactionResult.INSUFFICIENT_FUNDS;
        }

        from.setBankBalance(from.getBankBalance() - amount);
        to.setBankBalance(to.getBankBalance() + amount);

        plugin.getDatabaseManager().savePlayer(from);
        plugin.getDatabaseManager().savePlayer(to);

        return TransactionResult.SUCCESS;
    }

    // ── Ein- und Auszahlung ──────────────────────────────────────────────────
    public void deposit(PlayerAccount account, double amount) {
        // A zero or negative amount is ignored with no signal to the caller, unlike withdraw,
        // which returns false.
        if (amount <= 0)
            return;
        account.setBankBalance(account.getBankBalance() + amount);
        plugin.getDatabaseManager().savePlayer(account);
    }

    public boolean withdraw(PlayerAccount account, double amount) {
        if (amount <= 0 || !canAfford(account, amount))
            return false;
        account.setBankBalance(account.getBankBalance() - amount);
        plugin.getDatabaseManager().savePlayer(account);
        return true;
    }

    // ── Formatierung ────────────────────────────────────────────────────────
    public String format(double amount) {
        // Two decimals, then the configured symbol; e.g. 12.5 becomes "12.50" followed by the
        // symbol. The decimal separator follows the JVM's default locale.
        return String.format("%.2f %s", amount, plugin.getConfigManager().getCurrencySymbol());
    }
}
