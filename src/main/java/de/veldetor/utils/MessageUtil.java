/*
 * Turns MiniMessage markup into Adventure components and delivers them as chat messages, titles or
 * action-bar text. Every sender method goes through `parse`, which uses the one parser held in
 * `MINI_MESSAGE`.
 */
package de.veldetor.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends MiniMessage strings (e.g. "<red>Text</red>") as Adventure components. Unknown tags such as
 * "<passwort>" stay as plain text.
 */
public final class MessageUtil {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private MessageUtil() {}

    public static Component parse(String text) { return MINI_MESSAGE.deserialize(text); }

    public static void send(CommandSender sender, String text) { sender.sendMessage(parse(text)); }

    public static void sendTitle(Player player, String title, String subtitle) {
        // Title and subtitle are parsed separately. `Title.title` with only two components uses
        // Adventure's default fade-in, stay and fade-out times.
        player.showTitle(Title.title(parse(title), parse(subtitle)));
    }

    public static void sendActionBar(Player player, String text) { player.sendActionBar(parse(text)); }
}
