package de.veldetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WorldTest extends ServerTestBase {

    @Test
    void mailIsSentNearAPostOfficeAndReadWithItsFlag() throws Exception {
        start();
        owner("Alice");
        // Alice stands at the spawn (0.5 64 0.5), so the chest at 2 64 2 is within reach when it
        // becomes a post office.
        run("setblock 2 64 2 CHEST", "look Alice 2 64 2", "Alice: /mztool define postoffice post1");
        player("Bob");
        // The 257-character message is one over the 256 limit. Bob's move to 20 64 20 takes him
        // away from the post office, so his second letter is refused. Alice reads twice so that
        // the unread count drops from 1 to 0.
        run("Bob: /mail send Alice <b>Hallo</b> Alice", "Bob: /mail send Niemand Hallo", "Bob: /mail send Alice " + "x".repeat(257),
                "move Bob 20 64 20", "Bob: /mail send Alice Zweiter Brief", "Alice: /mail read", "Alice: /mail read", "Bob: /mail read");
        assertSaid("Brief an Alice gesendet!");
        assertSaid("[Alice] [VeldeTor] Du hast einen neuen Brief von Bob! Lesen: /mail read");
        assertSaid("Spieler 'Niemand' hat keinen Account!");
        assertSaid("Nachricht zu lang! Maximal 256 Zeichen.");
        assertSaid("Du musst in der Nähe einer Poststelle stehen, um Briefe zu senden!");
        assertSaid("Deine Post (1 Briefe, 1 ungelesen):");
        assertSaid("[NEU] Bob (");
        // The markup is sent back as typed, not rendered.
        assertSaid("  <b>Hallo</b> Alice");
        assertSaid("Deine Post (1 Briefe, 0 ungelesen):");
        assertSaid("[Bob] [VeldeTor] Du hast keine Briefe.");
        // Bob is at 20 64 20, so the chest at 30 64 30 is about 14 blocks away, more than 5, and
        // setbox fails.
        run("setblock 21 64 21 CHEST", "look Bob 21 64 21", "Bob: /mail setbox", "look Bob 30 64 30", "Bob: /mail setbox",
                "Bob: /mail removebox", "break Bob 21 64 21");
        assertSaid("Briefkasten erfolgreich eingerichtet!");
        assertSaid("Bitte eine Kiste anschauen (max. 5 Blöcke Entfernung)!");
        assertSaid("Briefkasten entfernt.");
        // The chest was unregistered before it was broken, so breaking it must produce no [Post]
        // cleanup message.
        assertNotSaid("[Post]");
    }

    @Test
    void tpaWarmsUpCancelsOnMovingAndTimesOut() throws Exception {
        start("teleport:", "  tpa_timeout_seconds: 0");
        player("Alice");
        player("Bob");
        run("move Alice 20 64 20", "Bob: /tpa Alice", "Bob: /tpa Alice", "Alice: /tpaccept");
        assertSaid("[Alice] Bob möchte zu dir teleportieren.");
        assertSaid("Du hast bereits eine offene Anfrage an diesen Spieler.");
        assertSaid("[Bob] Teleport in 3 Sekunden... Nicht bewegen!");
        // The warm-up is three seconds: after 59 ticks one second still shows, and tick 60
        // teleports Bob, which implies 20 ticks per second.
        ticks(59);
        assertSaid("[Bob actionbar] Teleport in 1s...");
        assertNotSaid("Du wurdest zu Alice teleportiert!");
        ticks(1);
        run("info Bob");
        assertSaid("[Bob] Du wurdest zu Alice teleportiert!");
        assertSaid("Bob at world 20.0 64.0 20.0");
        run("Bob: /tpa Alice", "Alice: /tpaccept", "move Bob 22 64 20");
        ticks(20);
        assertSaid("Teleport abgebrochen – du hast dich bewegt!");
        // "bob" in lower case still means Bob, so the self-request check ignores case.
        run("Bob: /tpa Alice", "Alice: /tpdeny", "Alice: /tpdeny", "Bob: /tpa bob", "Bob: /tpa Carl");
        assertSaid("[Bob] Alice hat deine Teleport-Anfrage abgelehnt.");
        assertSaid("Du hast keine offene Teleport-Anfrage!");
        assertSaid("Du kannst keine Anfrage an dich selbst senden!");
        assertSaid("Spieler 'Carl' ist nicht online!");
        run("Bob: /tpa Alice");
        // The short sleep makes wall-clock time pass, so the zero-second timeout is surely
        // exceeded.
        Thread.sleep(5);
        ticks(200);
        out.clear();
        run("Alice: /tpaccept");
        assertSaid("Du hast keine offene Teleport-Anfrage!");
    }

    @Test
    void warpsAreListedAndTravelled() throws Exception {
        start();
        owner("Alice");
        run("Alice: /warps", "move Alice 20 64 20", "Alice: /mztool define warp Markt", "Alice: /mztool define warp markt");
        player("Bob");
        run("Bob: /warps", "Bob: /warp MARKT", "Bob: /warp nirgends", "info Bob");
        assertSaid("Keine Warps definiert.");
        // "Markt" and "markt" yield exactly one listed warp, so warp names are matched
        // case-insensitively; /warp MARKT relies on the same matching.
        assertEquals(1, out.stream().filter(l -> l.contains("/warp ") && l.contains("→ world")).count());
        assertSaid("Zu Warp 'MARKT' teleportiert!");
        assertSaid("Warp 'nirgends' nicht gefunden! Alle Warps: /warps");
        assertSaid("Bob at world 20.0 64.0 20.0");
    }

    @Test
    void buildingIsRefusedInRegionsButOnOnesOwnPlotAndToOwners() throws Exception {
        start();
        owner("Alice");
        select("Alice", "0 60 0", "20 70 20");
        run("Alice: /mztool define region stadt");
        select("Alice", "10 64 10", "12 66 12");
        run("Alice: /mztool define plot p1 100");
        player("Bob");
        player("Carl");
        // Bob may build on the plot he bought. Carl may not build on that plot or elsewhere in the
        // region, but he may build outside it. Alice as owner may build in the region. Dora, who
        // only joins, is refused even outside.
        run("Bob: /plot buy p1", "place Bob 11 64 11 DIRT", "break Bob 11 64 11", "place Carl 11 65 11 DIRT",
                "place Carl 5 64 5 DIRT", "place Carl 30 64 30 DIRT", "break Carl 30 64 30", "place Alice 5 64 5 DIRT",
                "join Dora", "place Dora 40 64 40 DIRT", "break Dora 30 64 30");
        assertSaid("place 11 64 11 done");
        assertSaid("break 11 64 11 done");
        assertSaid("place 11 65 11 cancelled");
        assertSaid("[Carl] [VeldeTor] Hier darfst du nicht bauen!");
        assertSaid("break 30 64 30 done");
        // Carl's earlier attempt at 5 64 5 was cancelled, so only the last matching line shows
        // Alice's success.
        assertEquals("[Server] place 5 64 5 done", last("place 5 64 5"));
        assertSaid("place 40 64 40 cancelled");
        assertSaid("[Dora] [VeldeTor] Hier darfst du nicht abbauen!");
    }

    @Test
    void shopAndMailboxChestsAreGuardedAndForgottenWhenBroken() throws Exception {
        start();
        player("Alice");
        player("Bob");
        // The shop and the mailbox belong to different players, so each one is broken once by the
        // other player.
        run("setblock 1 64 1 CHEST", "fill 1 64 1 DIAMOND 1", "look Alice 1 64 1", "Alice: /shop create 5",
                "setblock 2 64 1 CHEST", "look Bob 2 64 1", "Bob: /mail setbox", "break Bob 1 64 1", "break Alice 2 64 1");
        assertSaid("Das ist ein Kistenshop! Nur der Besitzer kann ihn abbauen.");
        assertSaid("[Alice] [VeldeTor] [Post] Briefkasten-Eintrag aus der Datenbank entfernt.");
        // Alice breaking her own shop removes its entry. A fresh chest placed at the same spot is
        // then no shop.
        run("break Alice 1 64 1", "setblock 1 64 1 CHEST", "look Alice 1 64 1", "Alice: /shop info");
        assertSaid("[Shop] Kistenshop automatisch aus der Datenbank entfernt.");
        assertSaid("Diese Kiste ist kein Shop!");
        run("setblock 3 64 1 CHEST", "look Bob 3 64 1", "Bob: /mail setbox", "break Bob 3 64 1");
        assertSaid("[Bob] [VeldeTor] [Post] Dein Briefkasten wurde entfernt (DB bereinigt).");
    }

    @Test
    void explosionsSpareRegionsShopsAndMailboxes() throws Exception {
        start();
        owner("Alice");
        select("Alice", "0 64 0", "0 64 0");
        // Of the five blocks within radius 3, the stone in region kern, the shop chest and the
        // mailbox chest survive. Only the stone at 1 64 0 and the dirt at 2 64 2 are destroyed.
        run("Alice: /mztool define region kern", "setblock 0 64 0 STONE", "setblock 1 64 0 STONE",
                "setblock 0 64 1 CHEST", "fill 0 64 1 DIAMOND 1", "look Alice 0 64 1", "Alice: /shop create 5",
                "setblock 1 64 1 CHEST", "look Alice 1 64 1", "Alice: /mail setbox", "setblock 2 64 2 DIRT",
                "explode 1 64 1 3", "chest 0 64 1", "chest 1 64 1");
        assertSaid("explosion destroyed 2 blocks");
        // The shop chest keeps its name and its diamond, and the mailbox chest stays, empty.
        assertSaid("chest 0 64 1 \"[Shop] DIAMOND x1 → 5.00 €\": [0=1x DIAMOND]");
        assertSaid("chest 1 64 1: []");
    }

    @Test
    void walkingIntoAPortalTeleportsAndEndsATpaWarmUpThenACooldownFollows() throws Exception {
        start();
        owner("Alice");
        select("Alice", "50 64 50", "50 64 50");
        run("Alice: /mztool define portal tor nether 5 70 5 90");
        player("Bob");
        // Bob reaches the portal block while his tpa warm-up is running.
        run("Bob: /tpa Alice", "Alice: /tpaccept", "move Bob 49.5 64 50.5", "move Bob 50.5 64 50.5", "info Bob");
        assertSaid("[Bob] Du wurdest durch das Portal 'tor' teleportiert!");
        assertSaid("Bob at nether 5.0 70.0 5.0");
        // The portal trip counts as movement, so the warm-up is cancelled.
        ticks(20);
        assertSaid("Teleport abgebrochen – du hast dich bewegt!");
        // Stepping onto the portal again at once leaves Bob in world, because of the cooldown.
        // Alice has no cooldown and is sent through.
        run("move Bob 50.5 64 50.5 world");
        assertEquals("[Server] Bob is at world 50.5 64.0 50.5", last("Bob is at"));
        run("move Alice 50.5 64 50.5");
        assertSaid("Alice is at nether 5.0 70.0 5.0");
    }
}
