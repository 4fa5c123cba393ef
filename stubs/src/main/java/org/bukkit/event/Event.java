// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.event;

/** Stand-in for the Paper API: something that happened on the server, passed to the listeners. */
public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
