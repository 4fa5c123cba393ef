/*
 * Covers start, stop and persistence. It checks the files written at start, that every command is
 * known to the server, that data survive a restart, and that a MySQL database keeps the same data
 * as the default file database.
 */
package de.veldetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTestBase {

    /**
     * Every command the plugin should declare. Each is run once from the console, and any "Unknown
     * command" line fails the test.
     */
    private static final String[] COMMANDS = {"login", "register", "logout", "changepassword", "deleteaccount",
            "forgotpassword", "resetpassword", "mzhelp", "mzadmin", "mztool", "plot", "balance", "pay", "shop", "mail",
            "tpa", "tpaccept", "tpdeny", "warp", "warps"};

    @Test
    void startWritesConfigAndDatabaseRegistersEverythingAndStopSaves() throws Exception {
        start();
        assertTrue(Files.exists(dir.resolve("plugins/VeldeTor/config.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/VeldeTor/database.db")));
        assertSaid("[5/5] Listener registriert.");
        assertSaid("MZ Essentials erfolgreich gestartet");
        assertNotSaid("nicht in plugin.yml gefunden");
        for (String command : COMMANDS) run(command);
        assertNotSaid("Unknown command");
        // Stopping must save the player sessions and close the database connection.
        run("stop");
        assertSaid("Spieler-Sessions gespeichert.");
        assertSaid("Datenbankverbindung geschlossen.");
    }

    @Test
    void dataSurvivesARestart() throws Exception {
        start();
        owner("Alice");
        select("Alice", "10 64 10", "12 66 12");
        run("Alice: /mztool define plot p1 100", "Alice: /mztool define warp markt");
        // `restart` stops the server and starts it again with the default configuration.
        // Definitions and the balance must come back from the database file.
        restart();
        run("join Alice", "Alice: /login geheim1", "Alice: /mztool list plots", "Alice: /warps", "Alice: /balance");
        assertSaid("p1 zum Verkauf (100.00 €)");
        assertSaid("/warp markt → world");
        assertSaid("Dein Kontostand: 500.00 €");
    }

    @Test
    void mysqlKeepsTheSameData() throws Exception {
        // Needs a MySQL server on localhost:3306 with a database named test.
        String url = "jdbc:mysql://localhost:3306/test?user=root&password=";
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            // Drops every table the plugin uses, so the run starts with an empty database.
            s.execute("DROP TABLE IF EXISTS players, inventories, reset_tokens, regions, plots, jail_cells, warps, "
                    + "portals, shops, mails, mailboxes, post_offices");
        }
        // `restart` calls `start` with no lines, but the config.yml written here stays in the
        // folder, so the restarted server still uses MySQL.
        String[] config = {"database:", "  type: mysql", "  mysql:", "    host: localhost", "    database: test"};
        start(config);
        player("Alice");
        run("give Alice DIAMOND 3", "quit Alice");
        restart();
        run("join Alice", "Alice: /login geheim1");
        ticks(1);
        run("info Alice");
        assertSaid("0=3x DIAMOND");
        // With MySQL configured, no database.db file may be created.
        assertTrue(Files.notExists(dir.resolve("plugins/VeldeTor/database.db")));
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT username FROM players")) {
            assertTrue(rs.next());
            assertEquals("Alice", rs.getString(1));
        }
    }
}
