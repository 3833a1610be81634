// Stand-in for Paper's API, not the real one.
package org.bukkit;

public enum Material {
    STICK, BLAZE_ROD, BAMBOO, SPECTRAL_ARROW
}
