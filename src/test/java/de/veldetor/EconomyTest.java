/*
 * Checks the money features end to end: plots that an owner defines and players buy and sell back,
 * payments between logged-in players, and chest shops that are created, inspected, used and
 * removed. Players start with 500.00 €, which the balances below build on.
 */
package de.veldetor;

import org.junit.jupiter.api.Test;

class EconomyTest extends ServerTestBase {

    @Test
    void plotsAreListedBoughtOncePerPlayerAndSoldBackAtTheRefund() throws Exception {
        // The refund share is set to 75%, so a plot bought for 100 sells back for 75.
        start("plot:", "  sell_refund_percent: 75");
        owner("Alice");
        select("Alice", "30 64 30", "32 66 32");
        run("Alice: /mztool define plot p1 100");
        select("Alice", "40 64 40", "42 66 42");
        run("Alice: /mztool define plot p2 1000");
        player("Bob");
        // In order: info and sell fail without a plot, list shows both plots, and p2 at 1000 is
        // too expensive. The unknown "nix" fails. "P1" buys p1 despite the case, and the reply
        // echoes the typed name. A second plot is refused. Info shows the sell value 75.00, and
        // the balance is 500 − 100 = 400.
        run("Bob: /plot info", "Bob: /plot sell", "Bob: /plot list", "Bob: /plot buy p2", "Bob: /plot buy nix",
                "Bob: /plot buy P1", "Bob: /plot buy p2", "Bob: /plot info", "Bob: /balance");
        assertSaid("Du besitzt kein Grundstück. Verfügbare: /plot list");
        assertSaid("Du besitzt kein Grundstück!");
        assertSaid("Verfügbare Grundstücke (2):");
        assertSaid("p1 – 100.00 € | world (30,30 → 32,32)");
        assertSaid("Nicht genug Geld! Preis: 1000.00 € | Dein Konto: 500.00 €");
        assertSaid("Grundstück 'nix' nicht gefunden!");
        assertSaid("Grundstück 'P1' gekauft!");
        assertSaid("Du besitzt bereits Grundstück 'p1'!");
        assertSaid("Verkaufswert (75%): 75.00 €");
        assertSaid("Dein Kontostand: 400.00 €");
        player("Carl");
        // Carl cannot buy Bob's plot. Bob's sale refunds 75, giving 400 + 75 = 475. p1 is listed
        // for sale again, so the list shows two plots.
        run("Carl: /plot buy p1", "Bob: /plot sell", "Bob: /balance", "Carl: /plot list");
        assertSaid("Dieses Grundstück steht nicht zum Verkauf!");
        assertSaid("Erstattung (75%): 75.00 €");
        assertSaid("Dein Kontostand: 475.00 €");
        assertSaid("Verfügbare Grundstücke (2):");
    }

    @Test
    void payMovesMoneyBetweenLoggedInPlayers() throws Exception {
        start();
        player("Alice");
        player("Bob");
        // Alice ends at 500 − 120.50 = 379.50 and Bob at 620.50. In order after the first payment:
        // 1000 exceeds her funds, −1 is not above zero, paying herself is refused, Carl is
        // offline, and "x" is no number.
        run("Alice: /pay Bob 120.5", "Alice: /pay Bob 1000", "Alice: /pay Bob -1", "Alice: /pay Alice 1",
                "Alice: /pay Carl 1", "Alice: /pay Bob x", "Bob: /balance");
        assertSaid("[Alice] [VeldeTor] Du hast 120.50 € an Bob überwiesen.");
        assertSaid("[Bob] [VeldeTor] Alice hat dir 120.50 € überwiesen!");
        assertSaid("Dein neues Guthaben: 379.50 €");
        assertSaid("Nicht genug Geld! Guthaben: 379.50 €");
        assertSaid("Der Betrag muss größer als 0 sein!");
        assertSaid("Du kannst dir nicht selbst Geld überweisen!");
        assertSaid("Spieler 'Carl' ist nicht online!");
        assertSaid("Ungültiger Betrag!");
        assertSaid("[Bob] [VeldeTor] Dein Kontostand: 620.50 €");
        // Bob is still online after logout but not logged in, so he cannot receive money.
        run("Bob: /logout", "Alice: /pay Bob 1");
        assertSaid("Dieser Spieler ist nicht eingeloggt!");
    }

    @Test
    void chestShopsAreCreatedShownAndRemovedByTheirOwner() throws Exception {
        start();
        player("Alice");
        // "look" aims Alice at the chest. In order: creating on the empty chest fails, the chest
        // is filled with three diamonds, and price 0 fails. Price 25 succeeds, and a later create
        // on the same chest is refused. The shop sells DIAMOND x1 per purchase, and the chest's
        // name shows item and price while its contents stay untouched.
        run("setblock 1 64 1 CHEST", "look Alice 1 64 1", "Alice: /shop create 25", "fill 1 64 1 DIAMOND 3",
                "Alice: /shop create 0", "Alice: /shop create 25", "Alice: /shop create 30", "Alice: /shop info", "chest 1 64 1");
        assertSaid("Die Kiste muss mindestens ein Item enthalten");
        assertSaid("Preis muss größer als 0 sein!");
        assertSaid("Shop erstellt! Preis: 25.00 €");
        assertSaid("Diese Kiste ist bereits ein Shop!");
        assertSaid("Item: DIAMOND x1");
        assertSaid("chest 1 64 1 \"[Shop] DIAMOND x1 → 25.00 €\": [0=3x DIAMOND]");
        // The chest at 4 64 5 is refused as too far from Alice.
        run("setblock 4 64 5 CHEST", "fill 4 64 5 STONE 1", "look Alice 4 64 5", "Alice: /shop create 1");
        assertSaid("Die Kiste ist zu weit entfernt!");
        player("Bob");
        // Bob cannot remove Alice's shop; Alice can. Afterwards info says the chest is no shop,
        // and the chest has lost its shop name but kept its items.
        run("look Bob 1 64 1", "Bob: /shop remove", "look Alice 1 64 1", "Alice: /shop remove", "Alice: /shop info", "chest 1 64 1");
        assertSaid("Das ist nicht dein Shop!");
        assertSaid("Shop entfernt!");
        assertSaid("Diese Kiste ist kein Shop!");
        assertSaid("[Server] chest 1 64 1: [0=3x DIAMOND]");
    }

    @Test
    void rightClickBuysItemToBuyerMoneyToSeller() throws Exception {
        start();
        player("Alice");
        // A price of 200 and two diamonds in stock. Bob buys twice, leaving 500 − 400 = 100, and
        // his third click fails for lack of money. Alice ends at 500 + 400 = 900. Her own click
        // gets the owner hint instead of a purchase.
        run("setblock 1 64 1 CHEST", "fill 1 64 1 DIAMOND 2", "look Alice 1 64 1", "Alice: /shop create 200");
        player("Bob");
        run("click Bob right 1 64 1", "click Bob right 1 64 1", "click Bob right 1 64 1", "click Alice right 1 64 1",
                "info Bob", "chest 1 64 1", "Bob: /balance", "Alice: /balance");
        assertSaid("Gekauft! DIAMOND x1 für 200.00 €.");
        assertSaid("Nicht genug Geld! Benötigt: 200.00 €");
        assertSaid("inventory: [0=2x DIAMOND]");
        assertSaid("[Bob] [VeldeTor] Dein Kontostand: 100.00 €");
        assertSaid("[Alice] [VeldeTor] Dein Kontostand: 900.00 €");
        assertSaid("Deine Kiste – du kannst sie normal öffnen und auffüllen.");
        // Bob now has 100 + 500 = 600. The empty chest reports sold out, and Alice's balance is
        // unchanged though she is offline.
        run("mzadmin give Bob 500", "quit Alice", "click Bob right 1 64 1", "mzadmin balance Alice");
        assertSaid("Shop ist ausverkauft!");
        assertSaid("Kontostand von Alice: 900.00 €");
        // Bob already holds 2 diamonds, so 2302 more fill exactly 36 slots of 64 (2304). The
        // purchase then fails for a full inventory, and Bob keeps 600.
        run("fill 1 64 1 DIAMOND 1", "give Bob DIAMOND 2302", "click Bob right 1 64 1", "mzadmin balance Bob");
        assertSaid("Dein Inventar ist voll!");
        assertSaid("Kontostand von Bob: 600.00 €");
    }
}
