/*
 * Base class for the plugin tests. Before each test runs, it creates a new server in a JUnit
 * temporary folder and fills the fields below. Helpers type commands, click raw slots, and read
 * the open menu, the config file and the messages a player received. Components are turned into
 * plain text for the asserts.
 */
package ua.brabetro.shopgui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-in as the stand-in server loads it from plugin.yml, then registers the economy
 * and joins one player, as a real server would after start-up.
 */
abstract class ShopServerTest {

    /**
     * JUnit gives each test a new empty directory, so every test starts from the plugin's own
     * default config.yml.
     */
    @TempDir
    File folder;
    Server server;
    ShopGuiPlugin plugin;
    Economy economy;
    Player player;

    @BeforeEach
    void startServer() {
        server = new Server(folder);
        plugin = (ShopGuiPlugin) server.enablePlugin();
        economy = new Economy();
        economy.register();
        player = server.join("Alex");
    }

    /** Types a command line without its slash, then lets a tick pass. */
    void type(CommandSender sender, String line) {
        server.dispatch(sender, line);
        server.tick();
    }

    /**
     * Fires a click on a raw slot of the player's open view and lets one tick pass, so that opens
     * and closes scheduled by the listener have run. It returns the event so tests can check
     * isCancelled.
     */
    InventoryClickEvent click(int rawSlot, boolean rightClick) {
        InventoryClickEvent event = server.click(player, rawSlot, rightClick);
        server.tick();
        return event;
    }

    Inventory top() {
        // This is null when the player has no open view, as after a menu has closed.
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getTopInventory();
    }

    Path configFile() {
        return new File(folder, "plugins/ShopGUI/config.yml").toPath();
    }

    void editConfig(String from, String to) throws IOException {
        // Every occurrence of from is replaced. A string that is not in the file leaves it
        // unchanged without an error.
        Files.writeString(configFile(), Files.readString(configFile()).replace(from, to));
    }

    String said() {
        return lastMessage(player.messages());
    }

    static String lastMessage(List<Component> messages) {
        // This is null when nothing has been received, so a string assertion fails against null
        // rather than throwing.
        return messages.isEmpty() ? null : plain(messages.get(messages.size() - 1));
    }

    static String plain(Component component) {
        // Plain text drops colours and decorations, so the asserts compare only the visible words.
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static String name(ItemStack item) {
        return plain(item.getItemMeta().displayName());
    }

    static List<String> lore(ItemStack item) {
        return item.getItemMeta().lore().stream().map(ShopServerTest::plain).toList();
    }
}
