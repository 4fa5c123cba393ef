/*
 * Handles a player's main-hand clicks for two purposes: setting region corners with a marked
 * stick, and buying from chest shops. onInteract sends a click carrying the selection tool to
 * handleSelectionTool and returns. That method stores the corners in a per-player session kept in
 * the plugin's shared map and reports its size once both corners are set. Otherwise a right-click
 * on a chest goes to handleChestInteract. There the shop owner opens the chest as usual, and
 * anyone else has opening cancelled and a purchase attempted through the shop manager. The result
 * of the purchase becomes a chat message.
 */
package de.veldetor.listeners;

import de.veldetor.VeldeTor;
import de.veldetor.commands.ToolCommand;
import de.veldetor.managers.ShopManager;
import de.veldetor.models.ChestShop;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;
import de.veldetor.utils.SelectionSession;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class InteractListener implements Listener {

    private final VeldeTor plugin;

    public InteractListener(VeldeTor plugin) {
        this.plugin = plugin;
    }

    /**
     * Behandelt Auswahl-Stock Interaktionen für Regionsauswahl.
     * Behandelt Kistenshop-Rechtsklick zum Kaufen.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onInteract(PlayerInteractEvent event) {
        // The event fires once per hand; skipping the off-hand call stops one click from setting a
        // corner or buying twice.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // Regionsauswahl-Stock
        if (isSelectionTool(item)) {
            // The return runs even when handleSelectionTool ignores the click, so holding the tool
            // never triggers a shop purchase.
            handleSelectionTool(event, player);
            return;
        }

        // Kistenshop Rechtsklick (statt normales Öffnen)
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            Block block = event.getClickedBlock();
            if (block.getType().name().contains("CHEST")) {
                handleChestInteract(event, player, block);
            }
        }
    }

    private void handleSelectionTool(PlayerInteractEvent event, Player player) {
        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        // For a non-owner the event is not cancelled, so the stick behaves like an ordinary item.
        if (account == null || !account.isOwner()) return;

        if (event.getClickedBlock() == null) return;
        Block block = event.getClickedBlock();

        // The session is created on the first click and removed on quit by PlayerJoinQuitListener,
        // so corners persist between clicks only while the player is online.
        SelectionSession session = plugin.getSelectionSessions()
                .computeIfAbsent(player.getUniqueId(), k -> new SelectionSession());

        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            session.setPos1(block.getLocation());
            // Cancelling stops the right-click from using the block, for example opening a chest;
            // on the left-click branch it stops the block from being damaged.
            event.setCancelled(true);
            MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<gold>Pos1 gesetzt: <white>" + block.getX() + ", " + block.getY() + ", " + block.getZ() + "</white></gold>");
            showSelectionStatus(player, session);
        } else if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            session.setPos2(block.getLocation());
            event.setCancelled(true);
            MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<gold>Pos2 gesetzt: <white>" + block.getX() + ", " + block.getY() + ", " + block.getZ() + "</white></gold>");
            showSelectionStatus(player, session);
        }
    }

    private void showSelectionStatus(Player player, SelectionSession session) {
        if (session.isComplete()) {
            // Bounds are inclusive, so one is added: min 10 and max 12 give 3 blocks.
            int sizeX = session.getMaxX() - session.getMinX() + 1;
            int sizeY = session.getMaxY() - session.getMinY() + 1;
            int sizeZ = session.getMaxZ() - session.getMinZ() + 1;
            // Widening to long before multiplying avoids int overflow: 3000×384×3000 =
            // 3,456,000,000 is above the int maximum of 2,147,483,647.
            long volume = (long) sizeX * sizeY * sizeZ;
            MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<green>Auswahl vollständig! Größe: " + sizeX + "×" + sizeY + "×" + sizeZ
                    + " (" + volume + " Blöcke)</green>");
            MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<gray>Jetzt: /mztool define <typ> <name></gray>");
        } else {
            // The prompt depends only on pos1, so a player who has set just pos2 is asked for
            // pos1.
            MessageUtil.send(player, plugin.getConfigManager().getPrefix() + (session.hasPos1()
                    ? "<yellow>Jetzt Pos2 setzen (Linksklick auf Block)</yellow>"
                    : "<yellow>Jetzt Pos1 setzen (Rechtsklick auf Block)</yellow>"));
        }
    }

    /**
     * Rechtsklick auf eine Kiste – falls es ein Shop ist und der Spieler nicht der Besitzer ist:
     * Kaufversuch und normales Öffnen verhindern.
     * Der Besitzer öffnet die Kiste normal.
     */
    private void handleChestInteract(PlayerInteractEvent event, Player player, Block block) {
        // Logged-out players get no shop handling, and this listener leaves their click alone.
        if (!plugin.getAuthManager().isLoggedIn(player.getUniqueId())) return;

        String world = block.getWorld().getName();
        ChestShop shop = plugin.getShopManager().getShopAt(world, block.getX(), block.getY(), block.getZ());
        if (shop == null) return; // Kein Shop – normales Öffnen

        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        // Guards the purchase path, which needs the account for the balance display and for
        // buyFromShop.
        if (account == null) return;

        // Besitzer: normales Öffnen erlauben (UI zum Stocken)
        if (shop.getOwnerUuid().equals(player.getUniqueId())) {
            // Returning without cancelling lets the owner open and restock the chest.
            MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<gray>[Shop] Deine Kiste – du kannst sie normal öffnen und auffüllen.</gray>");
            return;
        }

        // Käufer: normales Öffnen verhindern, stattdessen kaufen
        event.setCancelled(true);

        MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                + "<gold>[Shop] <white>" + shop.getItemType() + " x" + shop.getItemAmount()
                + "</white> für <yellow>" + plugin.getEconomyManager().format(shop.getPrice()) + "</yellow></gold>");
        // Shows the balance before the purchase and, unlike the other messages, has no prefix.
        MessageUtil.send(player, "<gray>Dein Guthaben: <white>"
                + plugin.getEconomyManager().format(account.getBankBalance()) + "</white></gray>");

        // The success and failure texts reuse the shop object read before the purchase, so they
        // show its item and price as they were before buying.
        ShopManager.BuyResult result = plugin.getShopManager().buyFromShop(player, account, block);
        switch (result) {
            case SUCCESS -> MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<green>Gekauft! <white>" + shop.getItemType() + " x" + shop.getItemAmount()
                    + "</white> für " + plugin.getEconomyManager().format(shop.getPrice()) + ".</green>");
            case NOT_ENOUGH_MONEY -> MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<red>Nicht genug Geld! Benötigt: " + plugin.getEconomyManager().format(shop.getPrice()) + "</red>");
            case SHOP_EMPTY -> MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<red>Shop ist ausverkauft!</red>");
            case INVENTORY_FULL -> MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<red>Dein Inventar ist voll!</red>");
            case OWN_SHOP -> MessageUtil.send(player, plugin.getConfigManager().getPrefix()
                    + "<yellow>Das ist dein eigener Shop!</yellow>");
            // Any other result sends no message.
            default -> {
            }
        }
    }

    /**
     * A plain stick does not count: the tool needs the TOOL_KEY entry of boolean type in its
     * persistent data. Only the presence of the key is checked, not its value.
     */
    private boolean isSelectionTool(ItemStack item) {
        if (item == null || item.getType() != Material.STICK) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        return meta.getPersistentDataContainer().has(ToolCommand.TOOL_KEY, PersistentDataType.BOOLEAN);
    }
}
