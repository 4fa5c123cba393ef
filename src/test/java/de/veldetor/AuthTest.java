/*
 * Exercises account handling from join to deletion: registration, login with lockout and jail, an
 * inventory held back while logged out, password change, reset codes, the login timeout and the
 * limits on a player who has not logged in. Some tests edit the account object directly to skip
 * waiting, then run ticks so the scheduled checks see the change. Jail, lock and token times are
 * in epoch seconds; the join time is in milliseconds.
 */
package de.veldetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class AuthTest extends ServerTestBase {

    @Test
    void joinAsksNewPlayersToRegisterAndKnownOnesToLogIn() throws Exception {
        start();
        // A new player gets the register hint and the guest team. After registering, a rejoining
        // player gets the login hint and the Bewohner team, and holds nothing until logging in.
        run("join Alice", "info Alice");
        assertSaid("Registriere dich mit: /register");
        assertSaid("team: mze_gast \"[Gast] \"");
        run("Alice: /register geheim1 geheim1", "quit Alice", "join Alice", "info Alice");
        assertSaid("Bitte einloggen: /login <passwort>");
        assertSaid("list: [Bewohner] Alice | team: mze_bewohner \"[Bewohner] \"");
        assertTrue(last("holding").endsWith("inventory: []"));
    }

    @Test
    void registerChecksBothPasswordsTheirLengthCharactersAndExistingAccounts() throws Exception {
        start();
        // In order: mismatched passwords fail, three characters are under the minimum of six, and
        // the zero-width space is rejected by `PasswordUtil.isValidPassword` as a FORMAT
        // character. The fourth registration succeeds, and the fifth is refused because the
        // account exists.
        run("join Alice", "Alice: /register geheim1 geheim2", "Alice: /register abc abc",
                "Alice: /register geheim\u200B geheim\u200B", "Alice: /register geheim1 geheim1", "Alice: /register geheim1 geheim1");
        assertSaid("Die Passwörter stimmen nicht überein!");
        assertSaid("Passwort zu kurz! Mindestens 6 Zeichen.");
        assertSaid("Ungültiges Passwort! Nur druckbare Zeichen, keine Leerzeichen.");
        assertSaid("Registriert!");
        assertSaid("Du hast bereits einen Account! Nutze /login.");
        String hash = account("Alice").getPasswordHash();
        // The "$2a$" prefix shows the stored value is a bcrypt hash, not the password.
        assertTrue(hash.startsWith("$2a$"), hash);
    }

    @Test
    void wrongPasswordsLockTheAccountAndJailWhenACellExists() throws Exception {
        // With a limit of two, the second wrong login moves Bob to the cell. A correct password is
        // then refused while the lock lasts.
        start("auth:", "  max_login_attempts: 2");
        owner("Alice");
        select("Alice", "40 64 40", "42 66 42");
        run("move Alice 41.5 64 41.5", "Alice: /mztool define jailcell zelle1");
        player("Bob");
        run("give Bob EMERALD 2", "Bob: /logout", "Bob: /login falsch", "Bob: /login falsch");
        assertSaid("Falsches Passwort! (1/2 Versuche)");
        assertSaid("Zu viele Fehlversuche! Du wirst ins Gefängnis gebracht.");
        run("info Bob", "Bob: /login geheim1");
        assertSaid("Bob at world 41.5 64.0 41.5");
        assertSaid("Dein Account ist gesperrt. Noch ");
        // Clearing the lock lets the correct login through. While jailed Bob holds nothing, and
        // the emeralds given before logout return only after the release.
        account("Bob").setLockedUntil(null);
        run("Bob: /login geheim1", "quit Bob", "join Bob", "Bob: /login geheim1");
        ticks(1);
        run("info Bob");
        assertTrue(last("holding").endsWith("inventory: []"), last("holding"));
        account("Bob").setJailUntil(System.currentTimeMillis() / 1000L);
        ticks(600);
        run("info Bob");
        assertTrue(last("holding").endsWith("inventory: [0=2x EMERALD]"), last("holding"));
    }

    @Test
    void withoutACellTheLockAloneIsTold() throws Exception {
        // With a limit of one and no cell defined, the first wrong login locks the account without
        // jailing.
        start("auth:", "  max_login_attempts: 1");
        player("Bob");
        run("Bob: /logout", "Bob: /login falsch", "Bob: /login geheim1");
        assertSaid("Zu viele Fehlversuche! Dein Account wurde gesperrt.");
        assertSaid("Dein Account ist gesperrt.");
    }

    @Test
    void logoutSavesAndClearsTheInventoryAndLoginRestoresIt() throws Exception {
        start();
        player("Alice");
        // Slot 40 is the off-hand slot. The 70 bread fill one stack of 64 and put 6 in the next
        // slot. After login and one tick, everything is back in the same slots.
        Bukkit.getPlayerExact("Alice").getInventory().setItem(40, new ItemStack(Material.TORCH, 5));
        run("give Alice DIAMOND_BOOTS 1", "give Alice BREAD 70", "Alice: /logout", "info Alice");
        assertSaid("Ausgeloggt.");
        assertTrue(last("holding").endsWith("inventory: []"));
        run("Alice: /login geheim1");
        ticks(1);
        run("info Alice");
        assertTrue(last("holding").endsWith("inventory: [0=1x DIAMOND_BOOTS, 1=64x BREAD, 2=6x BREAD, 40=5x TORCH]"), last("holding"));
    }

    @Test
    void quitSavesTheInventoryForTheNextLogin() throws Exception {
        start();
        owner("Alice");
        // Quit saves the inventory: the owner's stick in slot 0 and the diamonds in slot 1 return
        // after login. The right click shows the stick still works as the selection tool.
        run("give Alice DIAMOND 3", "quit Alice", "join Alice", "info Alice");
        assertTrue(last("holding").endsWith("inventory: []"));
        run("Alice: /login geheim1");
        ticks(1);
        run("info Alice", "click Alice right 1 64 1");
        assertSaid("inventory: [0=1x STICK \"[MZ Auswahl-Werkzeug]\", 1=3x DIAMOND]");
        assertSaid("Pos1 gesetzt: 1, 64, 1");
    }

    @Test
    void changePasswordNeedsTheOldOne() throws Exception {
        start();
        player("Alice");
        // In order: a wrong old password fails, a too-short new one fails, then the change
        // succeeds. After that the old password counts as a failed attempt, 1 of the default 5.
        run("Alice: /changepassword falsch neuesPw1", "Alice: /changepassword geheim1 kurz",
                "Alice: /changepassword geheim1 neuesPw1", "Alice: /logout", "Alice: /login geheim1", "Alice: /login neuesPw1");
        assertSaid("Das alte Passwort ist falsch!");
        assertSaid("Ungültiges neues Passwort! Mindestens 6 Zeichen.");
        assertSaid("Passwort erfolgreich geändert!");
        assertSaid("Falsches Passwort! (1/5 Versuche)");
        assertSaid("Eingeloggt!");
    }

    @Test
    void deleteAccountKicksAndForgetsThePlayer() throws Exception {
        start();
        player("Alice");
        // A wrong password keeps the account, and the right one deletes it and kicks Alice. On
        // rejoining she gets the new-player greeting a second time.
        run("Alice: /deleteaccount falsch", "Alice: /deleteaccount geheim1", "join Alice");
        assertSaid("Falsches Passwort! Account wurde nicht gelöscht.");
        assertSaid("[Alice kicked] Account gelöscht.");
        assertEquals(2, out.stream().filter(l -> l.contains("Du bist neu hier")).count());
    }

    @Test
    void resetCodeSetsANewPasswordOnceAndOnlyWhileValid() throws Exception {
        start();
        player("Alice");
        // A code is handed out only while logged in. The second request, made after logout, is
        // answered with the login prompt and no code.
        run("Alice: /forgotpassword", "Alice: /logout", "Alice: /forgotpassword");
        assertEquals(1, out.stream().filter(l -> l.contains("Dein Reset-Code lautet")).count());
        assertEquals("[Alice] [VeldeTor] Bitte einloggen!", out.get(out.size() - 1));
        // Extracts the word following "/resetpassword" from the hint line.
        String code = last("Nutze: /resetpassword").replaceAll(".*/resetpassword (\\S+) .*", "$1");
        // In order: a wrong code fails, the right code sets the new password, and the same code
        // fails on reuse, so each code works once.
        run("Alice: /resetpassword falsch12 neuesPw1", "Alice: /resetpassword " + code + " neuesPw1",
                "Alice: /resetpassword " + code + " anderesPw1", "Alice: /login neuesPw1");
        assertEquals(2, out.stream().filter(l -> l.contains("Ungültiger oder abgelaufener Code!")).count());
        assertSaid("Passwort zurückgesetzt!");
        assertSaid("Eingeloggt!");
        run("Alice: /forgotpassword");
        code = last("Nutze: /resetpassword").replaceAll(".*/resetpassword (\\S+) .*", "$1");
        // A reset requested and used while logged in also changes the password, as the later login
        // with it shows.
        run("Alice: /resetpassword " + code + " drittesPw1", "quit Alice", "join Alice", "Alice: /login drittesPw1");
        assertEquals(2, out.stream().filter(l -> l.contains("Eingeloggt!")).count());
        // A token stored directly with an expiry one second before now is refused, counting as the
        // third failure.
        VeldeTor.getInstance().getDatabaseManager().saveResetToken(account("Alice").getUuid(), "alt12345",
                System.currentTimeMillis() / 1000L - 1);
        run("Alice: /logout", "Alice: /resetpassword alt12345 anderesPw1");
        assertEquals(3, out.stream().filter(l -> l.contains("Ungültiger oder abgelaufener Code!")).count());
    }

    @Test
    void playersWhoDoNotLogInAreWarnedAndKickedTogether() throws Exception {
        // With a ten-second timeout, the first checks warn in the action bar. Moving both join
        // times back 10 000 ms makes the next check kick both players.
        start("auth:", "  login_timeout_seconds: 10");
        player("Alice");
        player("Bob");
        run("quit Alice", "quit Bob", "join Alice", "join Bob");
        ticks(20);
        assertSaid("[Alice actionbar] Noch 10 Sekunden zum Einloggen!");
        account("Alice").setJoinedAt(System.currentTimeMillis() - 10_000);
        account("Bob").setJoinedAt(System.currentTimeMillis() - 10_000);
        ticks(20);
        assertSaid("[Alice kicked] Du wurdest wegen Inaktivität gekickt. Bitte einloggen!");
        assertSaid("[Bob kicked] Du wurdest wegen Inaktivität gekickt. Bitte einloggen!");
    }

    @Test
    void aPlayerNotLoggedInIsHeld() throws Exception {
        start();
        player("Bob");
        // A move to another block is held back at 0.5 64 0.5, while the move to 0.9 64 0.9, inside
        // the same block, goes through. The chat line is not delivered, the chat and /balance each
        // get the login prompt, and the chest click is cancelled.
        run("join Alice", "move Alice 5 64 5", "move Alice 0.9 64 0.9", "Alice: hallo", "Alice: /balance",
                "setblock 1 64 1 CHEST", "click Alice right 1 64 1");
        assertSaid("Alice stays at world 0.5 64.0 0.5");
        assertSaid("Alice is at world 0.9 64.0 0.9");
        assertNotSaid("<Alice> hallo");
        assertEquals(2, out.stream().filter(l -> l.equals("[Alice] [VeldeTor] Bitte einloggen!")).count());
        assertSaid("click cancelled");
        // Registering logs Alice in, so her chat now reaches Bob and her starting balance of
        // 500.00 € is shown.
        run("Alice: /register geheim1 geheim1", "Alice: hallo", "Alice: /balance");
        assertSaid("[Bob] <Alice> hallo");
        assertSaid("Dein Kontostand: 500.00 €");
    }
}
