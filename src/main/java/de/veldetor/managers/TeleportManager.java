/*
 * Runs player-to-player teleport requests: a sender asks, the target accepts or denies, and an
 * accepted request starts a warmup countdown that moves the sender to the target unless he moves
 * or either player leaves. Pending requests are keyed by target UUID with the sender as value, so
 * a target holds at most one request and a newer sender replaces an older one. Request timestamps
 * share those keys, and a repeating task drops requests older than the configured timeout. Warmup
 * tasks and start positions are keyed by sender UUID.
 */
package de.veldetor.managers;

import de.veldetor.VeldeTor;
import de.veldetor.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TeleportManager {

    private final VeldeTor plugin;

    /**
     * Maps target UUID to the UUID of the player asking to come to that target.
     */
    private final Map<UUID, UUID> pendingRequests = new HashMap<>();
    /**
     * Uses the same keys as pendingRequests; the timeout task removes entries from both together.
     */
    private final Map<UUID, Long> requestTimestamps = new HashMap<>();
    private final Map<UUID, BukkitTask> warmupTasks = new HashMap<>();
    private final Map<UUID, Location> warmupLocations = new HashMap<>();

    public TeleportManager(VeldeTor plugin) {
        this.plugin = plugin;
        startTimeoutCleanup();
    }

    public enum TpaResult {
        SUCCESS, TARGET_NOT_FOUND, TARGET_NOT_LOGGED_IN, ALREADY_PENDING, SELF
    }

    public TpaResult sendRequest(Player sender, String targetName) {
        if (sender.getName().equalsIgnoreCase(targetName)) return TpaResult.SELF;
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) return TpaResult.TARGET_NOT_FOUND;
        if (!plugin.getAuthManager().isLoggedIn(target.getUniqueId())) return TpaResult.TARGET_NOT_LOGGED_IN;

        UUID existingRequest = pendingRequests.get(target.getUniqueId());
        // Only a repeat by the same sender counts as pending; a different sender falls through and
        // overwrites the target's current request.
        if (sender.getUniqueId().equals(existingRequest)) return TpaResult.ALREADY_PENDING;

        pendingRequests.put(target.getUniqueId(), sender.getUniqueId());
        // Any new request resets the target's timeout clock, including one from a different
        // sender.
        requestTimestamps.put(target.getUniqueId(), System.currentTimeMillis());

        MessageUtil.send(target, "<yellow>" + sender.getName() + " möchte zu dir teleportieren.</yellow>");
        MessageUtil.send(target, "<green>/tpaccept</green> <gray>annehmen |</gray> <red>/tpdeny</red> <gray>ablehnen</gray>");
        return TpaResult.SUCCESS;
    }

    public enum AcceptResult {
        SUCCESS, NO_REQUEST, SENDER_OFFLINE
    }

    public AcceptResult accept(Player target) {
        UUID senderUUID = pendingRequests.get(target.getUniqueId());
        if (senderUUID == null) return AcceptResult.NO_REQUEST;

        Player sender = Bukkit.getPlayer(senderUUID);
        // A sender who went offline has his request dropped so the target is not left holding a
        // dead entry.
        if (sender == null || !sender.isOnline()) {
            pendingRequests.remove(target.getUniqueId());
            requestTimestamps.remove(target.getUniqueId());
            return AcceptResult.SENDER_OFFLINE;
        }

        pendingRequests.remove(target.getUniqueId());
        requestTimestamps.remove(target.getUniqueId());

        int warmupSeconds = plugin.getConfigManager().getTpaWarmupSeconds();
        // A cloned copy of the start position is what the countdown compares against each second.
        warmupLocations.put(senderUUID, sender.getLocation().clone());
        MessageUtil.send(sender, "<yellow>Teleport in " + warmupSeconds + " Sekunden... Nicht bewegen!</yellow>");
        MessageUtil.send(target, "<green>Teleport-Anfrage angenommen!</green>");

        // With a delay and period of 20 ticks the task runs once a second, starting one second
        // after acceptance; with a warmup of 3 the countdown shows 2, then 1, and teleports on the
        // third run, about three seconds in.
        BukkitTask task = new BukkitRunnable() {
            int countdown = warmupSeconds;
            public void run() {
                // Either player leaving stops the countdown and clears the sender's warmup state.
                if (!sender.isOnline() || !target.isOnline()) { cancel(); cleanupWarmup(senderUUID); return; }
                Location startLoc = warmupLocations.get(senderUUID);
                // A squared distance of 0.25 means moving more than 0.5 blocks cancels the
                // teleport; so does a change of world, where no distance can be measured.
                if (startLoc != null && (sender.getWorld() != startLoc.getWorld()
                        || sender.getLocation().distanceSquared(startLoc) > 0.25)) {
                    MessageUtil.send(sender, "<red>Teleport abgebrochen – du hast dich bewegt!</red>");
                    cancel(); cleanupWarmup(senderUUID); return;
                }
                countdown--;
                if (countdown > 0) {
                    MessageUtil.sendActionBar(sender, "<yellow>Teleport in " + countdown + "s...</yellow>");
                } else {
                    // The target's location is read at the moment of teleport, so the sender
                    // follows the target even if the target moved during warmup.
                    sender.teleport(target.getLocation());
                    MessageUtil.send(sender, "<green>Du wurdest zu " + target.getName() + " teleportiert!</green>");
                    cancel(); cleanupWarmup(senderUUID);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);

        // The handle is stored after scheduling; cleanupWarmup removes it once the task ends.
        warmupTasks.put(senderUUID, task);
        return AcceptResult.SUCCESS;
    }

    public boolean deny(Player target) {
        // Both maps are cleared for the target whether or not a request existed.
        UUID senderUUID = pendingRequests.remove(target.getUniqueId());
        requestTimestamps.remove(target.getUniqueId());
        if (senderUUID == null) return false;
        Player sender = Bukkit.getPlayer(senderUUID);
        if (sender != null)
            MessageUtil.send(sender, "<red>" + target.getName() + " hat deine Teleport-Anfrage abgelehnt.</red>");
        return true;
    }

    private void cleanupWarmup(UUID uuid) {
        warmupTasks.remove(uuid);
        warmupLocations.remove(uuid);
    }

    private void startTimeoutCleanup() {
        // The timeout is read once at construction, so 60 seconds becomes 60000 ms for the whole
        // lifetime of this task.
        int timeoutMs = plugin.getConfigManager().getTpaTimeoutSeconds() * 1000;
        // Runs every 200 ticks, about ten seconds at 20 ticks per second, so a request can outlive
        // its timeout by up to that long.
        new BukkitRunnable() {
            public void run() {
                long now = System.currentTimeMillis();
                // Removing through the entry set while also removing the matching pendingRequests
                // key keeps both maps in step.
                requestTimestamps.entrySet().removeIf(entry -> {
                    if (now - entry.getValue() > timeoutMs) {
                        pendingRequests.remove(entry.getKey());
                        return true;
                    }
                    return false;
                });
            }
        }.runTaskTimer(plugin, 200L, 200L);
    }
}
