/*
 * Holds the jail cells loaded from the database at construction in an in-memory list, and moves
 * players into and out of jail by setting the jail fields on PlayerAccount, saving the account and
 * teleporting the player. Jailing stores and clears the inventory; release reads it back from the
 * database and sends the player to the "spawn" warp or the world spawn. AuthManager calls
 * jailPlayerBrute after too many failed logins, and calls unjailPlayer or teleportToJail at login
 * and from its periodic expiry check. Cells added with defineCell join the same list, and the
 * first cell in the list is used whenever no cell name is given.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.JailCell;
import de.veldetor.models.PlayerAccount;
import de.veldetor.models.Warp;
import de.veldetor.utils.InventoryUtil;
import de.veldetor.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class JailManager {

    private final VeldeTor plugin;
    /**
     * Order matters because getAnyCell takes index 0, the first cell loaded or defined.
     */
    private final List<JailCell> cells = new ArrayList<>();

    public JailManager(VeldeTor plugin) {
        this.plugin = plugin;
        loadCells();
    }

    private void loadCells() {
        cells.clear();
        cells.addAll(plugin.getDatabaseManager().loadAllJailCells());
        plugin.getLogger().info("Geladen: " + cells.size() + " Gefängniszellen.");
    }

    public JailCell defineCell(String name, String world,
            int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
            double spawnX, double spawnY, double spawnZ, float yaw, float pitch) {
        // A cell joins the cache only when the database returns one, keeping the list in step with
        // stored cells; a null result is passed on to the caller.
        JailCell cell = plugin.getDatabaseManager().saveJailCell(
                name, world, minX, minY, minZ, maxX, maxY, maxZ,
                spawnX, spawnY, spawnZ, yaw, pitch);
        if (cell != null) {
            cells.add(cell);
        }
        return cell;
    }

    public List<JailCell> getCells() {
        // Returns the live list, so changes made by a caller affect the lookups here.
        return cells;
    }

    public JailCell getCellByName(String name) {
        // The name match ignores case, and the first match wins if two cells share a name.
        return cells.stream().filter(c -> c.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public JailCell getCellById(int id) {
        return cells.stream().filter(c -> c.getId() == id).findFirst().orElse(null);
    }

    public boolean jailPlayer(Player player, PlayerAccount account, String cellName, int minutes) {
        JailCell cell;

        // Without a cell name, the first cell is used. A missing cell returns false before the
        // player or account is changed.
        if (cellName != null) {
            cell = getCellByName(cellName);
            if (cell == null)
                return false;
        } else {
            cell = getAnyCell();
            if (cell == null)
                return false;
        }

        // Inventar sichern (samt Nebenhand); ohne Login oder schon im Gefängnis liegt es bereits in der Datenbank
        if (plugin.getAuthManager().isLoggedIn(account.getUuid()) && !account.isJailed()) {
            String invData = InventoryUtil.toBase64(player.getInventory().getContents());
            String armorData = InventoryUtil.toBase64(player.getInventory().getArmorContents());
            plugin.getDatabaseManager().saveInventory(account.getUuid(), invData, armorData);
        }

        // Inventar leeren
        player.getInventory().clear();
        player.getEquipment().clear();

        // Account aktualisieren
        account.setJailed(true);
        account.setJailCellId(cell.getId());
        // A value of zero or less means no end date, so jailUntil is null; e.g. 10 minutes sets it
        // to now + 600 epoch seconds.
        if (minutes > 0) {
            account.setJailUntil(System.currentTimeMillis() / 1000L + minutes * 60L);
        } else {
            account.setJailUntil(null);
        }
        plugin.getDatabaseManager().savePlayer(account);

        // Teleportieren
        teleportToJail(player, account);

        MessageUtil.sendTitle(player,
                "<red>Du bist jetzt im Gefängnis!</red>",
                minutes > 0 ? "<gray>Dauer: " + minutes + " Minuten</gray>" : "<gray>Unbegrenzt</gray>");

        return true;
    }

    public void jailPlayerBrute(Player player, PlayerAccount account) {
        // Unlike jailPlayer, this neither saves nor clears the inventory, because login only fails
        // for a player who is not logged in and whose inventory is already empty. With no cells it
        // only sends a message; the lock set by AuthManager still applies. The duration always
        // comes from the config, so it is never unlimited.
        JailCell cell = getAnyCell();
        if (cell == null) {
            MessageUtil.send(player, "<red>Zu viele Fehlversuche! Dein Account wurde gesperrt.</red>");
            return;
        }

        account.setJailed(true);
        account.setJailCellId(cell.getId());
        int defaultMinutes = plugin.getConfigManager().getDefaultJailDurationMinutes();
        account.setJailUntil(System.currentTimeMillis() / 1000L + defaultMinutes * 60L);
        plugin.getDatabaseManager().savePlayer(account);

        teleportToJail(player, account);
        MessageUtil.send(player, "<red>Zu viele Fehlversuche! Du wirst ins Gefängnis gebracht.</red>");
    }

    public void teleportToJail(Player player, PlayerAccount account) {
        // Returns without teleporting when the account has no cell id, the cell is not loaded, or
        // its world is not loaded.
        if (account.getJailCellId() == null)
            return;

        JailCell cell = getCellById(account.getJailCellId());
        if (cell == null)
            return;

        World world = Bukkit.getWorld(cell.getWorld());
        if (world == null)
            return;

        Location loc = new Location(world,
                cell.getSpawnX(), cell.getSpawnY(), cell.getSpawnZ(),
                cell.getSpawnYaw(), cell.getSpawnPitch());
        player.teleport(loc);
    }

    public void unjailPlayer(Player player, PlayerAccount account) {
        // The jail fields are cleared and saved before the inventory is restored. The restore runs
        // on the calling thread, and the current inventory is wiped first so the restored items
        // replace what is there instead of adding to it.
        account.setJailed(false);
        account.setJailCellId(null);
        account.setJailUntil(null);
        plugin.getDatabaseManager().savePlayer(account);

        // Inventar wiederherstellen
        String invData = plugin.getDatabaseManager().loadInventoryData(account.getUuid());
        String armorData = plugin.getDatabaseManager().loadArmorData(account.getUuid());

        player.getInventory().clear();
        if (invData != null && !invData.isEmpty()) {
            player.getInventory().setContents(InventoryUtil.fromBase64(invData));
        }
        if (armorData != null && !armorData.isEmpty()) {
            player.getInventory().setArmorContents(InventoryUtil.fromBase64(armorData));
        }

        // Zum Spawn teleportieren
        Warp spawn = plugin.getWarpManager().getWarp("spawn");
        // If the spawn warp exists but its world is not loaded, the player stays where they are;
        // only a missing warp falls back to the current world's spawn.
        if (spawn != null) {
            World w = Bukkit.getWorld(spawn.getWorld());
            if (w != null) {
                player.teleport(new Location(w, spawn.getX(), spawn.getY(), spawn.getZ(), spawn.getYaw(),
                        spawn.getPitch()));
            }
        } else {
            player.teleport(player.getWorld().getSpawnLocation());
        }

        MessageUtil.send(player, "<green>Du wurdest aus dem Gefängnis entlassen!</green>");
    }

    public boolean isInJailCell(Player player, PlayerAccount account) {
        // True only for a jailed account whose cell is loaded and whose bounds contain the
        // player's exact position in that world.
        if (!account.isJailed() || account.getJailCellId() == null)
            return false;
        JailCell cell = getCellById(account.getJailCellId());
        if (cell == null)
            return false;
        return cell.contains(
                player.getWorld().getName(),
                player.getLocation().getX(),
                player.getLocation().getY(),
                player.getLocation().getZ());
    }

    private JailCell getAnyCell() {
        return cells.isEmpty() ? null : cells.get(0);
    }
}
