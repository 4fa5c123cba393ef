/*
 * Drives the admin commands through console lines and checks the printed output after each step:
 * paged help, rank changes, jailing and release, temporary passwords, kicks and balance changes.
 * Each test starts a fresh server and creates players with the base class helpers. Some tests then
 * run server ticks so that scheduled checks see changed account times.
 */
package de.veldetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class AdminTest extends ServerTestBase {

    @Test
    void helpIsPagedAndShowsAdminEntriesToOwnersOnly() throws Exception {
        start();
        player("Bob");
        // Page 9 lies past the end and is answered with the last page, 4 of 4. Owners get a fifth
        // page carrying the admin commands.
        run("Bob: /mzhelp", "Bob: /mzhelp 9");
        assertSaid("MZ Essentials Hilfe (Seite 1/4)");
        assertSaid("Weiter: /mzhelp 2");
        assertSaid("MZ Essentials Hilfe (Seite 4/4)");
        assertSaid("/warp <name> – Zu einem Ort teleportieren");
        assertNotSaid("Admin-Befehle");
        owner("Alice");
        run("Alice: /mzhelp 5");
        assertSaid("MZ Essentials Hilfe (Seite 5/5)");
        assertSaid("/mztool list <typ> – Definitionen auflisten");
    }

    @Test
    void setRankChangesRoleAndPrefixAndIsForOwnersOnly() throws Exception {
        start();
        player("Bob");
        // Lines without a "Name:" prefix run as console commands, so only the first one is Bob's
        // own attempt, and it fails for lack of rank. The lowercase "bob gast" still succeeds, so
        // both the player name and the rank are matched regardless of case.
        run("Bob: /mzadmin setrank Bob INHABER", "mzadmin setrank Bob KAISER", "mzadmin setrank Niemand GAST",
                "mzadmin setrank bob gast", "info Bob");
        assertSaid("[Bob] [VeldeTor] Keine Berechtigung!");
        assertSaid("Ungültiger Rang! Gültige Ränge: GAST, BEWOHNER, INHABER");
        assertSaid("Spieler 'Niemand' nicht gefunden!");
        assertSaid("[Bob] [VeldeTor] Dein Rang wurde auf GAST geändert!");
        assertSaid("name: Bob | list: [Gast] Bob | team: mze_gast \"[Gast] \"");
        // A rank set while Bob is offline takes effect at his next join. After logging in he can
        // use /mzadmin and sees its subcommand list.
        run("quit Bob", "mzadmin setrank Bob INHABER", "join Bob", "Bob: /login geheim1", "Bob: /mzadmin");
        assertSaid("Befehle: setrank, jail, unjail, resetpw, kick, balance, give, take");
    }

    @Test
    void jailSendsToTheCellAndReleasesWhenTheTimeIsUp() throws Exception {
        start();
        owner("Alice");
        // The cell point is where Alice stands inside the selection. The released prisoner is
        // expected back at the warp point 0.5 64 0.5 defined next.
        select("Alice", "40 64 40", "42 66 42");
        run("move Alice 41.5 64 41.5", "Alice: /mztool define jailcell zelle1", "move Alice 0.5 64 0.5",
                "Alice: /mztool define warp spawn");
        player("Bob");
        // Slot 40 is the off-hand slot. The torch checks that this slot is also taken away in jail
        // and given back on release.
        Bukkit.getPlayerExact("Bob").getInventory().setItem(40, new ItemStack(Material.TORCH, 5));
        // In order: an unknown cell fails, a non-numeric minute count fails, and the last line
        // jails Bob for one minute. That last jail empties his inventory and puts him at the cell
        // point.
        run("give Bob DIAMOND 2", "mzadmin jail Bob keinezelle", "mzadmin jail Bob zelle1 x", "mzadmin jail Bob zelle1 1",
                "info Bob");
        assertSaid("Fehler: Zelle nicht gefunden oder kein Gefängnis definiert!");
        assertSaid("Ungültige Minutenangabe!");
        assertSaid("[Bob title] Du bist jetzt im Gefängnis! | Dauer: 1 Minuten");
        assertSaid("Bob at world 41.5 64.0 41.5");
        assertSaid("inventory: []");
        // Moving the jail end to the current epoch second and running 600 ticks lets the scheduled
        // release check find it without waiting the full minute.
        account("Bob").setJailUntil(System.currentTimeMillis() / 1000L);
        ticks(600);
        run("info Bob");
        assertSaid("[Bob] Du wurdest aus dem Gefängnis entlassen!");
        assertSaid("Bob at world 0.5 64.0 0.5");
        assertSaid("inventory: [0=2x DIAMOND, 40=5x TORCH]");
        // Bob was already released, so unjailing him again is refused.
        run("mzadmin unjail Bob");
        assertSaid("Dieser Spieler ist nicht im Gefängnis!");
    }

    @Test
    void unjailReleasesAtOnceAndAJailedPlayerStaysInTheCell() throws Exception {
        start();
        owner("Alice");
        select("Alice", "40 64 40", "42 66 42");
        run("move Alice 41.5 64 41.5", "Alice: /mztool define jailcell zelle1");
        player("Bob");
        // Jailing without cell or minutes uses 30 minutes. The move to 42.5 stays inside the
        // selection and is allowed. The move to 50 64 50 leaves it, and info afterwards shows Bob
        // back at the cell point 41.5.
        run("mzadmin jail Bob", "move Bob 42.5 64 42.5", "move Bob 50 64 50");
        ticks(1);
        run("info Bob");
        assertSaid("Bob wurde für 30 Minuten eingesperrt.");
        assertSaid("Bob is at world 42.5 64.0 42.5");
        // Splitting at " |" keeps only the position part of the info line.
        assertEquals("[Server] Bob at world 41.5 64.0 41.5", last("Bob at world").split(" \\|")[0]);
        run("mzadmin unjail Bob", "move Bob 50 64 50");
        ticks(1);
        assertSaid("Bob wurde freigelassen.");
        assertEquals("[Server] Bob is at world 50.0 64.0 50.0", last("Bob is at"));
        run("info Bob");
        assertEquals("[Server] Bob at world 50.0 64.0 50.0", last("Bob at world").split(" \\|")[0]);
        // Bob is jailed while joined but not logged in, then unjailed after login. The two
        // diamonds saved at quit must still come back through this sequence.
        run("give Bob DIAMOND 2", "quit Bob", "join Bob", "mzadmin jail Bob", "Bob: /login geheim1", "mzadmin unjail Bob");
        ticks(1);
        run("info Bob");
        assertTrue(last("holding").endsWith("inventory: [0=2x DIAMOND]"), last("holding"));
    }

    @Test
    void resetPwGivesATemporaryPasswordThatLogsIn() throws Exception {
        // A limit of two wrong logins locks Bob's account. The temporary password from resetpw
        // then logs him in, so the reset lifts the lock.
        start("auth:", "  max_login_attempts: 2");
        player("Bob");
        run("Bob: /logout", "Bob: /login falsch", "Bob: /login falsch", "mzadmin resetpw bob");
        // Removes everything up to "Passwort: ", leaving just the temporary password.
        String temp = last("Temporäres Passwort:").replaceAll(".*Passwort: ", "");
        run("Bob: /login " + temp);
        assertEquals(10, temp.length());
        assertSaid("[Bob] [VeldeTor] Eingeloggt!");
    }

    @Test
    void kickTellsTheReason() throws Exception {
        start();
        player("Bob");
        // The first kick removes Bob. The second kick finds no online player, and Bob's own
        // command line is refused by the console.
        run("mzadmin kick Bob spam im chat", "mzadmin kick Bob", "Bob: /balance");
        assertSaid("[Bob kicked] Du wurdest gekickt! Grund: spam im chat");
        assertSaid("Bob wurde gekickt (Grund: spam im chat).");
        assertSaid("Spieler nicht online!");
        assertSaid("Bob is not online");
    }

    @Test
    void balanceGiveAndTake() throws Exception {
        start();
        player("Bob");
        // 500 start + 10.50 − 100 + 1 = 411.50. The take of 600 exceeds the balance and "viel" is
        // no number, so neither changes anything. The give of 1 works while Bob is offline.
        run("mzadmin give Bob 10.5", "mzadmin take Bob 600", "mzadmin take Bob 100", "mzadmin give Bob viel",
                "quit Bob", "mzadmin give Bob 1", "mzadmin balance Bob");
        assertSaid("10.50 € an Bob überwiesen.");
        assertSaid("Spieler hat nicht genug Geld!");
        assertSaid("100.00 € von Bob abgezogen.");
        assertSaid("Ungültiger Betrag!");
        assertSaid("Kontostand von Bob: 411.50 €");
    }
}
