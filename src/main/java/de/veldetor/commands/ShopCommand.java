/*
 * Manages chest shops through /shop create, remove and info for logged-in players. create parses
 * and checks the price, then leaves it to the shop manager to find the targeted chest and build
 * the shop from it. remove and info look for a chest-type block within six blocks first; remove
 * hands that block to the manager for an ownership check, and info looks the shop up by world name
 * and block coordinates.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.managers.ShopManager;
import de.veldetor.models.ChestShop;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ShopCommand implements CommandExecutor {

    private final VeldeTor plugin;

    public ShopCommand(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Nur für Spieler!");
            return true;
        }

        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        if (account == null) {
            msg(player, plugin.getConfigManager().getNotLoggedInMessage());
            return true;
        }

        if (args.length == 0) {
            sendUsage(player);
            return true;
        }

        // Subcommand matching ignores case, and unknown words get the usage text.
        return switch (args[0].toLowerCase()) {
            case "create" -> handleCreate(player, account, args);
            case "remove" -> handleRemove(player, account);
            case "info"   -> handleInfo(player);
            default -> { sendUsage(player); yield true; }
        };
    }

    private boolean handleCreate(Player player, PlayerAccount account, String[] args) {
        if (args.length < 2) {
            msg(player, "<red>Benutzung: /shop create <preis></red>");
            return true;
        }

        double price;
        try {
            // parseDouble also accepts text such as "NaN" or "Infinity", so the isFinite check
            // throws into the same catch and those values get the same "invalid price" reply as
            // text that is not a number.
            price = Double.parseDouble(args[1]);
            if (!Double.isFinite(price)) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            msg(player, "<red>Ungültiger Preis!</red>");
            return true;
        }
        // Zero and negative values parse without error but are refused here; "-5" ends up at this
        // branch.
        if (price <= 0) {
            msg(player, "<red>Preis muss größer als 0 sein!</red>");
            return true;
        }

        // Only the player and the price are passed in, so the manager does its own targeting, and
        // that is where NOT_A_CHEST and TOO_FAR come from.
        ShopManager.CreateResult result = plugin.getShopManager().createShop(player, account, price);
        switch (result) {
            case SUCCESS           -> msg(player, "<green>Shop erstellt! Preis: " + plugin.getEconomyManager().format(price) + "</green>");
            case NOT_A_CHEST       -> msg(player, "<red>Bitte eine Kiste anschauen!</red>");
            case ALREADY_SHOP      -> msg(player, "<red>Diese Kiste ist bereits ein Shop!</red>");
            case CHEST_EMPTY       -> msg(player, "<red>Die Kiste muss mindestens ein Item enthalten, um den Shop-Typ zu bestimmen!</red>");
            case TOO_FAR           -> msg(player, "<red>Die Kiste ist zu weit entfernt!</red>");
            case FAILED            -> msg(player, "<red>Fehler beim Erstellen des Shops!</red>");
        }
        return true;
    }

    private boolean handleRemove(Player player, PlayerAccount account) {
        // getTargetBlockExact returns null when no block is within 6 blocks, and the name test
        // accepts any material containing CHEST, such as TRAPPED_CHEST or ENDER_CHEST.
        Block target = player.getTargetBlockExact(6);
        if (target == null || !target.getType().name().contains("CHEST")) {
            msg(player, "<red>Bitte eine Kiste anschauen!</red>");
            return true;
        }

        // The manager decides whether the chest is a shop and whether this account owns it.
        ShopManager.RemoveResult result = plugin.getShopManager().removeShop(player, account, target);
        switch (result) {
            case SUCCESS      -> msg(player, "<green>Shop entfernt!</green>");
            case NOT_A_SHOP   -> msg(player, "<red>Diese Kiste ist kein Shop!</red>");
            case NOT_OWNER    -> msg(player, "<red>Das ist nicht dein Shop!</red>");
        }
        return true;
    }

    private boolean handleInfo(Player player) {
        Block target = player.getTargetBlockExact(6);
        if (target == null || !target.getType().name().contains("CHEST")) {
            msg(player, "<red>Bitte eine Kiste anschauen!</red>");
            return true;
        }

        // Shops are looked up by world name plus the integer block coordinates of the targeted
        // chest.
        ChestShop shop = plugin.getShopManager().getShopAt(
            target.getWorld().getName(), target.getX(), target.getY(), target.getZ());

        if (shop == null) {
            msg(player, "<red>Diese Kiste ist kein Shop!</red>");
            return true;
        }

        msg(player, "<gold>Shop-Info:</gold>");
        msg(player, "<gray>Item: <white>" + shop.getItemType() + " x" + shop.getItemAmount() + "</white></gray>");
        msg(player, "<gray>Preis: <white>" + plugin.getEconomyManager().format(shop.getPrice()) + "</white></gray>");
        // The owner is shown as a raw UUID, not resolved to a player name.
        msg(player, "<gray>Besitzer-UUID: <white>" + shop.getOwnerUuid() + "</white></gray>");
        return true;
    }

    private void msg(Player p, String text) {
        // Every message sent through this helper starts with the configured prefix.
        MessageUtil.send(p, plugin.getConfigManager().getPrefix() + text);
    }

    private void sendUsage(Player p) {
        msg(p, "<gray>Befehle: /shop create <preis> | remove | info</gray>");
    }
}
