package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Verwaltet Rang-Prefixe über Bukkit-Scoreboard-Teams.
 * Jeder Rang ist ein Team – wird der Rang geändert, wechselt der Prefix.
 */
public class RankManager {

    private final VeldeTor plugin;
    private Scoreboard scoreboard;

    public RankManager(VeldeTor plugin) {
        this.plugin = plugin;
        setupScoreboard();
    }

    // ── Setup ─────────────────────────────────────────────────────────────────

    private void setupScoreboard() {
        // Teams live on the main scoreboard, so any existing team with the same name is reused,
        // not recreated.
        scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

        // Für jeden Rang ein Team anlegen
        for (PlayerAccount.Role role : PlayerAccount.Role.values()) {
            // The team name is "mze_" plus the lowercased role name, e.g. GAST becomes "mze_gast".
            // applyPrefix builds the same names.
            String teamName = "mze_" + role.name().toLowerCase();
            Team team = scoreboard.getTeam(teamName);
            if (team == null) {
                team = scoreboard.registerNewTeam(teamName);
            }
            String prefix = plugin.getConfigManager().getRankPrefix(role);
            // The prefix is reset on every setup, so teams that already exist pick up the current
            // configured prefix. The trailing space separates the prefix from the player name.
            team.prefix(MessageUtil.parse(prefix + " "));
        }
    }

    // ── Prefix anwenden ───────────────────────────────────────────────────────

    /**
     * Setzt den korrekten Prefix für einen Spieler.
     *
     * @param player  Der Spieler
     * @param account Das Spieler-Account aus der DB
     */
    public void applyPrefix(Player player, PlayerAccount account) {
        // Spieler aus allen alten Teams entfernen
        for (PlayerAccount.Role role : PlayerAccount.Role.values()) {
            // The player is removed from every role team first, so only the team of the current
            // role remains.
            Team team = scoreboard.getTeam("mze_" + role.name().toLowerCase());
            if (team != null) team.removePlayer(player);
        }

        // In neues Team eintragen
        PlayerAccount.Role role = account != null ? account.getRole() : PlayerAccount.Role.GAST;
        Team team = scoreboard.getTeam("mze_" + role.name().toLowerCase());
        if (team != null) team.addPlayer(player);

        // Farbe auf Spielername anwenden (displayName + tabList)
        if (account != null) {
            // Display name and tab-list name are set only when an account is present.
            String color = plugin.getConfigManager().getRankColor(account.getRole());
            player.displayName(MessageUtil.parse(color + player.getName()));
            player.playerListName(MessageUtil.parse(
                    plugin.getConfigManager().getRankPrefix(account.getRole()) + " " + color + player.getName()));
        }
    }

}
