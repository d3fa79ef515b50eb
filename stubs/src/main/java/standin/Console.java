// Stand-in for the server console: it starts the stand-in server with the plug-in, the in-memory
// economy and one player, then reads one action a line from standard input, runs a server tick
// after each, and prints what the player would see. The README lists the actions.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {

    private final Server server;
    private final Economy economy = new Economy();
    private final Player player;
    private InventoryView shownView;
    private int playerMessagesShown;
    private int consoleMessagesShown;

    private Console(File folder) {
        server = new Server(folder);
        server.enablePlugin();
        economy.register();
        player = server.join("Alex");
        System.out.println("Alex joined; type actions, one a line (see the README)");
    }

    /** The argument is the server's folder; the plug-in's data goes to its plugins/ folder. */
    public static void main(String[] args) throws IOException {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLoggerName() + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        Console console = new Console(new File(args.length > 0 ? args[0] : "server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                console.act(line);
            } catch (RuntimeException e) {
                System.out.println("cannot do that: " + e);
            }
            // A real server ticks on its own about twenty times a second. Here time moves on by
            // exactly one tick after each non-blank input line, whether the action worked or
            // threw, so anything that waits for a later tick shows up only after the next line is
            // read.
            console.server.tick();
            console.show();
        }
        console.server.disablePlugin();
        console.show();
        System.out.println("server stopped");
    }

    private void act(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "console" -> server.dispatch(server.getConsoleSender(), line.trim().substring(7).trim().replaceFirst("^/", ""));
            case "tab" -> System.out.println("completions: " + server.tabComplete(player, line.substring(line.indexOf('/') + 1)));
            case "click" -> printCancelled(server.click(player, Integer.parseInt(words[1]), words[2].equals("right")));
            case "drag" -> printCancelled(server.drag(player, Integer.parseInt(words[1])));
            case "give" -> {
                Material material = Material.matchMaterial(words[1]);
                if (material == null) {
                    throw new IllegalArgumentException("no material " + words[1]);
                }
                int left = player.getInventory().addItem(new ItemStack(material, Integer.parseInt(words[2])))
                        .values().stream().mapToInt(ItemStack::getAmount).sum();
                System.out.println(left > 0 ? left + " did not fit" : "given");
            }
            case "money" -> {
                economy.depositPlayer(player, Double.parseDouble(words[1]));
                System.out.println("balance: " + economy.format(economy.getBalance(player)));
            }
            case "balance" -> System.out.println("balance: " + economy.format(economy.getBalance(player)));
            case "inv" -> {
                System.out.println("inventory:");
                printSlots(player.getInventory());
            }
            case "op", "deop" -> player.setOp(words[0].equals("op"));
            case "economy" -> {
                if (words[1].equals("off")) {
                    economy.unregister();
                } else {
                    economy.register();
                }
            }
            default -> {
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("unknown action");
                }
                server.dispatch(player, line.substring(1));
            }
        }
    }

    private static void printCancelled(InventoryInteractEvent event) {
        System.out.println(event.isCancelled() ? "cancelled by the server" : "not cancelled");
    }

    /** Prints the chat received since the last call, then the menu if another one is open now. */
    private void show() {
        playerMessagesShown = printNew("chat", player.messages(), playerMessagesShown);
        consoleMessagesShown = printNew("console", server.getConsoleSender().messages(), consoleMessagesShown);
        InventoryView view = player.getOpenInventory();
        if (view == shownView) {
            return;
        }
        shownView = view;
        if (view == null) {
            System.out.println("menu closed");
            return;
        }
        System.out.println("menu opened: \"" + plain(view.title()) + "\", " + view.getTopInventory().getSize() + " slots");
        printSlots(view.getTopInventory());
    }

    private static int printNew(String to, List<Component> messages, int shown) {
        for (Component message : messages.subList(shown, messages.size())) {
            System.out.println(to + ": " + plain(message));
        }
        return messages.size();
    }

    /** One line a slot; filler whose tooltip is hidden is summed up in one line. */
    private static void printSlots(Inventory inventory) {
        int filler = 0;
        Material fillerMaterial = null;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null) {
                continue;
            }
            if (meta.isHideTooltip()) {
                filler++;
                fillerMaterial = item.getType();
                continue;
            }
            StringBuilder text = new StringBuilder("  slot " + slot + ": " + item.getType() + " x" + item.getAmount());
            if (meta.displayName() != null) {
                text.append(" \"").append(plain(meta.displayName())).append('"');
            }
            if (meta.lore() != null) {
                meta.lore().forEach(lore -> text.append(" | ").append(plain(lore)));
            }
            System.out.println(text);
        }
        if (filler > 0) {
            System.out.println("  " + filler + " slots of " + fillerMaterial + " filler, tooltip hidden");
        }
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
