// Stand-in for Paper's API, not the real one.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** sendMessage(Component) comes from Audience; each sender overrides it. */
public interface CommandSender extends Audience {
    boolean hasPermission(String permission);

    String getName();
}
