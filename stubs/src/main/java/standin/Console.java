// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Team;

/**
 * Stand-in for the Paper server's console: loads the plug-in jar named on the command line and runs each line
 * of standard input on the server thread between ticks, acting for the console or for players.
 */
public class Console {
    private static final long TICK_NANOS = 50_000_000L;
    private final Server server;

    public Console(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar paper-standin-server.jar <plugin.jar>");
            System.exit(2);
        }
        Server server = new Server(new File("."), System.out::println);
        Console console = new Console(server);
        server.loadPlugin(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l = in.readLine(); l != null; l = in.readLine()) lines.add(l);
            } catch (IOException ignored) { }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String l = lines.poll(); l != null; l = lines.poll()) {
                if (!console.run(l)) System.exit(0);
            }
            next = console.tickAt(next);
        }
    }

    /** Waits for the next tick's time, then ticks. */
    private long tickAt(long next) {
        next += TICK_NANOS;
        long delay = next - System.nanoTime();
        if (delay > 0) LockSupport.parkNanos(delay);
        server.tick();
        return next;
    }

    /** Runs one line; false once the server has stopped. */
    public boolean run(String line) {
        String l = line.strip();
        if (l.isEmpty() || l.startsWith("#")) return true;
        try {
            int colon = l.indexOf(':');
            if (colon > 0 && !l.substring(0, colon).contains(" ")) {
                act(player(l.substring(0, colon)), l.substring(colon + 1).strip());
                return true;
            }
            String[] a = l.split("\\s+");
            switch (a[0].toLowerCase()) {
                case "stop" -> { server.stop(); return false; }
                case "join" -> server.join(a[1]);
                case "quit" -> server.quit(player(a[1]));
                case "move" -> move(player(a[1]), new Location(a.length > 5 ? world(a[5]) : player(a[1]).getWorld(),
                        num(a[2]), num(a[3]), num(a[4]), player(a[1]).getLocation().getYaw(), player(a[1]).getLocation().getPitch()));
                case "look" -> player(a[1]).setTarget(block(player(a[1]).getWorld(), a, 2));
                case "click" -> click(player(a[1]), a[2].equalsIgnoreCase("right"), a.length > 5 ? block(player(a[1]).getWorld(), a, 3) : null);
                case "break" -> breakBlock(player(a[1]), block(player(a[1]).getWorld(), a, 2));
                case "place" -> place(player(a[1]), block(player(a[1]).getWorld(), a, 2), Material.valueOf(a[5].toUpperCase()));
                case "setblock" -> block(a.length > 5 ? world(a[5]) : world("world"), a, 1).setType(Material.valueOf(a[4].toUpperCase()));
                case "fill" -> chest(block(world("world"), a, 1)).addItem(new ItemStack(Material.valueOf(a[4].toUpperCase()), Integer.parseInt(a[5])));
                case "give" -> player(a[1]).getInventory().addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()), Integer.parseInt(a[3])));
                case "hold" -> player(a[1]).getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
                case "info" -> info(player(a[1]));
                case "chest" -> {
                    Block b = block(world("world"), a, 1);
                    Inventory inv = chest(b);
                    Component name = ((Chest) b.getState()).customName();
                    server.print("[Server] chest " + b.getX() + " " + b.getY() + " " + b.getZ()
                            + (name == null ? "" : " \"" + Server.plain(name) + "\"") + ": " + contents(inv.getContents()));
                }
                case "explode" -> explode(new Location(world("world"), num(a[1]) + 0.5, num(a[2]) + 0.5, num(a[3]) + 0.5), num(a[4]));
                case "wait" -> {
                    long next = System.nanoTime();
                    // Ticks run back to back at 20 per second of the given time, so "wait 1.5"
                    // runs 30 ticks before the next line is read.
                    for (long t = Math.round(num(a[1]) * 20); t > 0; t--) next = tickAt(next);
                }
                default -> server.dispatchCommand(server.getConsoleSender(), l.startsWith("/") ? l.substring(1) : l);
            }
        } catch (RuntimeException e) {
            server.print("[Server] Cannot run '" + l + "': " + e.getMessage());
        }
        return true;
    }

    /** A player types a command ("/...") or chats. */
    private void act(Player p, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent e = call(new PlayerCommandPreprocessEvent(p, text));
            // The original text is dispatched even if a handler changed the event's message,
            // unlike Paper, which runs the command from the event's message after the handlers.
            if (!e.isCancelled()) server.dispatchCommand(p, text.substring(1));
            return;
        }
        // The chat event is fired here on the server thread between ticks, unlike Paper, where
        // player chat fires AsyncChatEvent off the main thread, so handlers here never race the
        // tick.
        if (call(new AsyncChatEvent(p, Component.text(text))).isCancelled()) return;
        Component shown = Component.text("<").append(p.displayName()).append(Component.text("> " + text));
        server.getOnlinePlayers().forEach(o -> o.sendMessage(shown));
    }

    /** The player walks there unless the move is cancelled or a handler teleported it meanwhile. */
    private void move(Player p, Location to) {
        Location from = p.getLocation();
        PlayerMoveEvent e = call(new PlayerMoveEvent(p, from, to));
        Location now = p.getLocation();
        boolean teleported = now.getWorld() != from.getWorld() || now.distanceSquared(from) > 0;
        // The move uses e.getTo(), so a handler that sets a new destination redirects the walk.
        if (!e.isCancelled() && !teleported) p.teleport(e.getTo());
        server.print("[Server] " + p.getName() + (e.isCancelled() ? " stays at " : " is at ") + p.getLocation());
    }

    private void click(Player p, boolean right, Block b) {
        Action action = b == null ? (right ? Action.RIGHT_CLICK_AIR : Action.LEFT_CLICK_AIR)
                : (right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK);
        ItemStack hand = p.getInventory().getItemInMainHand();
        PlayerInteractEvent e = call(new PlayerInteractEvent(p, action, hand.isEmpty() ? null : hand, b, EquipmentSlot.HAND));
        server.print("[Server] click " + (e.isCancelled() ? "cancelled" : "done"));
    }

    private void breakBlock(Player p, Block b) {
        boolean cancelled = call(new BlockBreakEvent(b, p)).isCancelled();
        // The block just becomes AIR and nothing drops, unlike survival play on Paper, where a
        // broken block drops its items unless the event says otherwise.
        if (!cancelled) b.setType(Material.AIR);
        server.print("[Server] break " + b.getX() + " " + b.getY() + " " + b.getZ() + (cancelled ? " cancelled" : " done"));
    }

    private void place(Player p, Block b, Material type) {
        boolean cancelled = call(new BlockPlaceEvent(b, p)).isCancelled();
        // The placed type comes from the typed line and nothing is taken from the player's
        // inventory, unlike survival play on Paper, where the held stack shrinks by one.
        if (!cancelled) b.setType(type);
        server.print("[Server] place " + b.getX() + " " + b.getY() + " " + b.getZ() + (cancelled ? " cancelled" : " done"));
    }

    /** The non-air blocks within the radius are offered; those left in the event's list become AIR. */
    private void explode(Location at, double radius) {
        List<Block> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            Block b = at.getWorld().getBlockAt(at.getBlockX() + x, at.getBlockY() + y, at.getBlockZ() + z);
            // Every non-air block inside the sphere is offered, whatever its blast resistance,
            // unlike Paper, where explosions skip resistant blocks such as obsidian.
            if (x * x + y * y + z * z <= radius * radius && !b.getType().isAir()) blocks.add(b);
        }
        EntityExplodeEvent e = call(new EntityExplodeEvent(at, blocks));
        if (e.isCancelled()) blocks.clear();
        blocks.forEach(b -> b.setType(Material.AIR));
        server.print("[Server] explosion destroyed " + blocks.size() + " blocks");
    }

    private void info(Player p) {
        Team team = server.getScoreboardManager().getMainScoreboard().getEntryTeam(p.getName());
        server.print("[Server] " + p.getName() + " at " + p.getLocation() + " | name: " + Server.plain(p.displayName())
                + " | list: " + Server.plain(p.playerListName())
                + " | team: " + (team == null ? "-" : team.getName() + " \"" + Server.plain(team.prefix()) + "\""));
        ItemStack held = p.getInventory().getItemInMainHand();
        server.print("[Server]   holding (slot " + p.getInventory().getHeldItemSlot() + "): " + (held.isEmpty() ? "nothing" : held)
                + " | inventory: " + contents(p.getInventory().getContents()));
    }

    private static String contents(ItemStack[] items) {
        StringJoiner j = new StringJoiner(", ", "[", "]");
        for (int i = 0; i < items.length; i++) if (items[i] != null) j.add(i + "=" + items[i]);
        return j.toString();
    }

    private <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private World world(String name) {
        World w = server.getWorld(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private static Block block(World w, String[] a, int i) {
        return w.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static Inventory chest(Block b) {
        if (!(b.getState() instanceof Chest c)) throw new IllegalArgumentException("no chest there");
        return c.getInventory();
    }

    private static double num(String s) { return Double.parseDouble(s); }
}
