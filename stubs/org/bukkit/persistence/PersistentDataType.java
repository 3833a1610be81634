// Stand-in for Paper's API, not the real one.
package org.bukkit.persistence;

/** P is the stored form, C the form the plug-in sees; the stand-in stores C as it is. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
