/*
 * Serves two commands through one executor: the command named warps lists every warp with its
 * world, and any other command name teleports the player to the warp named by the first argument.
 * Both paths require a player sender with a logged-in account.
 */
package de.veldetor.commands;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;
import de.veldetor.models.Warp;
import de.veldetor.utils.MessageUtil;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarpCommand implements CommandExecutor {

    private final VeldeTor plugin;

    public WarpCommand(VeldeTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                              String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Nur für Spieler!");
            return true;
        }

        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        if (account == null) {
            msg(player, plugin.getConfigManager().getNotLoggedInMessage());
            return true;
        }

        // The registered command name is compared, not the label, so an alias of warps still lists
        // instead of teleporting.
        if (command.getName().equalsIgnoreCase("warps")) {
            List<Warp> warps = plugin.getWarpManager().getAllWarps();
            if (warps.isEmpty()) { msg(player, "<yellow>Keine Warps definiert.</yellow>"); return true; }
            msg(player, "<gold>Verfügbare Warps:</gold>");
            warps.forEach(w -> msg(player, "  <white>/warp " + w.getName() + "</white> <gray>→ " + w.getWorld() + "</gray>"));
            return true;
        }

        if (args.length < 1) { msg(player, "<red>Benutzung: /warp <name></red>"); return true; }

        // Only args[0] is used; extra arguments are ignored, and a false result is reported as an
        // unknown warp.
        boolean success = plugin.getWarpManager().teleportTo(player, args[0]);
        if (success) msg(player, "<green>Zu Warp '" + args[0] + "' teleportiert!</green>");
        else msg(player, "<red>Warp '" + args[0] + "' nicht gefunden! Alle Warps: /warps</red>");
        return true;
    }

    private void msg(Player p, String text) {
        MessageUtil.send(p, plugin.getConfigManager().getPrefix() + text);
    }
}
