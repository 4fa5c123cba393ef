package org.bukkit.event;

/** Stand-in for the Paper API: something that happened on the server, passed to the listeners. */
public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
