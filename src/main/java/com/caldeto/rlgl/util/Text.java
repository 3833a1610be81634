package com.caldeto.rlgl.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Turns the '&' colour-coded texts of messages.yml and the code into components.
 */
public final class Text {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private Text() {
    }

    public static Component component(String text) {
        return LEGACY.deserialize(text == null ? "" : text);
    }

    public static void send(CommandSender sender, String text) {
        sender.sendMessage(component(text));
    }

    /**
     * The whole line is clickable, so the prefix and suffix keep their own colours.
     */
    public static void sendClickableCommand(CommandSender sender, String prefix, String command, String suffix) {
        sender.sendMessage(clickableCommand(prefix + command + suffix, command));
    }

    /**
     * A command with <...> or [...] parts still needs input, so only the part before them is
     * suggested into the chat box; a complete command runs on click.
     */
    public static Component clickableCommand(String display, String command) {
        int open = command.replace('[', '<').indexOf('<');
        ClickEvent click = open < 0 ? ClickEvent.runCommand(command) : ClickEvent.suggestCommand(command.substring(0, open));
        String hint = open < 0 ? "&7Click to run &f" + command : "&7Click to fill in &f" + command;
        return component(display).clickEvent(click).hoverEvent(HoverEvent.showText(component(hint)));
    }

    public static String pointString(Location location) {
        return location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ();
    }
}
