// Stand-in for PlaceholderAPI, not the real one.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    /** Null leaves the placeholder unresolved. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() { return PlaceholderAPI.registerExpansion(this); }
}
