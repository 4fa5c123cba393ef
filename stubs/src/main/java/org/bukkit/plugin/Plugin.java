// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** Stand-in for the Paper API: a loaded plug-in. */
public interface Plugin {
    String getName();
    File getDataFolder();
    Logger getLogger();
    boolean isEnabled();
    void onEnable();
    void onDisable();
}
