/*
 * Handles the three teleport-request commands /tpa, /tpaccept and /tpdeny in one executor. The
 * route is chosen by the registered command name, not the typed label, so aliases reach the right
 * handler. The teleport manager keeps the pending requests between a /tpa and the target's later
 * accept or deny, and this class only turns its results into messages.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.managers.TeleportManager;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /tpa <spieler>    – Teleport-Anfrage senden
 * /tpaccept         – Eingehende Anfrage annehmen
 * /tpdeny           – Eingehende Anfrage ablehnen
 */
public class TeleportCommand implements CommandExecutor {

    private final VeldeTor plugin;

    public TeleportCommand(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }

        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        // Both the requester and the player answering must be logged in before anything runs.
        if (account == null) { msg(player, plugin.getConfigManager().getNotLoggedInMessage()); return true; }

        // getName gives the registered command name, while the label could be an alias the player
        // typed.
        return switch (command.getName().toLowerCase()) {
            case "tpa"       -> handleTpa(player, args);
            case "tpaccept"  -> handleAccept(player);
            case "tpdeny"    -> handleDeny(player);
            // Returning false makes Bukkit show the command's configured usage message.
            default          -> false;
        };
    }

    private boolean handleTpa(Player player, String[] args) {
        // Only args[0] is used as the target name, and any extra arguments are ignored.
        if (args.length < 1) {
            msg(player, "<red>Benutzung: /tpa <spieler></red>");
            return true;
        }

        // The manager looks up the target and checks self-requests and duplicate requests; this
        // method only reports the result.
        TeleportManager.TpaResult result = plugin.getTeleportManager().sendRequest(player, args[0]);
        switch (result) {
            case SUCCESS             -> msg(player, "<green>Teleport-Anfrage an <white>" + args[0] + "</white> gesendet.</green>");
            case TARGET_NOT_FOUND    -> msg(player, "<red>Spieler '" + args[0] + "' ist nicht online!</red>");
            case TARGET_NOT_LOGGED_IN-> msg(player, "<red>Spieler '" + args[0] + "' ist nicht eingeloggt!</red>");
            case ALREADY_PENDING     -> msg(player, "<yellow>Du hast bereits eine offene Anfrage an diesen Spieler.</yellow>");
            case SELF                -> msg(player, "<red>Du kannst keine Anfrage an dich selbst senden!</red>");
        }
        return true;
    }

    private boolean handleAccept(Player player) {
        // accept works on the calling player's pending request and reports whether that request
        // existed and whether its sender is still online.
        TeleportManager.AcceptResult result = plugin.getTeleportManager().accept(player);
        switch (result) {
            case SUCCESS        -> msg(player, "<green>Teleport-Anfrage angenommen!</green>");
            case NO_REQUEST     -> msg(player, "<red>Du hast keine offene Teleport-Anfrage!</red>");
            case SENDER_OFFLINE -> msg(player, "<red>Der Anfragende ist nicht mehr online.</red>");
        }
        return true;
    }

    private boolean handleDeny(Player player) {
        // true means a pending request existed and was declined, and false means there was nothing
        // to deny.
        boolean denied = plugin.getTeleportManager().deny(player);
        if (denied) {
            msg(player, "<yellow>Teleport-Anfrage abgelehnt.</yellow>");
        } else {
            msg(player, "<red>Du hast keine offene Teleport-Anfrage!</red>");
        }
        return true;
    }

    private void msg(Player p, String text) {
        // Every message sent through this helper starts with the configured prefix.
        MessageUtil.send(p, plugin.getConfigManager().getPrefix() + text);
    }
}
