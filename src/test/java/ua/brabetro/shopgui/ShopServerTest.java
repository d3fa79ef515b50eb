package ua.brabetro.shopgui;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plug-in as the stand-in server loads it, with an economy and one player. */
abstract class ShopServerTest {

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

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static String lastMessage(List<Component> messages) {
        return messages.isEmpty() ? null : plain(messages.get(messages.size() - 1));
    }
}
