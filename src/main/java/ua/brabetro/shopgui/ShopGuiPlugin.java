/*
 * Bootstraps the plugin on enable by saving the default config, building the message helper and
 * ShopConfig, probing the economy hook, then handing these collaborators to the menu service, the
 * inventory listener and the /shop command executor. The order matters because each later object
 * receives the earlier ones through its constructor. reloadShop reuses the same instances, so
 * every holder of them sees the reparsed settings without being rebuilt.
 */
package ua.brabetro.shopgui;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

import ua.brabetro.shopgui.command.ShopCommand;
import ua.brabetro.shopgui.config.ShopConfig;
import ua.brabetro.shopgui.economy.EconomyHook;
import ua.brabetro.shopgui.gui.ShopMenuService;
import ua.brabetro.shopgui.listener.ShopInventoryListener;
import ua.brabetro.shopgui.util.MessageUtil;

/**
 * Main entry point for ShopGUI. Wires together configuration, economy, GUI services and
 * event listeners. This class is responsible only for bootstrapping — it keeps no mutable
 * business state beyond the wired collaborators.
 */
public class ShopGuiPlugin extends JavaPlugin {

    private ShopConfig shopConfig;
    private MessageUtil messageUtil;
    private EconomyHook economyHook;
    private ShopMenuService menuService;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists yet, so the getConfig call below
        // has a file to read on first start.
        saveDefaultConfig();

        this.messageUtil = new MessageUtil(this);
        messageUtil.reload();

        this.shopConfig = new ShopConfig(getLogger());
        shopConfig.load(getConfig());

        this.economyHook = new EconomyHook(getLogger());
        // A false result only logs a warning and enabling continues; reloadShop later calls
        // ensureHooked on this same hook.
        if (!economyHook.refresh()) {
            getLogger().warning("No Vault Economy provider found yet; waiting for registration.");
        }

        this.menuService = new ShopMenuService(this, shopConfig, economyHook, messageUtil);

        getServer().getPluginManager().registerEvents(
                new ShopInventoryListener(this, shopConfig, menuService, economyHook, messageUtil),
                this);

        PluginCommand shopCmd = getCommand("shop");
        // getCommand returns null when plugin.yml does not declare the command, and the plugin
        // then stays enabled without /shop.
        if (shopCmd != null) {
            ShopCommand commandExecutor = new ShopCommand(this, menuService, economyHook, messageUtil);
            shopCmd.setExecutor(commandExecutor);
            shopCmd.setTabCompleter(commandExecutor);
        } else {
            getLogger().severe("Command 'shop' is missing from plugin.yml!");
        }
    }

    @Override
    public void onDisable() {
        // The null check covers a disable that follows an onEnable which stopped before the menu
        // service was assigned.
        if (menuService != null) {
            menuService.closeAllShopInventories(null);
        }
    }

    /** Reloads config, messages, categories from disk; closes any open shop inventories. */
    public void reloadShop() {
        // Open menus are closed first, before the category layout they were built from is
        // replaced.
        if (menuService != null) {
            menuService.closeAllShopInventories("shop-reloaded-closed");
        }
        // reloadConfig must run before load, otherwise getConfig would still return the cached
        // contents of the previous file.
        reloadConfig();
        shopConfig.load(getConfig());
        messageUtil.reload();
        economyHook.ensureHooked();
    }

    public ShopConfig shopConfig() {
        return shopConfig;
    }

    public MessageUtil messageUtil() {
        return messageUtil;
    }

    public EconomyHook economyHook() {
        return economyHook;
    }

    public ShopMenuService menuService() {
        return menuService;
    }
}
