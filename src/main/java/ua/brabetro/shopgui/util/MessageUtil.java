/*
 * Reads the messages section of config.yml and turns message and menu text into Adventure
 * Components. Text may mix legacy & codes, &#RRGGBB colours and MiniMessage tags: the legacy codes
 * are rewritten as MiniMessage tags first, and a colour code resets the formatting before it, as
 * it does in legacy text. Italics stay off unless the text turns them on, since the client shows
 * item names and lore in italics by default.
 */
package ua.brabetro.shopgui.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

public final class MessageUtil {

    /** Group 1 is a hex colour, group 2 a legacy code. */
    private static final Pattern LEGACY_PATTERN = Pattern.compile("&#([0-9a-fA-F]{6})|&([0-9a-fA-Fk-oK-OrR])");
    private static final String LEGACY_CODES = "0123456789abcdefklmnor";
    private static final String[] LEGACY_TAGS = {
            "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
            "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};

    private final JavaPlugin plugin;
    private Map<String, String> messages = Map.of();

    public MessageUtil(JavaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
    }

    /** Rereads the messages section; callers reload the config first. */
    public void reload() {
        Map<String, String> loaded = new HashMap<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("messages");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                String text = section.getString(key);
                if (text != null) {
                    loaded.put(key, text);
                }
            }
        }
        this.messages = loaded;
    }

    public String getRaw(String key, String fallback) {
        return messages.getOrDefault(key, fallback);
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    /** A key missing from the file is sent as the key's name, so the gap shows. */
    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(parseGui(getRaw(key, key), placeholders));
    }

    public Component parseGui(String text) {
        return parseGui(text, Map.of());
    }

    public Component parseGui(String text, Map<String, String> placeholders) {
        String replaced = text;
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            replaced = replaced.replace(placeholder.getKey(), placeholder.getValue());
        }
        String miniMessage = LEGACY_PATTERN.matcher(replaced).replaceAll(match -> {
            if (match.group(1) != null) {
                return "<reset><#" + match.group(1) + ">";
            }
            int code = LEGACY_CODES.indexOf(match.group(2).toLowerCase(Locale.ROOT));
            // Codes 0-f are colours.
            return (code < 16 ? "<reset><" : "<") + LEGACY_TAGS[code] + ">";
        });
        return MiniMessage.miniMessage().deserialize(miniMessage)
                .decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
