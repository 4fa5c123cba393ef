/*
 * Prints a paged list of command syntax and descriptions to any sender. onCommand works out
 * whether the sender's account is an owner and has buildEntries build the full ordered list, with
 * the admin lines appended only for owners. It then clamps the requested page and prints a header,
 * at most PER_PAGE entries, a next-page hint when one applies, and a footer. The list is rebuilt
 * on every call, so nothing but the plugin reference lasts between calls.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Zeigt alle verfügbaren Befehle an — paginiert und rollenbasiert.
 * Usage: /mzhelp [seite]
 */
public class HelpCommand implements CommandExecutor {

    private final VeldeTor plugin;
    /**
     * Changing this changes the page count: the 25 general entries make 4 pages at 8 per page but
     * 5 pages at 6.
     */
    private static final int PER_PAGE = 8;

    public HelpCommand(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Determine if sender is an owner
        boolean isOwner = false;
        // Console senders and players without an account keep isOwner false and see only the
        // general commands.
        if (sender instanceof Player player) {
            PlayerAccount account = plugin.getAuthManager().getAccount(player.getUniqueId());
            isOwner = account != null && account.isOwner();
        }

        List<String[]> entries = buildEntries(isOwner);
        // Dividing as double before ceil rounds a partial page up: 25 entries / 8 = 3.125 gives 4
        // pages, and an owner's 39 entries give 5.
        int totalPages = (int) Math.ceil(entries.size() / (double) PER_PAGE);

        int page = 1;
        if (args.length > 0) {
            // A non-numeric argument leaves page 1, and any argument after the first is ignored.
            try { page = Integer.parseInt(args[0]); } catch (NumberFormatException ignored) {}
        }
        // Clamps into 1..totalPages, so 0 or -3 become 1 and 99 becomes 4 for a non-owner. The
        // list always holds at least 25 entries, so totalPages is at least 4.
        page = Math.max(1, Math.min(page, totalPages));

        int start = (page - 1) * PER_PAGE;
        // end is capped at the list size, so the last page can be short. Page 4 of 25 entries
        // gives start 24 and end 25, which prints one line.
        int end = Math.min(start + PER_PAGE, entries.size());

        MessageUtil.send(sender, "<gold>━━━━━━━━━ MZ Essentials Hilfe (Seite " + page + "/" + totalPages + ") ━━━━━━━━━</gold>");

        for (int i = start; i < end; i++) {
            String[] e = entries.get(i);
            // e[0] is the syntax column and e[1] the description.
            MessageUtil.send(sender, "<yellow>" + e[0] + "</yellow> <gray>–</gray> <white>" + e[1] + "</white>");
        }

        // The hint appears only when a later page exists.
        if (page < totalPages) {
            MessageUtil.send(sender, "<gray>Weiter: <white>/mzhelp " + (page + 1) + "</white></gray>");
        }
        MessageUtil.send(sender, "<gold>━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━</gold>");
        return true;
    }

    /**
     * Each entry is a two-element array {syntax, description}, and the order of the adds here is
     * the display order across pages.
     */
    private List<String[]> buildEntries(boolean isOwner) {
        List<String[]> list = new ArrayList<>();

        // ── Auth ──
        list.add(new String[]{"/register <pw> <pw>",            "Neuen Account erstellen"});
        list.add(new String[]{"/login <passwort>",               "Einloggen"});
        list.add(new String[]{"/logout",                         "Ausloggen"});
        list.add(new String[]{"/changepassword <alt> <neu>",    "Passwort ändern"});
        list.add(new String[]{"/deleteaccount <pw>",            "Account löschen"});
        list.add(new String[]{"/forgotpassword",                 "Passwort-Reset-Code anfordern"});
        list.add(new String[]{"/resetpassword <code> <pw>",      "Passwort zurücksetzen"});

        // ── Economy ──
        list.add(new String[]{"/balance",                        "Kontostand anzeigen"});
        list.add(new String[]{"/pay <spieler> <betrag>",         "Geld überweisen"});

        // ── Plots ──
        list.add(new String[]{"/plot list",                      "Verfügbare Grundstücke anzeigen"});
        list.add(new String[]{"/plot buy <name>",                "Grundstück kaufen"});
        list.add(new String[]{"/plot sell",                      "Eigenes Grundstück verkaufen"});
        list.add(new String[]{"/plot info",                      "Info zu deinem Grundstück"});

        // ── Shop ──
        list.add(new String[]{"/shop create <preis>",            "Kistenshop erstellen (Kiste anschauen)"});
        list.add(new String[]{"/shop remove",                    "Kistenshop entfernen"});
        list.add(new String[]{"/shop info",                      "Shop-Info anzeigen"});

        // ── Mail ──
        list.add(new String[]{"/mail send <spieler> <text>",     "Brief senden (Poststelle nötig!)"});
        list.add(new String[]{"/mail read",                      "Briefe lesen"});
        list.add(new String[]{"/mail setbox",                    "Briefkasten einrichten (Kiste anschauen)"});
        list.add(new String[]{"/mail removebox",                 "Briefkasten entfernen"});

        // ── Teleport ──
        list.add(new String[]{"/tpa <spieler>",                  "Teleport-Anfrage senden"});
        list.add(new String[]{"/tpaccept",                       "Teleport-Anfrage annehmen"});
        list.add(new String[]{"/tpdeny",                         "Teleport-Anfrage ablehnen"});
        list.add(new String[]{"/warps",                          "Alle Teleport-Orte anzeigen"});
        list.add(new String[]{"/warp <name>",                    "Zu einem Ort teleportieren"});

        // ── Owner ──
        if (isOwner) {
            // Adds 14 entries for owners, the first being a separator row that takes a page slot
            // like any command. They come after the 25 general entries, so the separator sits at
            // index 25 on page 4, and page 5 then holds the last 7 lines.
            list.add(new String[]{"--- Admin-Befehle ---", "────────────────────"});
            list.add(new String[]{"/mzadmin setrank <spieler> <rang>", "Rang setzen (GAST/BEWOHNER/INHABER)"});
            list.add(new String[]{"/mzadmin jail <spieler> [zelle] [min]","Spieler einsperren"});
            list.add(new String[]{"/mzadmin unjail <spieler>",       "Spieler freilassen"});
            list.add(new String[]{"/mzadmin resetpw <spieler>",      "Passwort zurücksetzen"});
            list.add(new String[]{"/mztool get",                     "Auswahl-Werkzeug holen"});
            list.add(new String[]{"/mztool define region <name>",    "Anti-Grief-Zone definieren"});
            list.add(new String[]{"/mztool define plot <name> <preis>","Grundstück definieren"});
            list.add(new String[]{"/mztool define jailcell <name>",  "Gefängniszelle definieren"});
            list.add(new String[]{"/mztool define warp <name>",      "Warp setzen"});
            list.add(new String[]{"/mztool define postoffice <name>","Poststelle definieren (Kiste)"});
            list.add(new String[]{"/mztool define portal <name> <ziel> <x> <y> <z>", "Portal erstellen"});
            list.add(new String[]{"/mztool remove <typ> <name>",     "Definition entfernen"});
            list.add(new String[]{"/mztool list <typ>",              "Definitionen auflisten"});
        }

        return list;
    }
}
