/*
 * Handles the player-facing account commands by routing each command name to a handler. Each
 * handler checks its arguments, calls the plugin's AuthManager, and turns the returned result enum
 * or boolean into a chat message. The handlers share only the plugin reference and a message
 * prefix, and the account state itself sits behind AuthManager. Logout, changepassword,
 * deleteaccount and forgotpassword first require an active login; login, register and
 * resetpassword do not. Console senders are turned away before any dispatch.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.managers.AuthManager;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AuthCommand implements CommandExecutor {

    private final VeldeTor plugin;
    /**
     * Read once in the constructor and put in front of most replies here, so later values from
     * getPrefix are not seen by this instance.
     */
    private final String prefix;

    public AuthCommand(VeldeTor plugin) {
        this.plugin = plugin;
        this.prefix = plugin.getConfigManager().getPrefix();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binding gives the handlers a typed Player. A non-player sender gets a
        // plain-text reply and true, so Bukkit prints no usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Dieser Befehl ist nur für Spieler!");
            return true;
        }

        // Lower-casing matches the registered name regardless of case. A name not listed here
        // falls through to false, which makes Bukkit show the command's configured usage.
        switch (command.getName().toLowerCase()) {
            case "login"          -> { return handleLogin(player, args); }
            case "register"       -> { return handleRegister(player, args); }
            case "logout"         -> { return handleLogout(player); }
            case "changepassword" -> { return handleChangePassword(player, args); }
            case "deleteaccount"  -> { return handleDeleteAccount(player, args); }
            case "forgotpassword" -> { return handleForgotPassword(player); }
            case "resetpassword"  -> { return handleResetPassword(player, args); }
        }
        return false;
    }

    // ─── LOGIN ───

    private boolean handleLogin(Player player, String[] args) {
        // Only args[0] is used as the password, so any further words are ignored.
        if (args.length < 1) {
            MessageUtil.send(player, prefix + "<red>Benutzung: /login <passwort></red>");
            return true;
        }

        // AuthManager.login makes the decision, and this method only maps the returned constant to
        // a message.
        AuthManager.LoginResult result = plugin.getAuthManager().login(player, args[0]);

        switch (result) {
            case SUCCESS -> {
                String msg = plugin.getConfigManager().getLoginSuccessMessage();
                MessageUtil.send(player, prefix + msg.replace("{player}", player.getName()));
                MessageUtil.sendTitle(player, "<green>Willkommen!</green>", "<gray>" + player.getName() + "</gray>");
            }
            case WRONG_PASSWORD -> {
                PlayerAccount acc = plugin.getAuthManager().getAccount(player.getUniqueId());
                // The account is read again after the failed attempt, so the count shown is
                // whatever AuthManager stored. A missing account shows 0, for example "(0/5
                // Versuche)" with a configured maximum of 5.
                int attempts = acc != null ? acc.getLoginAttempts() : 0;
                int max = plugin.getConfigManager().getMaxLoginAttempts();
                MessageUtil.send(player, prefix + "<red>Falsches Passwort! (" + attempts + "/" + max + " Versuche)</red>");
            }
            case NOT_REGISTERED -> {
                MessageUtil.send(player, prefix + "<red>Du hast noch keinen Account. Nutze /register!</red>");
            }
            case ALREADY_LOGGED_IN -> {
                MessageUtil.send(player, prefix + "<yellow>Du bist bereits eingeloggt!</yellow>");
            }
            case LOCKED -> {
                PlayerAccount acc = plugin.getAuthManager().getAccount(player.getUniqueId());
                // lockedUntil is compared with the current Unix time in seconds, so it is treated
                // as epoch seconds. A null value or a missing account gives 0, which clamps the
                // remaining time to 0.
                long until = (acc != null && acc.getLockedUntil() != null) ? acc.getLockedUntil() : 0;
                long remaining = Math.max(0, until - (System.currentTimeMillis() / 1000));
                // Integer division rounds the minutes down, so 119 seconds left shows 1 and 59
                // seconds shows 0.
                MessageUtil.send(player, prefix + "<red>Dein Account ist gesperrt. Noch " + (remaining / 60) + " Minuten.</red>");
            }
        }
        return true;
    }

    // ─── REGISTER ───

    private boolean handleRegister(Player player, String[] args) {
        // Both the password and its repetition must be present. The comparison itself is left to
        // register, which answers with PASSWORDS_DONT_MATCH.
        if (args.length < 2) {
            MessageUtil.send(player, prefix + "<red>Benutzung: /register <passwort> <passwortWiederholung></red>");
            return true;
        }

        AuthManager.RegisterResult result = plugin.getAuthManager().register(player, args[0], args[1]);

        switch (result) {
            case SUCCESS -> {
                String msg = plugin.getConfigManager().getRegisterSuccessMessage();
                MessageUtil.send(player, prefix + msg.replace("{player}", player.getName()));
                MessageUtil.sendTitle(player, "<green>Herzlich Willkommen!</green>", "<gray>Account erstellt</gray>");
            }
            case ALREADY_REGISTERED -> {
                MessageUtil.send(player, prefix + "<red>Du hast bereits einen Account! Nutze /login.</red>");
            }
            case PASSWORDS_DONT_MATCH -> {
                MessageUtil.send(player, prefix + "<red>Die Passwörter stimmen nicht überein!</red>");
            }
            case PASSWORD_TOO_SHORT -> {
                // The minimum length shown is read from config when the message is built, not
                // taken from the result.
                MessageUtil.send(player, prefix + "<red>Passwort zu kurz! Mindestens " + plugin.getConfigManager().getMinPasswordLength() + " Zeichen.</red>");
            }
            case PASSWORD_INVALID -> {
                MessageUtil.send(player, prefix + "<red>Ungültiges Passwort! Nur druckbare Zeichen, keine Leerzeichen.</red>");
            }
        }
        return true;
    }

    // ─── LOGOUT ───

    private boolean handleLogout(Player player) {
        // Checked up front so a player without a session gets an explicit reply. If logout still
        // returns false, nothing is sent.
        if (!plugin.getAuthManager().isLoggedIn(player.getUniqueId())) {
            MessageUtil.send(player, prefix + "<red>Du bist nicht eingeloggt!</red>");
            return true;
        }
        boolean success = plugin.getAuthManager().logout(player);
        if (success) {
            MessageUtil.send(player, prefix + plugin.getConfigManager().getLogoutSuccessMessage());
        }
        return true;
    }

    // ─── CHANGE PASSWORD ───

    private boolean handleChangePassword(Player player, String[] args) {
        // The session check comes before the argument check, so a player who is not logged in sees
        // the not-logged-in message even with wrong arguments.
        if (!plugin.getAuthManager().isLoggedIn(player.getUniqueId())) {
            MessageUtil.send(player, prefix + plugin.getConfigManager().getNotLoggedInMessage());
            return true;
        }
        if (args.length < 2) {
            MessageUtil.send(player, prefix + "<red>Benutzung: /changepassword <altesPasswort> <neuesPasswort></red>");
            return true;
        }

        AuthManager.ChangePasswordResult result = plugin.getAuthManager().changePassword(player, args[0], args[1]);
        switch (result) {
            case SUCCESS -> MessageUtil.send(player, prefix + "<green>Passwort erfolgreich geändert!</green>");
            case WRONG_OLD_PASSWORD -> MessageUtil.send(player, prefix + "<red>Das alte Passwort ist falsch!</red>");
            case INVALID_NEW_PASSWORD -> MessageUtil.send(player, prefix + "<red>Ungültiges neues Passwort! Mindestens " + plugin.getConfigManager().getMinPasswordLength() + " Zeichen.</red>");
        }
        return true;
    }

    // ─── DELETE ACCOUNT ───

    private boolean handleDeleteAccount(Player player, String[] args) {
        if (!plugin.getAuthManager().isLoggedIn(player.getUniqueId())) {
            MessageUtil.send(player, prefix + plugin.getConfigManager().getNotLoggedInMessage());
            return true;
        }
        if (args.length < 1) {
            MessageUtil.send(player, prefix + "<red>Benutzung: /deleteaccount <passwort></red>");
            return true;
        }

        // A false result is always reported as a wrong password.
        boolean success = plugin.getAuthManager().deleteAccount(player, args[0]);
        if (success) {
            // Sent before the kick, while the connection is still open.
            MessageUtil.send(player, prefix + "<green>Dein Account wurde gelöscht. Auf Wiedersehen!</green>");
            player.kick(MessageUtil.parse("<red>Account gelöscht.</red>"));
        } else {
            MessageUtil.send(player, prefix + "<red>Falsches Passwort! Account wurde nicht gelöscht.</red>");
        }
        return true;
    }

    // ─── FORGOT PASSWORD ───

    private boolean handleForgotPassword(Player player) {
        // Der Code wird nur dem eingeloggten Besitzer des Accounts gezeigt
        if (!plugin.getAuthManager().isLoggedIn(player.getUniqueId())) {
            MessageUtil.send(player, prefix + plugin.getConfigManager().getNotLoggedInMessage());
            return true;
        }
        // A null token is reported as having no account.
        String token = plugin.getAuthManager().generateForgotPasswordToken(player);
        if (token == null) {
            MessageUtil.send(player, prefix + "<red>Du hast keinen Account!</red>");
            return true;
        }
        // The expiry is read from config for display only; this method does not enforce it.
        int minutes = plugin.getConfigManager().getResetTokenExpiryMinutes();
        MessageUtil.send(player, prefix + "<yellow>Dein Reset-Code lautet:</yellow>");
        // The token goes only to this player's chat, once on its own without the prefix and once
        // inside a ready-to-type command line.
        MessageUtil.send(player, "<gold><bold>" + token + "</bold></gold>");
        MessageUtil.send(player, prefix + "<gray>Nutze: <white>/resetpassword " + token + " <neuesPasswort></white></gray>");
        MessageUtil.send(player, prefix + "<gray>Der Code ist " + minutes + " Minuten gültig.</gray>");
        return true;
    }

    // ─── RESET PASSWORD ───

    private boolean handleResetPassword(Player player, String[] args) {
        // No login check is made here, so a player who is not logged in can use a code. Whether
        // the code is valid is decided by resetPassword.
        if (args.length < 2) {
            MessageUtil.send(player, prefix + "<red>Benutzung: /resetpassword <code> <neuesPasswort></red>");
            return true;
        }

        AuthManager.ResetPasswordResult result = plugin.getAuthManager().resetPassword(player, args[0], args[1]);
        switch (result) {
            case SUCCESS -> MessageUtil.send(player, prefix + "<green>Passwort zurückgesetzt! Du kannst dich nun einloggen.</green>");
            case INVALID_TOKEN -> MessageUtil.send(player, prefix + "<red>Ungültiger oder abgelaufener Code!</red>");
            case INVALID_PASSWORD -> MessageUtil.send(player, prefix + "<red>Ungültiges Passwort! Mindestens " + plugin.getConfigManager().getMinPasswordLength() + " Zeichen.</red>");
            case NOT_REGISTERED -> MessageUtil.send(player, prefix + "<red>Kein Account gefunden!</red>");
        }
        return true;
    }
}
