// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** Stand-in for the Paper API: static access to the one running stand-in server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    /** The stand-in server sets itself here when it is built; a new one replaces the old. */
    public static void setServer(Server s) { server = s; }

    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
}
