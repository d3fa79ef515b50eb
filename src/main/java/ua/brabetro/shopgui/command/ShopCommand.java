/*
 * Executor and tab completer of /shop: with no arguments a player gets the main menu, and
 * "/shop reload" reparses config.yml for senders holding shopgui.reload.
 */
package ua.brabetro.shopgui.command;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ua.brabetro.shopgui.ShopGuiPlugin;
import ua.brabetro.shopgui.economy.EconomyHook;
import ua.brabetro.shopgui.gui.ShopMenuService;
import ua.brabetro.shopgui.util.MessageUtil;

public final class ShopCommand implements CommandExecutor, TabCompleter {

    /**
     * The same node gates both the reload branch and its tab completion, so a sender without it is
     * never offered the word.
     */
    private static final String RELOAD_PERMISSION = "shopgui.reload";

    private final ShopGuiPlugin plugin;
    private final ShopMenuService menuService;
    private final EconomyHook economyHook;
    private final MessageUtil messageUtil;

    public ShopCommand(ShopGuiPlugin plugin, ShopMenuService menuService, EconomyHook economyHook,
                       MessageUtil messageUtil) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.menuService = Objects.requireNonNull(menuService, "menuService");
        this.economyHook = Objects.requireNonNull(economyHook, "economyHook");
        this.messageUtil = Objects.requireNonNull(messageUtil, "messageUtil");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /shop opens the menu only for a Player, and every other sender gets the
        // players-only message. Each branch returns true, so the server never prints the command's
        // own usage text.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                menuService.openMainMenu(player);
            } else {
                messageUtil.send(sender, "players-only");
            }
            return true;
        }

        // The subcommand matches in any letter case, but only as the sole argument: "reload now"
        // falls through to the usage message.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // The permission is checked before reloadShop, so nothing is reparsed for a refused
            // sender.
            if (!sender.hasPermission(RELOAD_PERMISSION)) {
                messageUtil.send(sender, "no-permission");
                return true;
            }
            plugin.reloadShop();
            // Sent after the reload, so the answer uses the reparsed messages.
            messageUtil.send(sender, "reloaded");
            // A missing economy does not stop the reload; it only adds this warning after the
            // reloaded answer.
            if (!economyHook.isAvailable()) {
                messageUtil.send(sender, "economy-unavailable");
            }
            return true;
        }

        // Any other argument list ends here, such as an unknown word or more than one word.
        messageUtil.send(sender, "usage");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. An empty argument or "re" is a prefix of "reload"
        // and offers it, while "x" offers nothing. Lowercasing with Locale.ROOT lets "RE" match
        // too.
        if (args.length == 1 && sender.hasPermission(RELOAD_PERMISSION)
                && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("reload");
        }
        // This is an empty list rather than null, so Bukkit does not suggest online player names
        // in its place.
        return List.of();
    }
}
