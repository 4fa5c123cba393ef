/*
 * Starts and stops the plugin. onEnable stores the static instance, writes the default config,
 * builds the config and database managers, then the feature managers, then binds command names to
 * executors and registers the event listeners, logging each of the five steps. Commands, listeners
 * and managers all receive the plugin itself and can reach the other managers through its getters.
 * Each getter returns null until onEnable has built that manager. onDisable saves auth sessions
 * before closing the database, and skips either step if its manager was never created.
 */
package de.veldetor;

import de.veldetor.commands.AdminCommand;
import de.veldetor.commands.AuthCommand;
import de.veldetor.commands.EconomyCommand;
import de.veldetor.commands.HelpCommand;
import de.veldetor.commands.MailCommand;
import de.veldetor.commands.PlotCommand;
import de.veldetor.commands.ShopCommand;
import de.veldetor.commands.TeleportCommand;
import de.veldetor.commands.ToolCommand;
import de.veldetor.commands.WarpCommand;
import de.veldetor.database.DatabaseManager;
import de.veldetor.listeners.BlockProtectionListener;
import de.veldetor.listeners.InteractListener;
import de.veldetor.listeners.PlayerActionBlocker;
import de.veldetor.listeners.PlayerJoinQuitListener;
import de.veldetor.listeners.PortalListener;
import de.veldetor.managers.AuthManager;
import de.veldetor.managers.EconomyManager;
import de.veldetor.managers.JailManager;
import de.veldetor.managers.MailManager;
import de.veldetor.managers.PlotManager;
import de.veldetor.managers.PortalManager;
import de.veldetor.managers.ProtectionManager;
import de.veldetor.managers.RankManager;
import de.veldetor.managers.ShopManager;
import de.veldetor.managers.TeleportManager;
import de.veldetor.managers.WarpManager;
import de.veldetor.utils.ConfigManager;
import de.veldetor.utils.SelectionSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hauptklasse des VeldeTor-Plugins.
 * Initialisiert alle Manager, Commands und Listener.
 */
public final class VeldeTor extends JavaPlugin {

    /**
     * Set as the first step of onEnable, so getInstance returns null before enabling. onDisable
     * never clears it, so it still points at this plugin after shutdown.
     */
    private static VeldeTor instance;

    // ──────────────────────────────────────────────
    // Manager-Referenzen
    // ──────────────────────────────────────────────
    private DatabaseManager databaseManager;
    /**
     * Each manager field stays null until onEnable reaches its step. If enabling stops partway,
     * later fields remain null, which is why onDisable checks before using them.
     */
    private ConfigManager configManager;
    private AuthManager authManager;
    private RankManager rankManager;
    private PlotManager plotManager;
    private EconomyManager economyManager;
    private JailManager jailManager;
    private WarpManager warpManager;
    private MailManager mailManager;
    private ProtectionManager protectionManager;
    private ShopManager shopManager;
    private PortalManager portalManager;
    private TeleportManager teleportManager;

    // Temporäre Spieler-Bereichsauswahl
    private final Map<UUID, SelectionSession> selectionSessions = new HashMap<>();

    // ──────────────────────────────────────────────
    // Plugin-Lifecycle
    // ──────────────────────────────────────────────

    @Override
    public void onEnable() {
        // Assigned before any manager is constructed, so code run from those constructors can
        // already use getInstance.
        instance = this;
        // Start of the startup timer. For example, a start of 1000 and an end of 1250 logs 250ms.
        long start = System.currentTimeMillis();

        getLogger().info("╔══════════════════════════════════════╗");
        getLogger().info("║       MZ Essentials wird gestartet   ║");
        getLogger().info("╚══════════════════════════════════════╝");

        // 1. Konfiguration laden
        saveDefaultConfig();
        // saveDefaultConfig only writes the bundled config when none exists, so ConfigManager
        // always finds a config file and existing edits are kept.
        this.configManager = new ConfigManager(this);
        getLogger().info("[1/5] Konfiguration geladen.");

        // 2. Datenbank initialisieren
        this.databaseManager = new DatabaseManager(this);
        // The database is set up before any feature manager is created, so a manager that reads
        // data in its constructor finds it ready.
        databaseManager.initialize();
        getLogger().info("[2/5] Datenbank initialisiert.");

        // 3. Manager starten
        this.economyManager = new EconomyManager(this);
        // Built in this fixed order. A manager that calls a getter from its constructor sees only
        // the managers listed above it; later ones are still null at that point.
        this.protectionManager = new ProtectionManager(this);
        this.rankManager = new RankManager(this);
        this.plotManager = new PlotManager(this);
        this.jailManager = new JailManager(this);
        this.warpManager = new WarpManager(this);
        this.mailManager = new MailManager(this);
        this.shopManager = new ShopManager(this);
        this.portalManager = new PortalManager(this);
        this.teleportManager = new TeleportManager(this);
        // AuthManager is created last, after every other manager already exists.
        this.authManager = new AuthManager(this);
        getLogger().info("[3/5] Alle Manager initialisiert.");

        // 4. Commands registrieren
        registerCommands();
        getLogger().info("[4/5] Commands registriert.");

        // 5. Listener registrieren
        registerListeners();
        getLogger().info("[5/5] Listener registriert.");

        // Covers all five steps, from config loading to listener registration.
        long elapsed = System.currentTimeMillis() - start;
        getLogger().info("MZ Essentials erfolgreich gestartet in " + elapsed + "ms!");
    }

    @Override
    public void onDisable() {
        getLogger().info("MZ Essentials wird heruntergefahren...");

        // Alle Spieler-Sessions speichern
        if (authManager != null) {
            // Sessions are saved while the database manager is still open, because it is closed
            // only in the next step.
            authManager.saveAllSessions();
            getLogger().info("Spieler-Sessions gespeichert.");
        }

        // Datenbankverbindung schließen
        if (databaseManager != null) {
            // Closed last, after everything that might still write through it.
            databaseManager.close();
            getLogger().info("Datenbankverbindung geschlossen.");
        }

        getLogger().info("MZ Essentials wurde deaktiviert. Auf Wiedersehen!");
    }

    // ──────────────────────────────────────────────
    // Registrierung
    // ──────────────────────────────────────────────

    private void registerCommands() {
        // One instance of each of these executors is shared by several command names. For example,
        // the same AuthCommand handles all seven auth commands, so any state it keeps is shared
        // between them.
        AuthCommand authCmd = new AuthCommand(this);
        EconomyCommand ecoCmd = new EconomyCommand(this);
        TeleportCommand tpCmd = new TeleportCommand(this);
        WarpCommand warpCmd = new WarpCommand(this);

        // Auth-Commands
        registerCmd("login", authCmd);
        registerCmd("register", authCmd);
        registerCmd("logout", authCmd);
        registerCmd("changepassword", authCmd);
        registerCmd("deleteaccount", authCmd);
        registerCmd("forgotpassword", authCmd);
        registerCmd("resetpassword", authCmd);

        // Allgemeine Commands
        registerCmd("mzhelp", new HelpCommand(this));
        registerCmd("mzadmin", new AdminCommand(this));
        registerCmd("mztool", new ToolCommand(this));

        // Plot
        registerCmd("plot", new PlotCommand(this));

        // Economy
        registerCmd("balance", ecoCmd);
        registerCmd("pay", ecoCmd);

        // Shop
        registerCmd("shop", new ShopCommand(this));

        // Mail
        registerCmd("mail", new MailCommand(this));

        // Teleport
        registerCmd("tpa", tpCmd);
        registerCmd("tpaccept", tpCmd);
        registerCmd("tpdeny", tpCmd);

        // Warps
        registerCmd("warp", warpCmd);
        registerCmd("warps", warpCmd);
    }

    private void registerCmd(String name, CommandExecutor executor) {
        // Bukkit returns null for a name that is not declared in the plugin's plugin.yml.
        PluginCommand cmd = getCommand(name);
        if (cmd != null) {
            cmd.setExecutor(executor);
        } else {
            // A missing declaration only logs a warning, and registration of the other commands
            // continues.
            getLogger().warning("Command '" + name + "' nicht in plugin.yml gefunden!");
        }
    }

    private void registerListeners() {
        // Each listener is registered under this plugin, so Bukkit ties it to the plugin's
        // lifetime.
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new PlayerJoinQuitListener(this), this);
        pm.registerEvents(new PlayerActionBlocker(this), this);
        pm.registerEvents(new BlockProtectionListener(this), this);
        pm.registerEvents(new InteractListener(this), this);
        pm.registerEvents(new PortalListener(this), this);
    }

    // ──────────────────────────────────────────────
    // Getter
    // ──────────────────────────────────────────────

    public static VeldeTor getInstance() { return instance; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public ConfigManager getConfigManager() { return configManager; }
    public AuthManager getAuthManager() { return authManager; }
    public RankManager getRankManager() { return rankManager; }
    public PlotManager getPlotManager() { return plotManager; }
    public EconomyManager getEconomyManager() { return economyManager; }
    public JailManager getJailManager() { return jailManager; }
    public WarpManager getWarpManager() { return warpManager; }
    public MailManager getMailManager() { return mailManager; }
    public ProtectionManager getProtectionManager() { return protectionManager; }
    public ShopManager getShopManager() { return shopManager; }
    public PortalManager getPortalManager() { return portalManager; }
    public TeleportManager getTeleportManager() { return teleportManager; }
    /**
     * Returns the live HashMap, keyed by player UUID. Callers add and remove selection sessions on
     * it directly.
     */
    public Map<UUID, SelectionSession> getSelectionSessions() { return selectionSessions; }
}
