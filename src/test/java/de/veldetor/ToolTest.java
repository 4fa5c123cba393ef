/*
 * Tests the owner's selection stick and the /mztool subcommands. It covers setting both corners,
 * defining each kind of zone, plot, cell, warp, portal or post office from the selection, listing
 * them, and removing them, including which removals survive a restart.
 */
package de.veldetor;

import org.junit.jupiter.api.Test;

class ToolTest extends ServerTestBase {

    @Test
    void theStickSetsBothCornersForOwnersOnly() throws Exception {
        start();
        owner("Alice");
        // /mztool sel fails without corners, and info shows that `owner` put the named stick in
        // slot 0.
        run("Alice: /mztool sel", "info Alice");
        assertSaid("Keine vollständige Auswahl! Nutze den Auswahl-Stick.");
        assertSaid("holding (slot 0): 1x STICK \"[MZ Auswahl-Werkzeug]\"");
        // A right click sets Pos1 and asks for Pos2.
        run("click Alice right 12 66 12");
        assertSaid("Jetzt Pos2 setzen (Linksklick auf Block)");
        // The left click at 10 64 10 sets Pos2. From 10 to 12 inclusive on each axis, the size is
        // 3×3×3 = 27 blocks.
        run("click Alice left 10 64 10", "click Alice left", "Alice: /mztool sel");
        assertSaid("Pos1 gesetzt: 12, 66, 12");
        assertSaid("Pos2 gesetzt: 10, 64, 10");
        assertSaid("Auswahl vollständig! Größe: 3×3×3 (27 Blöcke)");
        assertSaid("Aktuelle Auswahl: world (10, 64, 10) bis (12, 66, 12)");
        player("Bob");
        // Bob, without the rank, is refused the tool. A plain stick given to him sets no corner.
        run("Bob: /mztool get", "give Bob STICK 1", "click Bob right 1 64 1");
        assertSaid("[Bob] [VeldeTor] Keine Berechtigung!");
        assertNotSaid("Pos1 gesetzt: 1, 64, 1");
    }

    @Test
    void defineEveryKind() throws Exception {
        start();
        owner("Alice");
        // Defining before both corners are set fails with the hint to get the tool.
        run("Alice: /mztool define region r1");
        assertSaid("Keine vollständige Auswahl! Hol dir das Werkzeug mit /mztool get und setze Pos1+Pos2.");
        select("Alice", "10 64 10", "12 66 12");
        // In order: r1 is defined, and R1 is refused because names clash regardless of case. The
        // price 2.5e2 is read as 250, and "viel" is rejected. Portal t2 fails on the coordinate
        // "x". The first post office fails without a chest in view, and the second works once
        // Alice looks at one. "kiste" is an unknown type.
        run("Alice: /mztool define region r1", "Alice: /mztool define region R1", "Alice: /mztool define plot p1 2.5e2",
                "Alice: /mztool define plot p2 viel", "Alice: /mztool define jailcell z1", "Alice: /mztool define warp w1",
                "Alice: /mztool define portal t1 nether 5 70 5 90", "Alice: /mztool define portal t2 nether x 70 5",
                "Alice: /mztool define postoffice post1", "setblock 1 64 1 CHEST", "look Alice 1 64 1",
                "Alice: /mztool define postoffice post1", "Alice: /mztool define kiste k1");
        assertSaid("Anti-Grief-Zone 'r1' definiert: world (10, 64, 10) bis (12, 66, 12)");
        assertSaid("Fehler: Name 'R1' bereits vergeben!");
        assertSaid("Grundstück 'p1' für 250.00 € definiert.");
        assertSaid("Ungültiger Preis!");
        assertSaid("Gefängniszelle 'z1' definiert.");
        assertSaid("Warp 'w1' an deiner Position gesetzt.");
        assertSaid("Portal 't1' → nether (5.0, 70.0, 5.0) definiert.");
        assertSaid("Ungültige Koordinaten!");
        assertSaid("Bitte eine Kiste anschauen!");
        assertSaid("Poststelle 'post1' an der Kiste definiert.");
        assertSaid("Unbekannter Typ! Gültig: region, plot, jailcell, warp, postoffice, portal");
    }

    @Test
    void removeAndListEveryKind() throws Exception {
        start();
        owner("Alice");
        select("Alice", "10 64 10", "12 66 12");
        // Defines one of each kind from the same selection, then lists every kind.
        run("Alice: /mztool define region r1", "Alice: /mztool define plot p1 100", "Alice: /mztool define plot p2 50",
                "Alice: /mztool define jailcell z1", "Alice: /mztool define warp w1", "Alice: /mztool define portal t1 nether 5 70 5");
        run("Alice: /mztool list regions", "Alice: /mztool list plots", "Alice: /mztool list jailcells",
                "Alice: /mztool list warps", "Alice: /mztool list portals");
        assertSaid("Anti-Grief-Zonen (1):");
        assertSaid("r1 in world");
        assertSaid("Grundstücke (2):");
        assertSaid("p1 zum Verkauf (100.00 €)");
        assertSaid("z1 in world");
        assertSaid("w1 in world");
        assertSaid("t1 → nether");
        // Removal matches names regardless of case, so after "P1" removes p1, removing "p1" again
        // fails.
        run("Alice: /mztool remove region R1", "Alice: /mztool remove plot P1", "Alice: /mztool remove warp w1",
                "Alice: /mztool remove portal t1", "Alice: /mztool remove plot p1", "Alice: /mztool remove jailcell z1");
        assertSaid("'R1' entfernt.");
        assertSaid("'P1' entfernt.");
        assertSaid("'w1' entfernt.");
        assertSaid("'t1' entfernt.");
        assertSaid("'p1' nicht gefunden!");
        assertSaid("'z1' nicht gefunden!");
        restart();
        // Clearing the output leaves only the lines printed after the restart for the checks
        // below.
        out.clear();
        run("join Alice", "Alice: /login geheim1", "Alice: /mztool list regions", "Alice: /mztool list plots",
                "Alice: /mztool list warps", "Alice: /mztool list portals", "Alice: /plot list");
        // The removed region, plot p1, warp and portal stay gone after the restart, and only p2
        // remains among the plots.
        assertSaid("Anti-Grief-Zonen (0):");
        assertSaid("Grundstücke (1):");
        assertSaid("Warps (0):");
        assertSaid("Portale (0):");
        assertNotSaid("p1");
    }
}
