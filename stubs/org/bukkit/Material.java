// Stand-in for Paper's API, not the real one.
package org.bukkit;

public enum Material {
    AIR, STICK, BLAZE_ROD, BAMBOO, SPECTRAL_ARROW, DIAMOND
}
