// Stand-in for Paper's API, not the real one.
package org.bukkit.command;

import static net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText;

import java.util.function.Consumer;
import net.kyori.adventure.text.Component;

/**
 * A concrete class here, whereas Bukkit's ConsoleCommandSender is an interface.
 */
public class ConsoleCommandSender implements CommandSender {
    private final Consumer<String> out;

    public ConsoleCommandSender(Consumer<String> out) {
        this.out = out;
    }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public void sendMessage(Component message) { out.accept("[console] " + plainText().serialize(message)); }
}
