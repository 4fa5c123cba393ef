// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.command;

/** Stand-in for the Paper API: a command's name and usage. */
public class Command {
    private final String name;
    private final String usage;

    protected Command(String name, String usage) {
        this.name = name; this.usage = usage;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }
}
