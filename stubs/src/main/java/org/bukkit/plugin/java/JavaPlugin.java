// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Stand-in for the Paper API: the base of a plug-in's main class, set up by PluginLoader before onEnable. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;
    boolean enabled;

    final void init(Server server, String name, File dataFolder, URLClassLoader loader, Logger logger, Map<String, PluginCommand> commands) {
        this.server = server; this.name = name; this.dataFolder = dataFolder;
        this.loader = loader; this.logger = logger; this.commands = commands;
    }

    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public final String getName() { return name; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return enabled; }
    public final Server getServer() { return server; }

    /** A command of plugin.yml, or null for any other name. */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    /** A file packed in the plug-in's own jar, or null. */
    public InputStream getResource(String filename) {
        try {
            URL url = loader.findResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) { return null; }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    /** Copies config.yml out of the jar, only when the file is missing. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            if (in == null) throw new IllegalArgumentException("config.yml is not in the plug-in jar");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
