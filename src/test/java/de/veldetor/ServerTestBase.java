package de.veldetor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.veldetor.models.PlayerAccount;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

/**
 * Runs VeldeTor (target/classes, with its plugin.yml) on the stand-in server in a temporary folder; the tests
 * type console lines and read what was printed.
 */
abstract class ServerTestBase {
    @TempDir
    Path dir;
    final List<String> out = Collections.synchronizedList(new ArrayList<>());
    private Console console;

    /** Starts the server; config holds YAML lines for plugins/VeldeTor/config.yml, the rest keeps its defaults. */
    void start(String... config) throws Exception {
        if (config.length > 0) {
            Path file = dir.resolve("plugins/VeldeTor/config.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, String.join("\n", config));
        }
        Server server = new Server(dir.toFile(), out::add);
        console = new Console(server);
        server.loadPlugin(new File("target/classes"));
    }

    void restart() throws Exception {
        run("stop");
        start();
    }

    @AfterEach
    void stop() {
        if (console != null) console.run("stop");
    }

    void run(String... lines) {
        for (String line : lines) console.run(line);
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) Bukkit.getServer().tick();
    }

    /** Joins and registers (password geheim1); the player is logged in. */
    void player(String name) {
        run("join " + name, name + ": /register geheim1 geheim1");
    }

    /** A logged-in owner holding the selection stick. */
    void owner(String name) {
        player(name);
        run("mzadmin setrank " + name + " INHABER", name + ": /mztool get");
    }

    /** Pos1 and Pos2 with the stick. */
    void select(String owner, String pos1, String pos2) {
        run("click " + owner + " right " + pos1, "click " + owner + " left " + pos2);
    }

    PlayerAccount account(String name) {
        return VeldeTor.getInstance().getAuthManager().getAccount(Bukkit.getPlayerExact(name).getUniqueId());
    }

    void assertSaid(String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), () -> "expected \"" + text + "\" in:\n" + String.join("\n", out));
    }

    void assertNotSaid(String text) {
        assertFalse(out.stream().anyMatch(l -> l.contains(text)), () -> "unexpected \"" + text + "\" in:\n" + String.join("\n", out));
    }

    /** The last line that contains text. */
    String last(String text) {
        synchronized (out) {
            for (int i = out.size() - 1; i >= 0; i--) if (out.get(i).contains(text)) return out.get(i);
        }
        throw new AssertionError("no line with \"" + text + "\"");
    }
}
