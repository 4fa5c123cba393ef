/*
 * Tracks each online player's login session in two in-memory maps: accounts waiting for /login sit
 * in pendingAccounts, authenticated ones in loggedInAccounts. Join, register, login, logout and
 * quit move a player between the maps or drop them. Joining empties the inventory, and the stored
 * inventory is loaded back from the database only after a successful login outside jail, so a
 * player who has not logged in carries nothing. Wrong passwords are counted; at the configured
 * maximum the account is locked and the player is handed to the jail manager. Two repeating tasks
 * started by the constructor kick players who stay pending too long and release logged-in players
 * whose jail time has run out.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.InventoryUtil;
import de.veldetor.utils.MessageUtil;
import de.veldetor.utils.PasswordUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AuthManager {

    private final VeldeTor plugin;
    // Spieler die noch nicht eingeloggt sind (UUID -> account)
    private final Map<UUID, PlayerAccount> pendingAccounts = new HashMap<>();
    // Eingeloggte Accounts (UUID -> account)
    private final Map<UUID, PlayerAccount> loggedInAccounts = new HashMap<>();

    /**
     * Both repeating tasks are scheduled here with runTaskTimer, so they run on the server's main
     * thread for as long as the plugin runs.
     */
    public AuthManager(VeldeTor plugin) {
        this.plugin = plugin;
        startTimeoutTask();
        startJailCheckTask();
    }

    // ── Spieler-Join ────────────────────────────────────────────────────────
    public void onPlayerJoin(Player player) {
        UUID uuid = player.getUniqueId();

        // Inventar sofort leeren
        player.getInventory().clear();
        // The equipment slots are cleared separately from the main inventory, so nothing worn or
        // held survives until login.
        player.getEquipment().clear();

        // Prüfen ob Account existiert
        PlayerAccount account = plugin.getDatabaseManager().loadPlayer(uuid);
        // A new player gets no pendingAccounts entry, so the timeout task never kicks them, and
        // getAccount returns null for them until /register creates the account.
        if (account != null) {
            // Bestehender Account → Login-Prompt
            if (!account.getUsername().equals(player.getName())) {
                // If the player has renamed since the last save, the stored name is updated and
                // saved at once, keeping the database row in step with the UUID's current name.
                account.setUsername(player.getName());
                plugin.getDatabaseManager().savePlayer(account);
            }
            // Login-Timeout starten
            account.setJoinedAt(System.currentTimeMillis());
            // joinedAt starts the login clock read by the timeout task; e.g. with a 60-second
            // timeout the player is warned at 30 and 10 seconds remaining and kicked once 60 whole
            // seconds have passed.
            pendingAccounts.put(uuid, account);
            sendWelcome(player, false);
        } else {
            // Neuer Spieler → Registrier-Prompt
            sendWelcome(player, true);
        }

        // Rang-Prefix anwenden
        plugin.getRankManager().applyPrefix(player, account);
    }

    public void onPlayerQuit(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerAccount account = getAccount(uuid);

        // Only a logged-in session is saved: a pending player's inventory was never restored, so
        // saving here would overwrite the stored inventory with an empty one.
        if (account != null && account.isLoggedIn()) {
            // Inventar und Account speichern
            saveInventory(player, uuid);
            plugin.getDatabaseManager().savePlayer(account);
        }

        // Inventar leeren und Session bereinigen
        player.getInventory().clear();

        // Removing the UUID from both maps means the next join starts from a fresh database load
        // rather than a cached account object.
        loggedInAccounts.remove(uuid);
        pendingAccounts.remove(uuid);
    }

    // ── /register ───────────────────────────────────────────────────────────
    public enum RegisterResult {
        SUCCESS, ALREADY_REGISTERED, PASSWORDS_DONT_MATCH, PASSWORD_TOO_SHORT, PASSWORD_INVALID
    }

    /**
     * Checks run in a fixed order, so the caller sees the first rule that fails: existing account,
     * mismatched confirmation, then the password rules. TOO_SHORT or INVALID is decided only after
     * isValidPassword fails, by comparing the length with the minimum; e.g. with a minimum of 6,
     * "abc" gives PASSWORD_TOO_SHORT, while a longer password rejected by another rule gives
     * PASSWORD_INVALID.
     */
    public RegisterResult register(Player player, String password, String passwordConfirm) {
        UUID uuid = player.getUniqueId();

        if (plugin.getDatabaseManager().playerExists(uuid))
            return RegisterResult.ALREADY_REGISTERED;

        if (!password.equals(passwordConfirm))
            return RegisterResult.PASSWORDS_DONT_MATCH;

        int minLen = plugin.getConfigManager().getMinPasswordLength();
        if (!PasswordUtil.isValidPassword(password, minLen))
            return password.length() < minLen ? RegisterResult.PASSWORD_TOO_SHORT : RegisterResult.PASSWORD_INVALID;

        String hash = PasswordUtil.hash(password);
        double startBalance = plugin.getConfigManager().getStartingBalance();

        // The creation time is stored in epoch seconds, the same unit the lock and jail expiry
        // fields use.
        PlayerAccount account = new PlayerAccount(
                uuid, player.getName(), hash,
                PlayerAccount.Role.BEWOHNER, startBalance,
                false, null, null, 0,
                null, System.currentTimeMillis() / 1000L);

        plugin.getDatabaseManager().createPlayer(account);
        // A new account is logged in directly without /login; removing it from pendingAccounts
        // keeps the two maps disjoint for this UUID.
        account.setLoggedIn(true);
        account.setJoinedAt(System.currentTimeMillis());
        loggedInAccounts.put(uuid, account);
        pendingAccounts.remove(uuid);

        plugin.getRankManager().applyPrefix(player, account);
        return RegisterResult.SUCCESS;
    }

    // ── /login ──────────────────────────────────────────────────────────────
    public enum LoginResult {
        SUCCESS, WRONG_PASSWORD, NOT_REGISTERED, ALREADY_LOGGED_IN, LOCKED
    }

    public LoginResult login(Player player, String password) {
        UUID uuid = player.getUniqueId();

        if (isLoggedIn(uuid))
            return LoginResult.ALREADY_LOGGED_IN;

        // A pending account from join is reused; otherwise the account is read from the database,
        // so a player without a pending entry can still log in.
        PlayerAccount account = pendingAccounts.get(uuid);
        if (account == null) {
            account = plugin.getDatabaseManager().loadPlayer(uuid);
            if (account == null)
                return LoginResult.NOT_REGISTERED;
        }

        // Lockout prüfen
        if (account.isLocked())
            return LoginResult.LOCKED;

        // Every wrong password is counted and saved at once, so the count survives a quit. E.g.
        // with a maximum of 3, the third wrong attempt sets lockedUntil to now plus lockMinutes *
        // 60 seconds and jails the player; later attempts return LOCKED for as long as the account
        // reports itself locked.
        if (!PasswordUtil.verify(password, account.getPasswordHash())) {
            // Fehlversuch zählen
            account.setLoginAttempts(account.getLoginAttempts() + 1);
            int maxAttempts = plugin.getConfigManager().getMaxLoginAttempts();

            if (account.getLoginAttempts() >= maxAttempts) {
                // Sperre setzen
                int lockMinutes = plugin.getConfigManager().getLockoutMinutes();
                // lockMinutes * 60L is computed as a long, so large minute values cannot overflow
                // int; the result is an epoch-seconds deadline.
                account.setLockedUntil(System.currentTimeMillis() / 1000L + lockMinutes * 60L);
                plugin.getDatabaseManager().savePlayer(account);

                // Spieler ins Gefängnis sperren
                plugin.getJailManager().jailPlayerBrute(player, account);
            } else {
                plugin.getDatabaseManager().savePlayer(account);
            }
            return LoginResult.WRONG_PASSWORD;
        }

        // Erfolgreicher Login — Versuche zurücksetzen
        account.setLoginAttempts(0);
        account.setLockedUntil(null);
        account.setLoggedIn(true);
        loggedInAccounts.put(uuid, account);
        pendingAccounts.remove(uuid);

        // Inventar wiederherstellen; im Gefängnis bleibt es bis zur Entlassung gesichert
        if (!account.isJailed()) loadInventory(player, uuid);

        // Falls gejailt: entlassen oder zurück ins Gefängnis teleportieren
        if (account.isJailed()) {
            // A jailed player's inventory stays in the database. unjailPlayer restores it if the
            // sentence has expired; otherwise the player goes back to the cell still holding the
            // empty inventory from join.
            if (account.isJailExpired()) {
                plugin.getJailManager().unjailPlayer(player, account);
            } else {
                plugin.getJailManager().teleportToJail(player, account);
            }
        }

        // Saved after the jail handling, so the reset attempt count and lock reach the database;
        // unjailPlayer has already saved its own changes.
        plugin.getDatabaseManager().savePlayer(account);
        plugin.getRankManager().applyPrefix(player, account);
        return LoginResult.SUCCESS;
    }

    // ── Logout ──────────────────────────────────────────────────────────────
    public boolean logout(Player player) {
        UUID uuid = player.getUniqueId();
        // Returns false without a logged-in session. Otherwise the account goes back to pending
        // with a fresh joinedAt, so the timeout task starts a new countdown and kicks the player
        // if they do not log in again.
        PlayerAccount account = loggedInAccounts.get(uuid);
        if (account == null)
            return false;

        // The inventory is saved before it is cleared; saveInventory finds the account through
        // getAccount and skips the write while the player is jailed.
        saveInventory(player, uuid);
        plugin.getDatabaseManager().savePlayer(account);
        account.setLoggedIn(false);
        account.setJoinedAt(System.currentTimeMillis());
        loggedInAccounts.remove(uuid);
        pendingAccounts.put(uuid, account);

        // Inventar leeren
        player.getInventory().clear();
        player.getEquipment().clear();

        plugin.getRankManager().applyPrefix(player, account);
        return true;
    }

    // ── Passwort ändern ─────────────────────────────────────────────────────
    public enum ChangePasswordResult {
        SUCCESS, WRONG_OLD_PASSWORD, INVALID_NEW_PASSWORD
    }

    public ChangePasswordResult changePassword(Player player, String oldPassword, String newPassword) {
        // The account is looked up only in loggedInAccounts. The old password must verify before
        // the new one is checked against the same minimum-length rule used at registration.
        PlayerAccount account = loggedInAccounts.get(player.getUniqueId());
        if (!PasswordUtil.verify(oldPassword, account.getPasswordHash())) {
            return ChangePasswordResult.WRONG_OLD_PASSWORD;
        }
        int minLen = plugin.getConfigManager().getMinPasswordLength();
        if (!PasswordUtil.isValidPassword(newPassword, minLen)) {
            return ChangePasswordResult.INVALID_NEW_PASSWORD;
        }
        account.setPasswordHash(PasswordUtil.hash(newPassword));
        plugin.getDatabaseManager().savePlayer(account);
        return ChangePasswordResult.SUCCESS;
    }

    // ── Passwort vergessen – Token generieren ───────────────────────────────
    public String generateForgotPasswordToken(Player player) {
        // Works for both pending and logged-in sessions, so a player can request a token before
        // /login; returns null when neither map has the UUID, e.g. for a player who has not
        // registered.
        UUID uuid = player.getUniqueId();
        PlayerAccount account = pendingAccounts.get(uuid);
        if (account == null)
            account = loggedInAccounts.get(uuid);
        if (account == null)
            return null;

        String token = PasswordUtil.generateResetToken(8);
        int expiryMinutes = plugin.getConfigManager().getResetTokenExpiryMinutes();
        // Expiry is an epoch-seconds deadline; e.g. 15 configured minutes give now + 900.
        long expiresAt = System.currentTimeMillis() / 1000L + expiryMinutes * 60L;

        plugin.getDatabaseManager().saveResetToken(uuid, token, expiresAt);
        return token;
    }

    // ── Passwort zurücksetzen ───────────────────────────────────────────────
    public enum ResetPasswordResult {
        SUCCESS, INVALID_TOKEN, INVALID_PASSWORD, NOT_REGISTERED
    }

    public ResetPasswordResult resetPassword(Player player, String token, String newPassword) {
        UUID uuid = player.getUniqueId();
        // Falls back to a database load when there is no session, so a reset works even if the
        // player never joined this session.
        PlayerAccount account = getAccount(uuid);
        if (account == null)
            account = plugin.getDatabaseManager().loadPlayer(uuid);
        if (account == null)
            return ResetPasswordResult.NOT_REGISTERED;

        String storedToken = plugin.getDatabaseManager().getResetToken(uuid);
        // The token must exactly equal the one stored for this UUID, including case.
        if (storedToken == null || !storedToken.equals(token)) {
            return ResetPasswordResult.INVALID_TOKEN;
        }

        int minLen = plugin.getConfigManager().getMinPasswordLength();
        if (!PasswordUtil.isValidPassword(newPassword, minLen)) {
            return ResetPasswordResult.INVALID_PASSWORD;
        }

        // Clearing the attempts and the lock means a successful reset also lifts a brute-force
        // lock. Deleting the token afterwards makes each token usable once.
        account.setPasswordHash(PasswordUtil.hash(newPassword));
        account.setLoginAttempts(0);
        account.setLockedUntil(null);
        plugin.getDatabaseManager().savePlayer(account);
        plugin.getDatabaseManager().deleteResetToken(uuid);
        return ResetPasswordResult.SUCCESS;
    }

    // ── Account löschen ─────────────────────────────────────────────────────
    public boolean deleteAccount(Player player, String password) {
        // Needs a logged-in session and the correct password. The session is dropped after the row
        // is deleted, so a later quit finds no account and saves nothing back.
        PlayerAccount account = loggedInAccounts.get(player.getUniqueId());
        if (account == null || !PasswordUtil.verify(password, account.getPasswordHash()))
            return false;

        plugin.getDatabaseManager().deletePlayer(player.getUniqueId());
        loggedInAccounts.remove(player.getUniqueId());
        player.getInventory().clear();
        player.getEquipment().clear();
        return true;
    }

    // ── Zugriff-Hilfsmethoden ───────────────────────────────────────────────
    public boolean isLoggedIn(UUID uuid) {
        PlayerAccount account = loggedInAccounts.get(uuid);
        // The map entry and the account's own flag must both say logged in.
        return account != null && account.isLoggedIn();
    }

    public PlayerAccount getAccount(UUID uuid) {
        // Checks the logged-in map first, then pending; returns null for a player with no session,
        // such as a newly joined unregistered player.
        PlayerAccount account = loggedInAccounts.get(uuid);
        if (account == null)
            account = pendingAccounts.get(uuid);
        return account;
    }

    public PlayerAccount getLoggedInAccount(UUID uuid) {
        return loggedInAccounts.get(uuid);
    }

    public void saveAllSessions() {
        // Only logged-in sessions are written; pending accounts are skipped. For an offline
        // player, Bukkit.getPlayer returns null, so the account row is saved but the stored
        // inventory is left as it is.
        for (Map.Entry<UUID, PlayerAccount> entry : loggedInAccounts.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null) {
                saveInventory(player, entry.getKey());
            }
            plugin.getDatabaseManager().savePlayer(entry.getValue());
        }
    }

    // ── Inventar-Persistenz (über DatabaseManager) ───────────────────────

    private void saveInventory(Player player, UUID uuid) {
        // Im Gefängnis bleibt das vor der Haft gesicherte Inventar stehen
        PlayerAccount account = getAccount(uuid);
        if (account != null && account.isJailed()) return;
        // Main contents and armour are encoded separately because loadInventory and unjailPlayer
        // restore them with separate setters.
        String invData = InventoryUtil.toBase64(player.getInventory().getContents());
        String armorData = InventoryUtil.toBase64(player.getInventory().getArmorContents());
        plugin.getDatabaseManager().saveInventory(uuid, invData, armorData);
    }

    private void loadInventory(Player player, UUID uuid) {
        // The database is read off the main thread, and the result is applied in a second task
        // back on the main thread, where Bukkit expects inventory changes. Null or empty data
        // leaves the inventory cleared.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String invData = plugin.getDatabaseManager().loadInventoryData(uuid);
            String armorData = plugin.getDatabaseManager().loadArmorData(uuid);
            Bukkit.getScheduler().runTask(plugin, () -> {
                player.getInventory().clear();
                if (invData != null && !invData.isEmpty()) {
                    player.getInventory().setContents(InventoryUtil.fromBase64(invData));
                }
                if (armorData != null && !armorData.isEmpty()) {
                    player.getInventory().setArmorContents(InventoryUtil.fromBase64(armorData));
                }
            });
        });
    }

    // ── Willkommensnachricht ─────────────────────────────────────────────────
    private void sendWelcome(Player player, boolean newPlayer) {
        // The configured welcome comes first, followed by a register prompt for new players or a
        // login prompt for known ones.
        MessageUtil.send(player, plugin.getConfigManager().getWelcomeMessage());

        if (newPlayer) {
            MessageUtil.send(player,
                    "<gray>Du bist neu hier! Registriere dich mit: " +
                            "<white>/register <passwort> <passwort></white></gray>");
        } else {
            MessageUtil.send(player,
                    "<gray>Bitte einloggen: <white>/login <passwort></white></gray>");
        }
    }

    // ── Timeout-Task (kickt Spieler ohne Login nach X Sekunden) ─────────────
    private void startTimeoutTask() {
        // The timeout is read once when the task is created, so a later config change does not
        // reach the running task.
        int timeoutSeconds = plugin.getConfigManager().getLoginTimeoutSeconds();
        // Runs every 20 ticks, about once a second, with the first run after one second.
        new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // A copy, because a kick ends in onPlayerQuit, which removes from pendingAccounts.
                for (UUID uuid : new ArrayList<>(pendingAccounts.keySet())) {
                    Player player = Bukkit.getPlayer(uuid);
                    if (player == null)
                        continue;
                    PlayerAccount account = pendingAccounts.get(uuid);
                    if (account == null)
                        continue;

                    // Elapsed time is truncated to whole seconds; e.g. timeout 60 and a join 45.7
                    // s ago give elapsed 45 and remaining 15, so there is no message and no kick.
                    // The 30 and 10 warnings rely on the one-second tick reaching each of those
                    // whole-second values once.
                    long elapsed = (now - account.getJoinedAt()) / 1000L;
                    long remaining = timeoutSeconds - elapsed;

                    if (remaining <= 0) {
                        player.kick(MessageUtil.parse(
                                "<red>Du wurdest wegen Inaktivität gekickt.</red>\n<gray>Bitte einloggen!</gray>"));
                        continue;
                    }

                    if (remaining == 30 || remaining == 10) {
                        MessageUtil.sendActionBar(player, "<red>Noch " + remaining + " Sekunden zum Einloggen!</red>");
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    // ── Jail-Check-Task (gelegentlich prüfen ob Jail abgelaufen ist) ─────────
    private void startJailCheckTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // unjailPlayer changes only account fields, not loggedInAccounts, so the loop
                // iterates the live map without a copy. Pending players are left alone, because
                // login checks expiry itself.
                for (PlayerAccount account : loggedInAccounts.values()) {
                    if (account.isJailed() && account.isJailExpired()) {
                        Player player = Bukkit.getPlayer(account.getUuid());
                        if (player != null) {
                            plugin.getJailManager().unjailPlayer(player, account);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 600L, 600L); // Alle 30 Sekunden prüfen
    }
}
