/*
 * Manages chest shops, each tying a chest position to an owner, an item type, an amount of one and
 * a price; they are stored in the database and mirrored in a list loaded at construction. Creating
 * a shop reads the first filled slot of the targeted chest to choose the item and then labels the
 * chest with a custom name. Buying checks money, stock and buyer space before moving money from
 * buyer to seller and the items from chest to buyer. Removal deletes the database row and list
 * entry and clears the chest label. Shops are found by exact world and block coordinates.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.ChestShop;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ShopManager {

    private final VeldeTor plugin;
    private final List<ChestShop> shops = new ArrayList<>();

    public ShopManager(VeldeTor plugin) {
        this.plugin = plugin;
        loadShops();
    }

    private void loadShops() {
        shops.clear();
        shops.addAll(plugin.getDatabaseManager().loadAllShops());
        plugin.getLogger().info("Geladen: " + shops.size() + " Kistenshops.");
    }

    // ── Shop erstellen ────────────────────────────────────────────────────────

    public enum CreateResult {
        /**
         * FAILED covers a database save that returned null.
         */
        SUCCESS, NOT_A_CHEST, ALREADY_SHOP, CHEST_EMPTY, TOO_FAR, FAILED
    }

    /**
     * Erstellt einen Shop auf der Kiste die der Spieler anvisiert.
     *
     * @param player    Der Spieler
     * @param account   Sein Spieler-Account
     * @param price     Verkaufspreis
     * @return CreateResult
     */
    public CreateResult createShop(Player player, PlayerAccount account, double price) {
        Block target = getTargetChest(player);
        if (target == null) return CreateResult.NOT_A_CHEST;

        // The distance runs from the block's corner to the player's feet, so with a reach of 5 a
        // chest 5.4 blocks away is TOO_FAR even though the ray in getTargetChest reaches six
        // blocks.
        if (target.getLocation().distance(player.getLocation())
                > plugin.getConfigManager().getMaxShopReachBlocks())
            return CreateResult.TOO_FAR;

        int x = target.getX(), y = target.getY(), z = target.getZ();
        String world = target.getWorld().getName();

        // One shop per block, checked against the in-memory list.
        if (getShopAt(world, x, y, z) != null) return CreateResult.ALREADY_SHOP;

        // Inventar der Kiste lesen um Item zu bestimmen
        Chest chest = (Chest) target.getState();
        // The loop stops at the first slot holding a non-air item, so a chest with stone in slot 0
        // and diamonds later sells stone; only the material name is stored, so names or
        // enchantments on that item are not part of the shop.
        ItemStack firstItem = null;
        for (ItemStack item : chest.getInventory().getContents()) {
            if (item != null && item.getType() != Material.AIR) {
                firstItem = item;
                break;
            }
        }
        if (firstItem == null) return CreateResult.CHEST_EMPTY;

        ChestShop shop = plugin.getDatabaseManager().saveShop(
                account.getUuid(), world, x, y, z,
                firstItem.getType().name(), 1, price);

        if (shop != null) {
            shops.add(shop);
            // The chest label is set only once the shop exists in both the database and the list.
            updateChestName(target, shop);
        }
        return shop != null ? CreateResult.SUCCESS : CreateResult.FAILED;
    }

    // ── Kaufen ────────────────────────────────────────────────────────────────

    public enum BuyResult {
        SUCCESS, NOT_A_SHOP, NOT_ENOUGH_MONEY, SHOP_EMPTY, INVENTORY_FULL, OWN_SHOP
    }

    public BuyResult buyFromShop(Player buyer, PlayerAccount buyerAccount, Block block) {
        String world = block.getWorld().getName();
        ChestShop shop = getShopAt(world, block.getX(), block.getY(), block.getZ());
        if (shop == null) return BuyResult.NOT_A_SHOP;
        // Owners are refused before any money or stock check.
        if (shop.getOwnerUuid().equals(buyer.getUniqueId())) return BuyResult.OWN_SHOP;

        if (!plugin.getEconomyManager().canAfford(buyerAccount, shop.getPrice()))
            return BuyResult.NOT_ENOUGH_MONEY;

        // Kiste auf Items prüfen
        Chest chest = (Chest) block.getState();
        // The item type is stored as a name; if it no longer maps to a Material the shop is
        // reported as empty.
        Material mat = Material.getMaterial(shop.getItemType());
        if (mat == null) return BuyResult.SHOP_EMPTY;

        ItemStack toGive = new ItemStack(mat, shop.getItemAmount());
        // containsAtLeast counts similar items across all slots, so stock split over several
        // stacks still counts.
        if (!chest.getInventory().containsAtLeast(toGive, shop.getItemAmount()))
            return BuyResult.SHOP_EMPTY;

        // Inventar des Käufers prüfen: ein freier Platz oder ein nicht voller Stapel des Items
        if (buyer.getInventory().firstEmpty() == -1 && Arrays.stream(buyer.getInventory().getStorageContents())
                .noneMatch(i -> i != null && i.isSimilar(toGive) && i.getAmount() < i.getMaxStackSize()))
            return BuyResult.INVENTORY_FULL;

        // Transaktion durchführen
        plugin.getEconomyManager().withdraw(buyerAccount, shop.getPrice());
        // The money is withdrawn before any item moves, and the same ItemStack describes both what
        // leaves the chest and what reaches the buyer.
        chest.getInventory().removeItem(toGive);
        buyer.getInventory().addItem(toGive);

        // Verkäufer bezahlen (auch wenn er offline ist)
        PlayerAccount seller = plugin.getAuthManager().getAccount(shop.getOwnerUuid());
        // An online seller is found through the auth manager's loaded accounts; otherwise the
        // account is loaded from the database and the deposit goes to that loaded copy.
        if (seller != null) {
            plugin.getEconomyManager().deposit(seller, shop.getPrice());
        } else {
            PlayerAccount offlineSeller = plugin.getDatabaseManager().loadPlayer(shop.getOwnerUuid());
            if (offlineSeller != null)
                plugin.getEconomyManager().deposit(offlineSeller, shop.getPrice());
        }

        return BuyResult.SUCCESS;
    }

    // ── Shop entfernen ────────────────────────────────────────────────────────

    public enum RemoveResult {
        SUCCESS, NOT_A_SHOP, NOT_OWNER
    }

    public RemoveResult removeShop(Player player, PlayerAccount account, Block block) {
        String world = block.getWorld().getName();
        ChestShop shop = getShopAt(world, block.getX(), block.getY(), block.getZ());
        if (shop == null) return RemoveResult.NOT_A_SHOP;
        // A player who does not own the shop may still remove it if his account's isOwner flag is
        // set.
        if (!shop.getOwnerUuid().equals(player.getUniqueId()) && !account.isOwner())
            return RemoveResult.NOT_OWNER;

        forceRemoveShop(world, block.getX(), block.getY(), block.getZ());
        resetChestName(block);
        return RemoveResult.SUCCESS;
    }

    /**
     * Removes by coordinates without any owner check, and unlike removeShop it leaves the chest
     * label untouched.
     */
    public void forceRemoveShop(String world, int x, int y, int z) {
        plugin.getDatabaseManager().deleteShop(world, x, y, z);
        shops.removeIf(s -> s.isAt(world, x, y, z));
    }

    // ── Hilfsmethoden ─────────────────────────────────────────────────────────

    public ChestShop getShopAt(String world, int x, int y, int z) {
        // Every lookup scans all shops in order.
        return shops.stream()
                .filter(s -> s.isAt(world, x, y, z))
                .findFirst().orElse(null);
    }

    private void updateChestName(Block block, ChestShop shop) {
        // The instanceof check skips blocks that are no longer chests; update() writes the new
        // name back to the world.
        if (block.getState() instanceof Chest chest) {
            chest.customName(MessageUtil.parse(
                    "<gold>[Shop]</gold> <white>" + shop.getItemType() + " x" + shop.getItemAmount()
                            + "</white> <yellow>→ " + plugin.getEconomyManager().format(shop.getPrice()) + "</yellow>"));
            chest.update();
        }
    }

    private void resetChestName(Block block) {
        if (block.getState() instanceof Chest chest) {
            chest.customName(null);
            chest.update();
        }
    }

    private Block getTargetChest(Player player) {
        // The ray reaches one block past the configured reach after truncation to int, so a reach
        // of 4.5 gives 4 + 1 = 5 blocks.
        Block b = player.getTargetBlockExact((int) plugin.getConfigManager().getMaxShopReachBlocks() + 1);
        // Nur Blöcke mit Kisten-Zustand (z. B. keine Endertruhe)
        return b != null && b.getType().name().contains("CHEST") && b.getState() instanceof Chest ? b : null;
    }
}
