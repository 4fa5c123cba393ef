// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import org.bukkit.OfflinePlayer;

/** Stand-in for the Paper API: a team with a prefix and its members' names. */
public class Team {
    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private Component prefix = Component.empty();

    Team(Scoreboard board, String name) { this.board = board; this.name = name; }

    public String getName() { return name; }
    public Component prefix() { return prefix; }
    public void prefix(Component prefix) { this.prefix = prefix == null ? Component.empty() : prefix; }
    public boolean hasEntry(String entry) { return entries.contains(entry); }

    public void addPlayer(OfflinePlayer player) {
        Team old = board.getEntryTeam(player.getName());
        if (old != null) old.entries.remove(player.getName());
        entries.add(player.getName());
    }

    public boolean removePlayer(OfflinePlayer player) { return entries.remove(player.getName()); }
}
