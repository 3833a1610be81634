// Stand-in for PlaceholderAPI, not the real one.
package me.clip.placeholderapi;

import java.util.*;
import java.util.regex.*;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    // %identifier_params%: the identifier ends at the first underscore, params may hold more.
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]*)%");
    // One registry per JVM; each new stand-in server empties it.
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new HashMap<>();

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    public static void unregisterAll() { EXPANSIONS.clear(); }

    /** Unknown identifiers and null answers leave the placeholder as written. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
            m.appendReplacement(result, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(result).toString();
    }
}
