package de.veldetor.listeners;

import de.veldetor.VeldeTor;
import de.veldetor.models.PlayerAccount;
import de.veldetor.utils.MessageUtil;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Holds players who are not logged in: no moving to another block, no chat, no commands but the
 * log-in ones, no clicks. Keeps logged-in jailed players in their cell.
 */
public class PlayerActionBlocker implements Listener {

    private static final Set<String> ALLOWED_COMMANDS = Set.of("login", "register", "forgotpassword", "resetpassword");

    private final VeldeTor plugin;

    public PlayerActionBlocker(VeldeTor plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST, so the later listeners (portals) see the move already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onMove(PlayerMoveEvent event) {
        // Looking around within the same block stays free.
        if (!event.hasExplicitlyChangedBlock()) return;
        Player player = event.getPlayer();
        PlayerAccount account = plugin.getAuthManager().getLoggedInAccount(player.getUniqueId());
        if (account == null) {
            event.setCancelled(true);
            return;
        }
        // During the event the player still stands at the start, so the cell is checked once the move is done.
        if (account.isJailed()) {
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (account.isJailed() && !plugin.getJailManager().isInJailCell(player, account))
                    plugin.getJailManager().teleportToJail(player, account);
            });
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        if (isLoggedIn(event.getPlayer())) return;
        event.setCancelled(true);
        sendNotLoggedIn(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (isLoggedIn(event.getPlayer())) return;
        // "/Login pw" → "login"
        String name = event.getMessage().substring(1).split(" ", 2)[0].toLowerCase();
        if (ALLOWED_COMMANDS.contains(name)) return;
        event.setCancelled(true);
        sendNotLoggedIn(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent event) {
        if (!isLoggedIn(event.getPlayer())) event.setCancelled(true);
    }

    private boolean isLoggedIn(Player player) {
        return plugin.getAuthManager().isLoggedIn(player.getUniqueId());
    }

    private void sendNotLoggedIn(Player player) {
        MessageUtil.send(player, plugin.getConfigManager().getPrefix() + plugin.getConfigManager().getNotLoggedInMessage());
    }
}
