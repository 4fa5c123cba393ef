/*
 * Handles the /mail subcommands for players with a logged-in account. onCommand rejects
 * non-players and players without a session, then picks send, read, setbox or removebox from the
 * first argument. Each handler passes storage and rules to the plugin's mail manager and only
 * turns its results into prefixed MiniMessage text through msg. Reading marks every shown unread
 * mail as read, so a later /mail read lists the same mails with the read mark. Every path returns
 * true, so Bukkit never prints the command's own usage text.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.managers.MailManager;
import de.veldetor.models.Mail;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Post & Briefe System
 *
 * /mail send <spieler> <nachricht>  – Brief senden (Poststelle in der Nähe!)
 * /mail read                        – Eigenen Briefkasten / Posteingang anzeigen
 * /mail setbox                      – Briefkasten registrieren
 * /mail removebox                   – Briefkasten entfernen
 */
public class MailCommand implements CommandExecutor {

    private final VeldeTor plugin;
    /**
     * The pattern gives a two-digit day, month and year followed by hours and minutes, using the
     * JVM's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yy HH:mm");

    public MailCommand(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern variable binds the cast Player; console and other senders get a plain,
        // unprefixed reply.
        if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }
        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        // A null account means no active login session, and this check runs before any subcommand.
        if (account == null) { msg(player, plugin.getConfigManager().getNotLoggedInMessage()); return true; }

        if (args.length == 0) { sendUsage(player); return true; }

        // Lower-casing lets "SEND" or "Read" match, and the switch expression's value becomes the
        // command's return value.
        return switch (args[0].toLowerCase()) {
            case "send"      -> handleSend(player, account, args);
            case "read"      -> handleRead(player);
            case "setbox"    -> handleSetBox(player);
            case "removebox" -> handleRemoveBox(player);
            default          -> { sendUsage(player); yield true; }
        };
    }

    // ─── SEND ─────────────────────────────────────────────────────────────────

    private boolean handleSend(Player player, PlayerAccount account, String[] args) {
        // At least three arguments are needed: the subcommand, the recipient and one word of text.
        if (args.length < 3) {
            msg(player, "<red>Benutzung: /mail send <spieler> <nachricht></red>");
            return true;
        }

        String recipientName = args[1];
        // All words from index 2 on are joined with single spaces, so "/mail send Bob hi there"
        // gives the recipient "Bob" and the message "hi there".
        String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));

        MailManager.SendResult result = plugin.getMailManager().sendMail(player, account, recipientName, message);

        // Only the listed results produce a reply; any other result constant falls through this
        // switch statement silently.
        switch (result) {
            case SUCCESS -> msg(player, "<green>Brief an <white>" + recipientName + "</white> gesendet!</green>");
            case NO_POST_OFFICE_NEARBY -> msg(player, "<red>Du musst in der Nähe einer Poststelle stehen, um Briefe zu senden!</red>");
            case RECIPIENT_NOT_FOUND   -> msg(player, "<red>Spieler '" + recipientName + "' hat keinen Account!</red>");
            // The 256 in this text is written here by hand and is not read from the manager.
            case MESSAGE_TOO_LONG      -> msg(player, "<red>Nachricht zu lang! Maximal 256 Zeichen.</red>");
        }

        // Empfänger benachrichtigen wenn online
        if (result == MailManager.SendResult.SUCCESS) {
            // This matches only an online player with that full name, so an offline recipient gets
            // no notice now and sees the mail on a later /mail read.
            Player onlineRecipient = Bukkit.getPlayerExact(recipientName);
            if (onlineRecipient != null) {
                MessageUtil.send(onlineRecipient, plugin.getConfigManager().getPrefix() +
                    "<yellow>Du hast einen neuen Brief von <white>" + player.getName() + "</white>! " +
                    "Lesen: <white>/mail read</white></yellow>");
            }
        }
        return true;
    }

    // ─── READ ─────────────────────────────────────────────────────────────────

    private boolean handleRead(Player player) {
        List<Mail> mails = plugin.getMailManager().getMails(player.getUniqueId());

        if (mails.isEmpty()) {
            msg(player, "<yellow>Du hast keine Briefe.</yellow>");
            return true;
        }

        // The unread count is taken before the loop marks anything read, so the header shows the
        // state from when the inbox was opened.
        long unread = mails.stream().filter(m -> !m.isRead()).count();
        msg(player, "<gold>Deine Post (" + mails.size() + " Briefe, " + unread + " ungelesen):</gold>");
        msg(player, "<gold>─────────────────────────────────────</gold>");

        for (Mail mail : mails) {
            // getSentAt is multiplied by 1000L to turn seconds into the milliseconds Date expects,
            // and the long literal keeps the product from overflowing int; 1700000000 becomes
            // 1700000000000.
            String dateStr = DATE_FORMAT.format(new Date(mail.getSentAt() * 1000L));
            // The mark reflects the state from before markRead runs further down, so new mails
            // show as [NEU] exactly once.
            String readMark = mail.isRead() ? "<gray>[✓]</gray>" : "<yellow>[NEU]</yellow>";

            // Sendername aus DB holen
            String senderName = getSenderName(mail);

            // The sender name comes from getSenderName, which does one account lookup for each
            // mail listed.
            msg(player, readMark + " <white>" + senderName + "</white> <gray>(" + dateStr + ")</gray>");
            // escapeTags makes tags typed into a mail appear as literal text instead of being
            // applied as formatting.
            msg(player, "  <white>" + MiniMessage.miniMessage().escapeTags(mail.getMessage()) + "</white>");

            if (!mail.isRead()) {
                // Only unread mails are updated, by id, so mails that are already read cause no
                // manager call.
                plugin.getMailManager().markRead(mail.getId());
            }
        }

        msg(player, "<gold>─────────────────────────────────────</gold>");
        return true;
    }

    // ─── SETBOX / REMOVEBOX ───────────────────────────────────────────────────

    private boolean handleSetBox(Player player) {
        // A false result always produces the chest hint, whatever reason the manager had for
        // refusing.
        boolean success = plugin.getMailManager().setMailbox(player);
        if (success) {
            msg(player, "<green>Briefkasten erfolgreich eingerichtet!</green>");
        } else {
            msg(player, "<red>Bitte eine Kiste anschauen (max. 5 Blöcke Entfernung)!</red>");
        }
        return true;
    }

    private boolean handleRemoveBox(Player player) {
        // The confirmation is sent unconditionally, because nothing returned by removeMailbox is
        // checked.
        plugin.getMailManager().removeMailbox(player.getUniqueId());
        msg(player, "<green>Briefkasten entfernt.</green>");
        return true;
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private String getSenderName(Mail mail) {
        // If no account loads, the fallback is the first eight characters of the UUID plus "...",
        // such as "1b2c3d4e...".
        PlayerAccount acc = plugin.getDatabaseManager().loadPlayer(mail.getSenderUuid());
        return acc != null ? acc.getUsername() : mail.getSenderUuid().toString().substring(0, 8) + "...";
    }

    private void msg(Player p, String text) {
        // Every message sent through this helper starts with the configured prefix.
        MessageUtil.send(p, plugin.getConfigManager().getPrefix() + text);
    }

    private void sendUsage(Player p) {
        msg(p, "<gray>Befehle: /mail send <spieler> <text> | read | setbox | removebox</gray>");
    }
}
