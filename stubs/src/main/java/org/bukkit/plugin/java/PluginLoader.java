// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Paper server's plug-in loading: plugin.yml from the jar, the main class through its own class loader. */
public final class PluginLoader {
    private PluginLoader() {}

    @SuppressWarnings("unchecked")
    public static JavaPlugin load(Server server, File jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException(jar + " holds no plugin.yml");
        Map<String, Object> desc;
        try (InputStream in = yml.openStream()) { desc = new Yaml().load(in); }

        String name = String.valueOf(desc.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(desc.get("main"))).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) desc.getOrDefault("commands", Map.of());
        cmds.forEach((cmd, info) -> {
            Map<String, Object> i = info == null ? Map.of() : info;
            commands.put(cmd.toLowerCase(), new PluginCommand(cmd, String.valueOf(i.getOrDefault("usage", ""))));
        });
        plugin.init(server, name, new File(server.getRoot(), "plugins/" + name), loader, server.logger(name), commands);
        return plugin;
    }

    /** Enables the plug-in; when onEnable throws, it is logged and the plug-in disabled, as on Paper. */
    public static void enable(JavaPlugin plugin) {
        plugin.enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disable(plugin);
        }
    }

    public static void disable(JavaPlugin plugin) {
        if (!plugin.enabled) return;
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        plugin.enabled = false;
    }
}
