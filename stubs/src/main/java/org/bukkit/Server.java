// Stand-in for the Paper server: it loads the one plug-in that plugin.yml on the classpath names,
// joins players, hands typed command lines to the plug-in, fires inventory clicks and drags, and
// runs scheduled tasks when it ticks. Tests and the stand-in console drive the plug-in through it.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager(pluginManager);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<Player> players = new ArrayList<>();
    private JavaPlugin plugin;

    /** A server whose plug-ins keep their data under folder/plugins/. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in that plugin.yml names (main, name, commands) and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin enablePlugin() {
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            Map<String, Object> description = new Yaml().load(Objects.requireNonNull(in, "plugin.yml"));
            String name = (String) description.get("name");
            Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, name, new File(folder, "plugins/" + name), commands.keySet());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in that plugin.yml names", e);
        }
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin() {
        plugin.onDisable();
    }

    public Player join(String name) {
        Player player = new Player(name);
        players.add(player);
        return player;
    }

    /** Runs a command line typed without its slash, such as "shop reload". */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for a partly typed command line; a trailing space asks for the next word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The player clicks a raw slot of the open view: the top inventory first, then their own. */
    public InventoryClickEvent click(Player player, int rawSlot, boolean rightClick) {
        InventoryClickEvent event = new InventoryClickEvent(openView(player), rawSlot, rightClick);
        pluginManager.callEvent(event);
        return event;
    }

    /** The player drags the item on their cursor across one raw slot of the open view. */
    public InventoryDragEvent drag(Player player, int rawSlot) {
        InventoryDragEvent event = new InventoryDragEvent(openView(player), Collections.singleton(rawSlot));
        pluginManager.callEvent(event);
        return event;
    }

    private static InventoryView openView(Player player) {
        return Objects.requireNonNull(player.getOpenInventory(), "the player has no inventory open");
    }

    /** Runs the tasks that were scheduled before this tick. */
    public void tick() {
        scheduler.runDueTasks();
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
