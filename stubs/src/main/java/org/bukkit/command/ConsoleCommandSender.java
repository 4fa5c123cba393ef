// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

/** Stand-in for the Paper API: the console; what it is sent is printed as "[Console] ...". */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public void sendMessage(String message) { server.print("[Console] " + Server.stripLegacy(message)); }
    @Override public void sendMessage(Component message) { server.print("[Console] " + Server.plain(message)); }
    @Override public String getName() { return "CONSOLE"; }
}
