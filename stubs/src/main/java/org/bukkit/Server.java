// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Stand-in for the Paper server: worlds, players, one plug-in, events, commands and the scheduler. It runs
 * in a folder (plugins/ lies below it) and prints everything that a receiver gets to one output.
 */
public class Server {
    private final File root;
    private final Consumer<String> out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<String, Player> known = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private JavaPlugin plugin;

    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        worlds.put("world", new World("world"));
        Bukkit.setServer(this);
    }

    public File getRoot() { return root; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    public Player getPlayer(UUID uuid) { return online.get(uuid); }
    public World getWorld(String name) { return worlds.get(name); }
    public World createWorld(WorldCreator creator) { return worlds.computeIfAbsent(creator.name(), World::new); }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public synchronized void print(String line) { out.accept(line); }

    public static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }
    public static String stripLegacy(String s) { return s.replaceAll("§[0-9a-fk-orA-FK-OR]", ""); }

    /** A plug-in logger: prints "[Name] message", with the level when it is not INFO. */
    public Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                print("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage());
                if (r.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().stripTrailing());
                }
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        return logger;
    }

    /** Loads the plug-in from its jar (or classes folder) and enables it. */
    public void loadPlugin(File jar) throws Exception {
        plugin = PluginLoader.load(this, jar);
        print("[Server] Enabling " + plugin.getName());
        PluginLoader.enable(plugin);
    }

    /** A player joins at the spawn of "world", or where it left; known players keep what they had. */
    public Player join(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        World world = worlds.get("world");
        p = known.computeIfAbsent(name, n -> new Player(this, n, world.getSpawnLocation()));
        p.setOnline(true);
        online.put(p.getUniqueId(), p);
        print("[Server] " + name + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** A player leaves: the PlayerQuitEvent runs while it is still online, then it is gone. */
    public void quit(Player p) {
        if (!online.containsKey(p.getUniqueId())) return;
        print("[Server] " + p.getName() + " left");
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p.getUniqueId());
        p.setOnline(false);
    }

    /** Runs "name args" for the sender; a false result prints the usage of plugin.yml, as on Paper. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        String label = parts[0].toLowerCase();
        PluginCommand cmd = plugin == null || !plugin.isEnabled() ? null : plugin.getCommand(label);
        if (cmd == null || cmd.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            if (!cmd.getExecutor().onCommand(sender, cmd, label, args) && !cmd.getUsage().isEmpty())
                for (String line : cmd.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + plugin.getName(), t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    public void tick() { scheduler.tick(); }

    /** Disables the plug-in, then lets the players go without further events. */
    public void stop() {
        if (plugin != null) PluginLoader.disable(plugin);
        scheduler.shutdown();
        online.values().forEach(p -> p.setOnline(false));
        online.clear();
        print("[Server] Stopped");
    }
}
