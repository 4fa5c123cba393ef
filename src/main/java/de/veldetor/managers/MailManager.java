/*
 * Sends letters between players through the database, allowed only near a post office block, and
 * passes on reading, marking as read, and setting or removing a mailbox chest keyed by player
 * UUID. All storage goes through the database manager; the class keeps no state of its own.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.Mail;
import de.veldetor.models.PlayerAccount;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class MailManager {

    private final VeldeTor plugin;

    public MailManager(VeldeTor plugin) {
        this.plugin = plugin;
    }

    // ── Brief senden ─────────────────────────────────────────────────────────
    public enum SendResult {
        SUCCESS, NO_POST_OFFICE_NEARBY, RECIPIENT_NOT_FOUND, MESSAGE_TOO_LONG
    }

    public SendResult sendMail(Player sender, PlayerAccount senderAccount,
            String recipientName, String message) {
        // The length check runs first, so an overlong message is rejected before the post-office
        // scan; 256 characters pass, 257 do not.
        if (message.length() > 256) {
            return SendResult.MESSAGE_TOO_LONG;
        }

        // Prüfen ob in der Nähe einer Postfiliale
        if (!isNearPostOffice(sender)) {
            return SendResult.NO_POST_OFFICE_NEARBY;
        }

        // Empfänger suchen
        PlayerAccount recipient = plugin.getDatabaseManager().loadPlayerByName(recipientName);
        if (recipient == null) {
            return SendResult.RECIPIENT_NOT_FOUND;
        }

        plugin.getDatabaseManager().saveMail(
                senderAccount.getUuid(),
                recipient.getUuid(),
                message);

        return SendResult.SUCCESS;
    }

    // ── Briefe abrufen ───────────────────────────────────────────────────────
    public List<Mail> getMails(UUID uuid) {
        return plugin.getDatabaseManager().loadMailsForPlayer(uuid);
    }

    public void markRead(int mailId) {
        plugin.getDatabaseManager().markMailRead(mailId);
    }

    // ── Briefkasten setzen ───────────────────────────────────────────────────
    public boolean setMailbox(Player player) {
        // Takes the block the player is looking at within 5 blocks; any material whose name
        // contains CHEST counts, e.g. CHEST, TRAPPED_CHEST or ENDER_CHEST.
        Block block = player.getTargetBlockExact(5);
        if (block == null || !block.getType().name().contains("CHEST"))
            return false;

        plugin.getDatabaseManager().saveMailbox(
                player.getUniqueId(),
                block.getWorld().getName(),
                block.getX(), block.getY(), block.getZ());
        return true;
    }

    public void removeMailbox(UUID uuid) {
        plugin.getDatabaseManager().deleteMailbox(uuid);
    }

    // ── Hilfsmethode ─────────────────────────────────────────────────────────
    private boolean isNearPostOffice(Player player) {
        Location loc = player.getLocation();
        String world = loc.getWorld().getName();
        int px = loc.getBlockX();
        int py = loc.getBlockY();
        int pz = loc.getBlockZ();

        // Prüft 5 Blöcke horizontal und 3 Blöcke vertikal
        for (int dx = -5; dx <= 5; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -5; dz <= 5; dz++) {
                    if (plugin.getDatabaseManager().isPostOffice(world, px + dx, py + dy, pz + dz)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
