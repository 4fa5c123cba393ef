/*
 * Handles an owner-only admin command that hands out a tagged selection stick and turns a player's
 * completed two-corner selection into protected regions, plots, jail cells or portals, and also
 * places warps and post offices from the player's own position or viewed chest. onCommand first
 * requires a player sender, then owner status on the logged-in account, then dispatches on the
 * first argument to the get, define, remove, list or sel handler. Area-based define handlers read
 * the player's SelectionSession from the plugin's per-UUID map and pass its min and max corners to
 * the matching manager. Every handler returns true, so Bukkit never prints its own usage line for
 * this command.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.models.JailCell;
import de.veldetor.models.PlayerAccount;
import de.veldetor.models.Plot;
import de.veldetor.models.Portal;
import de.veldetor.models.ProtectedRegion;
import de.veldetor.models.Warp;
import de.veldetor.utils.MessageUtil;
import de.veldetor.utils.SelectionSession;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ToolCommand implements CommandExecutor {

    private final VeldeTor plugin;

    /**
     * Key under which handleGet stores boolean true in the stick's persistent data, so the item is
     * marked as the selection tool independently of its display name, lore or material.
     */
    public static final NamespacedKey TOOL_KEY =
            new NamespacedKey("veldetor", "selection_tool");

    public ToolCommand(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                              String label, String[] args) {
        // The pattern variable binds the player; console and command-block senders only get a
        // plain reply.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Nur für Spieler!");
            return true;
        }

        // Ownership is checked before the argument count, so a non-owner typing the bare command
        // sees the no-permission message, not the usage line.
        if (!isOwner(player)) {
            msg(player, plugin.getConfigManager().getNoPermissionMessage());
            return true;
        }

        if (args.length == 0) {
            sendUsage(player);
            return true;
        }

        // Subcommands match case-insensitively, so "GET" and "get" both work; anything
        // unrecognised falls back to the usage list.
        return switch (args[0].toLowerCase()) {
            case "get"    -> handleGet(player);
            case "define" -> handleDefine(player, args);
            case "remove" -> handleRemove(player, args);
            case "list"   -> handleList(player, args);
            case "sel"    -> handleShowSel(player);
            default       -> { sendUsage(player); yield true; }
        };
    }

    // ---- Werkzeug erhalten ----

    private boolean handleGet(Player player) {
        ItemStack stick = new ItemStack(Material.STICK);
        ItemMeta meta = stick.getItemMeta();
        meta.displayName(MessageUtil.parse("<gold>[MZ Auswahl-Werkzeug]</gold>"));
        meta.lore(List.of(
            MessageUtil.parse("<gray>Rechtsklick: Pos1 setzen</gray>"),
            MessageUtil.parse("<gray>Linksklick: Pos2 setzen</gray>"),
            MessageUtil.parse("<gray>Dann: /mztool define <typ> <name></gray>")
        ));
        // The marker is written to the meta before setItemMeta, because the stick only keeps meta
        // changes once the meta is set back.
        meta.getPersistentDataContainer().set(TOOL_KEY, PersistentDataType.BOOLEAN, true);
        stick.setItemMeta(meta);

        player.getInventory().addItem(stick);
        msg(player, "<green>Auswahl-Werkzeug erhalten! Rechts = Pos1, Links = Pos2.</green>");
        return true;
    }

    // ---- Bereich definieren ----

    private boolean handleDefine(Player player, String[] args) {
        // args[0] is "define", so type and name sit at indexes 1 and 2; for "/mztool define plot
        // Markt 500" the array is [define, plot, Markt, 500].
        if (args.length < 3) {
            msg(player, "<red>Benutzung: /mztool define <region|plot|jailcell|warp|postoffice|portal> <name> [args]</red>");
            return true;
        }
        String type = args[1].toLowerCase();
        // Only the type is lowercased; the name keeps the case the player typed.
        String name = args[2];

        return switch (type) {
            case "region"    -> defineRegion(player, name);
            case "plot"      -> definePlot(player, name, args);
            case "jailcell"  -> defineJailCell(player, name);
            case "warp"      -> defineWarp(player, name);
            case "postoffice"-> definePostOffice(player, name);
            case "portal"    -> definePortal(player, name, args);
            default -> {
                msg(player, "<red>Unbekannter Typ! Gültig: region, plot, jailcell, warp, postoffice, portal</red>");
                yield true;
            }
        };
    }

    private boolean defineRegion(Player player, String name) {
        SelectionSession sel = getSelection(player);
        // A null selection means getSelection has already told the player what is missing, so the
        // handler just stops.
        if (sel == null) return true;

        ProtectedRegion region = plugin.getProtectionManager().defineRegion(
                name, sel.getWorldName(),
                sel.getMinX(), sel.getMinY(), sel.getMinZ(),
                sel.getMaxX(), sel.getMaxY(), sel.getMaxZ()
        );
        // A null result from the manager is reported to the player as a name clash.
        if (region != null) {
            msg(player, "<green>Anti-Grief-Zone '" + name + "' definiert: " + sel + "</green>");
        } else {
            msg(player, "<red>Fehler: Name '" + name + "' bereits vergeben!</red>");
        }
        return true;
    }

    private boolean definePlot(Player player, String name, String[] args) {
        if (args.length < 4) {
            msg(player, "<red>Benutzung: /mztool define plot <name> <preis></red>");
            return true;
        }
        double price;
        // The price is parsed before the selection is looked up, so "/mztool define plot A x"
        // reports an invalid price even when no selection exists.
        try { price = Double.parseDouble(args[3]); }
        catch (NumberFormatException e) { msg(player, "<red>Ungültiger Preis!</red>"); return true; }

        SelectionSession sel = getSelection(player);
        if (sel == null) return true;

        Plot plot = plugin.getPlotManager().definePlot(
                name, sel.getWorldName(),
                sel.getMinX(), sel.getMinY(), sel.getMinZ(),
                sel.getMaxX(), sel.getMaxY(), sel.getMaxZ(),
                price
        );
        if (plot != null) {
            msg(player, "<green>Grundstück '" + name + "' für " +
                    plugin.getEconomyManager().format(price) + " definiert.</green>");
        } else {
            msg(player, "<red>Fehler: Name bereits vergeben!</red>");
        }
        return true;
    }

    private boolean defineJailCell(Player player, String name) {
        SelectionSession sel = getSelection(player);
        if (sel == null) return true;

        // The cell's spawn is the player's current position and facing, not a point derived from
        // the selection, so the player should stand inside the cell when running this.
        Location loc = player.getLocation();
        JailCell cell = plugin.getJailManager().defineCell(
                name, sel.getWorldName(),
                sel.getMinX(), sel.getMinY(), sel.getMinZ(),
                sel.getMaxX(), sel.getMaxY(), sel.getMaxZ(),
                loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch()
        );
        if (cell != null) {
            msg(player, "<green>Gefängniszelle '" + name + "' definiert. Spawn: deine aktuelle Position.</green>");
        } else {
            msg(player, "<red>Fehler: Name bereits vergeben!</red>");
        }
        return true;
    }

    private boolean defineWarp(Player player, String name) {
        // Warps need no selection; the manager is handed the player and takes the spot from them.
        Warp warp = plugin.getWarpManager().createWarp(name, player);
        if (warp != null) {
            msg(player, "<green>Warp '" + name + "' an deiner Position gesetzt.</green>");
        } else {
            msg(player, "<red>Fehler beim Erstellen des Warps!</red>");
        }
        return true;
    }

    private boolean definePostOffice(Player player, String name) {
        // Spieler muss in einen Chest schauen
        Block target = player.getTargetBlockExact(6);
        // Matching on the material name accepts every material whose name contains CHEST, such as
        // CHEST, TRAPPED_CHEST and ENDER_CHEST; a null target means no block was hit within 6
        // blocks.
        if (target == null || !target.getType().name().contains("CHEST")) {
            msg(player, "<red>Bitte eine Kiste anschauen!</red>");
            return true;
        }

        // The post office is written straight through the database manager using the block
        // coordinates of the chest, and the confirmation that follows does not depend on any
        // result from that call.
        plugin.getDatabaseManager().savePostOffice(
                name,
                target.getWorld().getName(),
                target.getX(), target.getY(), target.getZ()
        );
        msg(player, "<green>Poststelle '" + name + "' an der Kiste definiert.</green>");
        return true;
    }

    private boolean definePortal(Player player, String name, String[] args) {
        // /mztool define portal <name> <zielwelt> <x> <y> <z> [yaw]
        if (args.length < 7) {
            msg(player, "<red>Benutzung: /mztool define portal <name> <zielwelt> <x> <y> <z> [yaw]</red>");
            return true;
        }
        // The selection is checked before the coordinates are parsed, so a missing selection is
        // reported ahead of bad numbers.
        SelectionSession sel = getSelection(player);
        if (sel == null) return true;

        // The target world name is passed on as typed; it is not looked up here.
        String targetWorld = args[3];
        double tx, ty, tz;
        float yaw = 0;
        try {
            tx = Double.parseDouble(args[4]);
            ty = Double.parseDouble(args[5]);
            tz = Double.parseDouble(args[6]);
            // Yaw stays 0 unless an eighth argument is given; for "/mztool define portal Tor world
            // 10 64 -5 90" yaw becomes 90.
            if (args.length >= 8) yaw = Float.parseFloat(args[7]);
        } catch (NumberFormatException e) {
            msg(player, "<red>Ungültige Koordinaten!</red>");
            return true;
        }

        Portal portal = plugin.getPortalManager().definePortal(
                name, sel.getWorldName(),
                sel.getMinX(), sel.getMinY(), sel.getMinZ(),
                sel.getMaxX(), sel.getMaxY(), sel.getMaxZ(),
                targetWorld, tx, ty, tz, yaw
        );
        if (portal != null) {
            msg(player, "<green>Portal '" + name + "' → " + targetWorld +
                    " (" + tx + ", " + ty + ", " + tz + ") definiert.</green>");
        } else {
            msg(player, "<red>Fehler beim Erstellen des Portals!</red>");
        }
        return true;
    }

    // ---- Entfernen ----

    private boolean handleRemove(Player player, String[] args) {
        if (args.length < 3) {
            msg(player, "<red>Benutzung: /mztool remove <region|plot|warp|portal> <name></red>");
            return true;
        }
        String type = args[1].toLowerCase();
        String name = args[2];

        // Region, plot, warp and portal are handled. Any other type yields false and the same "not
        // found" message.
        boolean removed = switch (type) {
            case "region" -> plugin.getProtectionManager().removeRegion(name);
            // Plots are removed through the protection manager, while definePlot creates them
            // through the plot manager.
            case "plot"   -> plugin.getProtectionManager().removePlot(name);
            case "warp"   -> plugin.getWarpManager().deleteWarp(name);
            case "portal" -> plugin.getPortalManager().deletePortal(name);
            default       -> false;
        };

        if (removed) msg(player, "<green>'" + name + "' entfernt.</green>");
        else msg(player, "<red>'" + name + "' nicht gefunden!</red>");
        return true;
    }

    // ---- Auflisten ----

    private boolean handleList(Player player, String[] args) {
        if (args.length < 2) {
            msg(player, "<red>Benutzung: /mztool list <regions|plots|jailcells|warps|portals></red>");
            return true;
        }
        switch (args[1].toLowerCase()) {
            case "regions" -> {
                List<ProtectedRegion> list = plugin.getProtectionManager().getRegions();
                msg(player, "<yellow>Anti-Grief-Zonen (" + list.size() + "):</yellow>");
                list.forEach(r -> msg(player, "  <white>" + r.getName() + "</white> <gray>in " + r.getWorld() + "</gray>"));
            }
            case "plots" -> {
                List<Plot> list = plugin.getProtectionManager().getAllPlots();
                msg(player, "<yellow>Grundstücke (" + list.size() + "):</yellow>");
                // Each plot shows its formatted price when for sale and is marked occupied
                // otherwise.
                list.forEach(p -> msg(player, "  <white>" + p.getName() + "</white> " +
                        (p.isForSale() ? "<green>zum Verkauf (" + plugin.getEconomyManager().format(p.getPrice()) + ")</green>"
                                       : "<red>besetzt</red>")));
            }
            case "jailcells" -> {
                List<JailCell> list = plugin.getJailManager().getCells();
                msg(player, "<yellow>Gefängniszellen (" + list.size() + "):</yellow>");
                list.forEach(c -> msg(player, "  <white>" + c.getName() + "</white> <gray>in " + c.getWorld() + "</gray>"));
            }
            case "warps" -> {
                List<Warp> list = plugin.getWarpManager().getAllWarps();
                msg(player, "<yellow>Warps (" + list.size() + "):</yellow>");
                list.forEach(w -> msg(player, "  <white>" + w.getName() + "</white> <gray>in " + w.getWorld() + "</gray>"));
            }
            case "portals" -> {
                List<Portal> list = plugin.getPortalManager().getAllPortals();
                msg(player, "<yellow>Portale (" + list.size() + "):</yellow>");
                list.forEach(p -> msg(player, "  <white>" + p.getName() + "</white> <gray>→ " + p.getTargetWorld() + "</gray>"));
            }
            // An unknown list type still returns true, so no Bukkit usage text appears.
            default -> msg(player, "<red>Unbekannter Typ!</red>");
        }
        return true;
    }

    // ---- Auswahl anzeigen ----

    private boolean handleShowSel(Player player) {
        // Same lookup as getSelection, but with a hint suited to just viewing, and the session is
        // not passed on.
        SelectionSession sel = plugin.getSelectionSessions().get(player.getUniqueId());
        if (sel == null || !sel.isComplete()) {
            msg(player, "<red>Keine vollständige Auswahl! Nutze den Auswahl-Stick.</red>");
        } else {
            // The selection is printed through its own string form, the same text defineRegion
            // echoes.
            msg(player, "<yellow>Aktuelle Auswahl: " + sel + "</yellow>");
        }
        return true;
    }

    // ---- Helpers ----

    private SelectionSession getSelection(Player player) {
        // Returns the session only when isComplete holds; otherwise it messages the player and
        // returns null, and every caller must return straight away on null.
        SelectionSession sel = plugin.getSelectionSessions().get(player.getUniqueId());
        if (sel == null || !sel.isComplete()) {
            msg(player, "<red>Keine vollständige Auswahl! Hol dir das Werkzeug mit /mztool get und setze Pos1+Pos2.</red>");
            return null;
        }
        return sel;
    }

    private boolean isOwner(Player player) {
        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        // A player who is not logged in has no account and therefore never counts as owner.
        return account != null && account.isOwner();
    }

    private void msg(CommandSender sender, String text) {
        // The configured prefix is prepended to every message this command sends.
        MessageUtil.send(sender, plugin.getConfigManager().getPrefix() + text);
    }

    private void sendUsage(CommandSender sender) {
        msg(sender, "<gray>Befehle: get, define, remove, list, sel</gray>");
    }
}
