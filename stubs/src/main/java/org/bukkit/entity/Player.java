// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for the Paper API: a player typed for on the stand-in console; what it is sent is printed as "[Name] ...". */
public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private Component displayName;
    private Component listName;
    private Block target;
    private boolean online;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.location = location;
        this.displayName = Component.text(name);
        this.listName = Component.text(name);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    public boolean isOnline() { return online; }
    /** Stand-in internals: set by the server on join and quit. */
    public void setOnline(boolean online) { this.online = online; }

    public PlayerInventory getInventory() { return inventory; }
    public EntityEquipment getEquipment() { return inventory; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean teleport(Location to) { location = to.clone(); return true; }

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name == null ? Component.text(this.name) : name; }
    public Component playerListName() { return listName; }
    public void playerListName(Component name) { listName = name == null ? Component.text(this.name) : name; }

    /** Stand-in internals: the block the player now looks at (console line "look"). */
    public void setTarget(Block block) { target = block; }

    /** The non-air block looked at when its nearest point lies within range of the eyes, else null. */
    public Block getTargetBlockExact(int maxDistance) {
        if (target == null || target.getWorld() != getWorld() || target.getType().isAir()) return null;
        double ex = location.getX(), ey = location.getY() + 1.62, ez = location.getZ();
        double dx = ex - Math.max(target.getX(), Math.min(ex, target.getX() + 1));
        double dy = ey - Math.max(target.getY(), Math.min(ey, target.getY() + 1));
        double dz = ez - Math.max(target.getZ(), Math.min(ez, target.getZ() + 1));
        return Math.sqrt(dx * dx + dy * dy + dz * dz) <= maxDistance ? target : null;
    }

    public void kick(Component reason) {
        if (!online) return;
        server.print("[" + name + " kicked] " + Server.plain(reason).replace('\n', ' '));
        server.quit(this);
    }

    @Override public void sendMessage(String message) { server.print("[" + name + "] " + Server.stripLegacy(message)); }
    @Override public void sendMessage(Component message) { server.print("[" + name + "] " + Server.plain(message)); }
    @Override public void sendActionBar(Component message) { server.print("[" + name + " actionbar] " + Server.plain(message)); }

    @Override public void showTitle(Title title) {
        server.print("[" + name + " title] " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }
}
