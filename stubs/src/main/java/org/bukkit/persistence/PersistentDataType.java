// Stand-in for the Paper server and its API (not served here): only what VeldeTor calls, written for this project.
package org.bukkit.persistence;

/** Stand-in for the Paper API: the type of a persistent value (only BOOLEAN is needed). */
public interface PersistentDataType<P, C> {
    Class<C> getComplexType();

    PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>() {
        @Override public Class<Boolean> getComplexType() { return Boolean.class; }
    };
}
