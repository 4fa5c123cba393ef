// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Stand-in for the Paper API: who runs a command; an Adventure Audience. */
public interface CommandSender extends Audience {
    void sendMessage(String message);
    String getName();
}
