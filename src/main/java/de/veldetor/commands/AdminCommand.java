/*
 * Handles the admin command. A sender who is not a Player, or a logged-in player whose account has
 * the owner role, may choose a subcommand by its first argument. The subcommands set a rank, jail
 * or release a player, reset a password, kick a player, and show, add or remove money. Every
 * subcommand checks its argument count, parses its values, then finds the account: from the
 * AuthManager for online players, otherwise from the database by name. Changes are then passed to
 * the DatabaseManager, the JailManager or the EconomyManager. Each path replies to the sender with
 * the configured prefix and returns true.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;
import de.veldetor.utils.PasswordUtil;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /mzadmin Befehl – Verwaltungsbefehle, nur für den Inhaber und die Konsole.
 */
public class AdminCommand implements CommandExecutor {

    /**
     * Used to reach the config, auth, database, rank, jail and economy managers.
     */
    private final VeldeTor plugin;

    public AdminCommand(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before any argument is read, so a non-owner only ever gets the
        // no-permission message.
        if (!isOwner(sender)) {
            MessageUtil.send(sender, plugin.getConfigManager().getPrefix()
                + plugin.getConfigManager().getNoPermissionMessage());
            return true;
        }

        // Returning true even on bad input keeps Bukkit from also printing the usage text from
        // plugin.yml.
        if (args.length == 0) { sendUsage(sender); return true; }

        // The first argument is lowercased, so "SetRank" and "setrank" pick the same handler.
        return switch (args[0].toLowerCase()) {
            case "setrank"  -> handleSetRank(sender, args);
            case "jail"     -> handleJail(sender, args);
            case "unjail"   -> handleUnjail(sender, args);
            case "resetpw"  -> handleResetPw(sender, args);
            case "kick"     -> handleKick(sender, args);
            case "balance"  -> handleBalance(sender, args);
            case "give"     -> handleGive(sender, args);
            case "take"     -> handleTake(sender, args);
            // An unknown subcommand shows the short list of valid subcommands.
            default         -> { sendUsage(sender); yield true; }
        };
    }

    // ──────────────────────────────────────────────
    // /mzadmin setrank <Spieler> <GAST|BEWOHNER|INHABER>
    // ──────────────────────────────────────────────
    private boolean handleSetRank(CommandSender sender, String[] args) {
        if (args.length < 3) {
            msg(sender, "<red>Benutzung: /mzadmin setrank <spieler> <GAST|BEWOHNER|INHABER></red>");
            return true;
        }
        String targetName = args[1];
        // Uppercasing lets "bewohner" match the enum constant BEWOHNER.
        String rankStr = args[2].toUpperCase();

        PlayerAccount.Role newRole;
        // valueOf throws IllegalArgumentException for any name that is not a constant of Role, and
        // that is reported here as an invalid rank.
        try { newRole = PlayerAccount.Role.valueOf(rankStr); }
        catch (IllegalArgumentException e) {
            msg(sender, "<red>Ungültiger Rang! Gültige Ränge: GAST, BEWOHNER, INHABER</red>");
            return true;
        }

        // Works for offline players too, because the lookup falls back to the database.
        PlayerAccount account = getAccountByName(targetName);
        if (account == null) { msg(sender, "<red>Spieler '" + targetName + "' nicht gefunden!</red>"); return true; }

        account.setRole(newRole);
        // The role is saved first. The chat prefix is then refreshed only when the player is
        // online, and offline players get nothing here.
        plugin.getDatabaseManager().savePlayer(account);

        Player onlinePlayer = Bukkit.getPlayerExact(targetName);
        if (onlinePlayer != null) {
            plugin.getRankManager().applyPrefix(onlinePlayer, account);
        }

        msg(sender, "<green>Rang von " + targetName + " auf " + newRole.name() + " gesetzt.</green>");
        if (onlinePlayer != null) {
            msg(onlinePlayer, "<yellow>Dein Rang wurde auf <white>" + newRole.name() + "</white> geändert!</yellow>");
        }
        return true;
    }

    // ──────────────────────────────────────────────
    // /mzadmin jail <Spieler> [Zellenname] [Minuten]
    // ──────────────────────────────────────────────
    private boolean handleJail(CommandSender sender, String[] args) {
        if (args.length < 2) {
            msg(sender, "<red>Benutzung: /mzadmin jail <spieler> [zelle] [minuten]</red>");
            return true;
        }
        // Jailing needs the player online, unlike setrank, which also accepts offline names.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { msg(sender, "<red>Spieler '" + args[1] + "' ist nicht online!</red>"); return true; }

        PlayerAccount account = plugin.getAuthManager().getAccount(target.getUniqueId());
        if (account == null) { msg(sender, "<red>Spieler hat keinen Account!</red>"); return true; }

        // With no cell argument, null is passed and the choice is left to the JailManager.
        String cellName = args.length >= 3 ? args[2] : null;
        // The configured default is used unless a fourth argument is given. For "jail Alex A" the
        // minutes are the default. For "jail Alex A 30", args[3] is "30", so minutes is 30.
        int minutes = plugin.getConfigManager().getDefaultJailDurationMinutes();
        if (args.length >= 4) {
            try { minutes = Integer.parseInt(args[3]); }
            catch (NumberFormatException e) {
                msg(sender, "<red>Ungültige Minutenangabe!</red>"); return true;
            }
        }

        // A false result is reported as a missing cell or missing jail. The success message
        // repeats the minutes that were passed in.
        boolean success = plugin.getJailManager().jailPlayer(target, account, cellName, minutes);
        if (success) {
            msg(sender, "<green>" + target.getName() + " wurde für " + minutes + " Minuten eingesperrt.</green>");
        } else {
            msg(sender, "<red>Fehler: Zelle nicht gefunden oder kein Gefängnis definiert!</red>");
        }
        return true;
    }

    // ──────────────────────────────────────────────
    // /mzadmin unjail <Spieler>
    // ──────────────────────────────────────────────
    private boolean handleUnjail(CommandSender sender, String[] args) {
        if (args.length < 2) { msg(sender, "<red>Benutzung: /mzadmin unjail <spieler></red>"); return true; }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { msg(sender, "<red>Spieler '" + args[1] + "' ist nicht online!</red>"); return true; }

        PlayerAccount account = plugin.getAuthManager().getAccount(target.getUniqueId());
        // A missing account and a player who is not jailed get the same reply.
        if (account == null || !account.isJailed()) {
            msg(sender, "<red>Dieser Spieler ist nicht im Gefängnis!</red>"); return true;
        }

        plugin.getJailManager().unjailPlayer(target, account);
        msg(sender, "<green>" + target.getName() + " wurde freigelassen.</green>");
        return true;
    }

    // ──────────────────────────────────────────────
    // /mzadmin resetpw <Spieler> – Generiert temp. Passwort
    // ──────────────────────────────────────────────
    private boolean handleResetPw(CommandSender sender, String[] args) {
        if (args.length < 2) { msg(sender, "<red>Benutzung: /mzadmin resetpw <spieler></red>"); return true; }
        PlayerAccount account = getAccountByName(args[1]);
        if (account == null) { msg(sender, "<red>Spieler nicht gefunden!</red>"); return true; }

        // A new reset token from PasswordUtil becomes the temporary password.
        String tempPw = PasswordUtil.generateResetToken(10);
        // Only the hash is stored on the account. The plain token exists only in this method and
        // in the messages to the sender.
        account.setPasswordHash(PasswordUtil.hash(tempPw));
        // The failed-login counter and the lock time are cleared, so an earlier lockout does not
        // carry over to the new password.
        account.setLoginAttempts(0);
        account.setLockedUntil(null);
        plugin.getDatabaseManager().savePlayer(account);

        msg(sender, "<green>Passwort von " + args[1] + " zurückgesetzt.</green>");
        // Shown only to the issuing sender, who must pass it on to the player.
        msg(sender, "<yellow>Temporäres Passwort: <white>" + tempPw + "</white></yellow>");
        msg(sender, "<gray>(Teile es dem Spieler mit und bitte ihn, es zu ändern!)</gray>");
        return true;
    }

    // ──────────────────────────────────────────────
    // /mzadmin kick <Spieler> [Grund]
    // ──────────────────────────────────────────────
    private boolean handleKick(CommandSender sender, String[] args) {
        if (args.length < 2) { msg(sender, "<red>Benutzung: /mzadmin kick <spieler> [grund]</red>"); return true; }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { msg(sender, "<red>Spieler nicht online!</red>"); return true; }
        // Every argument after the name becomes the reason. For "kick Alex spam im chat", args is
        // [kick, Alex, spam, im, chat], so the reason is "spam im chat". With no reason, a fixed
        // default text is used.
        String reason = args.length >= 3
            ? String.join(" ", Arrays.copyOfRange(args, 2, args.length))
            : "Kein Grund angegeben";
        // The reason is inserted into the markup before MessageUtil.parse, so tags typed in the
        // reason are parsed as well.
        target.kick(MessageUtil.parse("<red>Du wurdest gekickt!\nGrund: " + reason + "</red>"));
        msg(sender, "<green>" + target.getName() + " wurde gekickt (Grund: " + reason + ").</green>");
        return true;
    }

    // ──────────────────────────────────────────────
    // /mzadmin balance <Spieler>
    // ──────────────────────────────────────────────
    private boolean handleBalance(CommandSender sender, String[] args) {
        if (args.length < 2) { msg(sender, "<red>Benutzung: /mzadmin balance <spieler></red>"); return true; }
        PlayerAccount account = getAccountByName(args[1]);
        if (account == null) { msg(sender, "<red>Spieler nicht gefunden!</red>"); return true; }
        // Shows the bank balance, formatted by the EconomyManager.
        msg(sender, "<yellow>Kontostand von " + args[1] + ": <white>"
            + plugin.getEconomyManager().format(account.getBankBalance()) + "</white></yellow>");
        return true;
    }

    // ──────────────────────────────────────────────
    // /mzadmin give <Spieler> <Betrag>
    // ──────────────────────────────────────────────
    private boolean handleGive(CommandSender sender, String[] args) {
        if (args.length < 3) { msg(sender, "<red>Benutzung: /mzadmin give <spieler> <betrag></red>"); return true; }
        double amount;
        // The amount is parsed before the account lookup, so a bad number is reported even when
        // the player does not exist. For example, "give Alex 12.5" parses to 12.5.
        try { amount = Double.parseDouble(args[2]); } catch (NumberFormatException e) {
            msg(sender, "<red>Ungültiger Betrag!</red>"); return true;
        }
        PlayerAccount account = getAccountByName(args[1]);
        if (account == null) { msg(sender, "<red>Spieler nicht gefunden!</red>"); return true; }
        // The deposit goes to the account object found by the lookup. For online players, that is
        // the instance held by the AuthManager.
        plugin.getEconomyManager().deposit(account, amount);
        msg(sender, "<green>" + plugin.getEconomyManager().format(amount) + " an "
            + args[1] + " überwiesen.</green>");
        return true;
    }

    // ──────────────────────────────────────────────
    // /mzadmin take <Spieler> <Betrag>
    // ──────────────────────────────────────────────
    private boolean handleTake(CommandSender sender, String[] args) {
        if (args.length < 3) { msg(sender, "<red>Benutzung: /mzadmin take <spieler> <betrag></red>"); return true; }
        double amount;
        try { amount = Double.parseDouble(args[2]); } catch (NumberFormatException e) {
            msg(sender, "<red>Ungültiger Betrag!</red>"); return true;
        }
        PlayerAccount account = getAccountByName(args[1]);
        if (account == null) { msg(sender, "<red>Spieler nicht gefunden!</red>"); return true; }
        // A false result from withdraw is reported to the sender as too little money.
        boolean ok = plugin.getEconomyManager().withdraw(account, amount);
        if (ok) {
            msg(sender, "<green>" + plugin.getEconomyManager().format(amount) + " von "
                + args[1] + " abgezogen.</green>");
        } else {
            msg(sender, "<red>Spieler hat nicht genug Geld!</red>");
        }
        return true;
    }

    // ──────────────────────────────────────────────
    // Hilfsmethoden
    // ──────────────────────────────────────────────

    private boolean isOwner(CommandSender sender) {
        // A player counts as owner only while logged in. Without a logged-in account, the check
        // fails even if the stored role is owner.
        if (sender instanceof Player player) {
            PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
            return account != null && account.isOwner();
        }
        // Any sender that is not a Player passes, including the console.
        return true; // Konsole darf alles
    }

    private PlayerAccount getAccountByName(String name) {
        // For online players, the in-memory account from the AuthManager is preferred, so edits
        // land on that object. If it is missing, the name is looked up in the database.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            PlayerAccount acc = plugin.getAuthManager().getAccount(online.getUniqueId());
            if (acc != null) return acc;
        }
        // A null result is reported by every caller as player not found.
        return plugin.getDatabaseManager().loadPlayerByName(name);
    }

    private void msg(CommandSender sender, String text) {
        // Every reply starts with the configured prefix.
        MessageUtil.send(sender, plugin.getConfigManager().getPrefix() + text);
    }

    private void sendUsage(CommandSender sender) {
        msg(sender, "<gray>Befehle: setrank, jail, unjail, resetpw, kick, balance, give, take</gray>");
    }
}
