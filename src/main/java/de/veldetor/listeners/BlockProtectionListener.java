/*
 * Guards blocks against breaking, placing and explosions, and keeps the shop and mailbox records
 * in step when a chest is really removed. Break and place checks run at HIGH priority and cancel
 * the event. The chest lock applies first and region rules second. A separate MONITOR handler sees
 * only breaks that no listener cancelled, and deletes the shop or mailbox entry at that position.
 * Explosions keep any block that lies in a region, holds a shop or holds a mailbox. Every check
 * reads the plugin's auth, shop, protection and database managers.
 */
package de.veldetor.listeners;

import de.veldetor.VeldeTor;
import de.veldetor.models.ChestShop;
import de.veldetor.models.PlayerAccount;
import de.veldetor.models.ProtectedRegion;
import de.veldetor.utils.MessageUtil;

import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public class BlockProtectionListener implements Listener {

    private final VeldeTor plugin;

    public BlockProtectionListener(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        // May be null when the player is not logged in; canBuild then refuses, so logged-out
        // players can neither break nor place blocks.
        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());

        // Kistenshop-Abbau-Sperre
        if (block.getType().name().contains("CHEST")) {
            // The match uses the material name, so any type whose name contains "CHEST", such as
            // TRAPPED_CHEST, is also checked for a shop.
            String world = block.getWorld().getName();
            ChestShop shop = plugin.getShopManager().getShopAt(
                    world, block.getX(), block.getY(), block.getZ());
            if (shop != null) {
                boolean isShopOwner = shop.getOwnerUuid().equals(player.getUniqueId());
                boolean isAdmin = account != null && account.isOwner();
                // Passing the shop lock does not end the check: a shop owner still falls through
                // to the region rule below.
                if (!isShopOwner && !isAdmin) {
                    event.setCancelled(true);
                    msg(player, "<red>Das ist ein Kistenshop! Nur der Besitzer kann ihn abbauen.</red>");
                    return;
                }
            }
        }

        // Regionsschutz
        if (!canBuild(player, account, block)) {
            // This also catches blocks that are not chests, and chests the shop lock let through.
            event.setCancelled(true);
            msg(player, "<red>Hier darfst du nicht abbauen!</red>");
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(event.getPlayer().getUniqueId());
        if (!canBuild(event.getPlayer(), account, event.getBlock())) {
            event.setCancelled(true);
            msg(event.getPlayer(), "<red>Hier darfst du nicht bauen!</red>");
        }
    }

    /**
     * Bereinigt Shop- und Postkasten-Einträge aus der Datenbank, wenn die Kiste abgebaut wird.
     * MONITOR priority: wird NACH allen anderen Listenern ausgeführt, damit onBlockBreak-Sperren erst greifen.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreakCleanup(BlockBreakEvent event) {
        Block block = event.getBlock();
        // ignoreCancelled means this runs only when the break went ahead, so a chest kept by the
        // shop lock keeps its database entries.
        if (!block.getType().name().contains("CHEST")) return;

        Player player = event.getPlayer();
        String world = block.getWorld().getName();
        int x = block.getX(), y = block.getY(), z = block.getZ();

        // Shop-DB bereinigen
        ChestShop shop = plugin.getShopManager().getShopAt(world, x, y, z);
        if (shop != null) {
            // The shop was looked up just above only to decide whether to send the notice; removal
            // is forced, with no owner check, because the block is already gone.
            plugin.getShopManager().forceRemoveShop(world, x, y, z);
            msg(player, "<yellow>[Shop] Kistenshop automatisch aus der Datenbank entfernt.</yellow>");
        }

        // Postkasten-DB bereinigen
        if (plugin.getDatabaseManager().isMailboxAt(world, x, y, z)) {
            UUID formerOwner = plugin.getDatabaseManager().deleteMailboxByLocation(world, x, y, z);
            // A null result sends no message; otherwise the text depends on whether the breaker
            // owned the mailbox.
            if (formerOwner != null) {
                if (formerOwner.equals(player.getUniqueId())) {
                    msg(player, "<yellow>[Post] Dein Briefkasten wurde entfernt (DB bereinigt).</yellow>");
                } else {
                    msg(player, "<yellow>[Post] Briefkasten-Eintrag aus der Datenbank entfernt.</yellow>");
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onExplosion(EntityExplodeEvent event) {
        String world = event.getLocation().getWorld().getName();
        // Blocks removed from this list are spared by the explosion, while the rest still break;
        // the world comes from the explosion's location for all blocks.
        event.blockList().removeIf(block -> {
            int x = block.getX(), y = block.getY(), z = block.getZ();
            // Any region at all spares the block here, whoever owns it, unlike canBuild, which
            // weighs the player's rights.
            if (isInProtectedRegion(world, x, y, z)) return true;
            if (plugin.getShopManager().getShopAt(world, x, y, z) != null) return true;
            if (plugin.getDatabaseManager().isMailboxAt(world, x, y, z)) return true;
            return false;
        });
    }

    private boolean canBuild(Player player, PlayerAccount account, Block block) {
        // No account means no building anywhere; otherwise the protection manager decides from the
        // UUID, the owner flag and the block position.
        if (account == null) return false;
        return plugin.getProtectionManager().canBuild(
                player.getUniqueId(), account.isOwner(),
                block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    private boolean isInProtectedRegion(String world, int x, int y, int z) {
        for (ProtectedRegion region : plugin.getProtectionManager().getRegions()) {
            if (region.contains(world, x, y, z)) return true;
        }
        return false;
    }

    /**
     * Every message from this listener carries the configured prefix.
     */
    private void msg(Player p, String text) {
        MessageUtil.send(p, plugin.getConfigManager().getPrefix() + text);
    }
}
