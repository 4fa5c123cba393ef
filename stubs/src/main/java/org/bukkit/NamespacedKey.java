// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit;

import java.util.Objects;

/** Stand-in for the Paper API: a namespace:key pair, the key of persistent data. */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace.toLowerCase();
        this.key = key.toLowerCase();
    }

    public static NamespacedKey fromString(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new NamespacedKey("minecraft", s) : new NamespacedKey(s.substring(0, i), s.substring(i + 1));
    }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }
    @Override public int hashCode() { return Objects.hash(namespace, key); }
    @Override public String toString() { return namespace + ":" + key; }
}
