/*
 * Guards the shop menus and turns clicks in them into menu actions. Every click and drag while a
 * ShopHolder menu is on top is cancelled, so no item moves into or out of a menu. A click in a
 * menu built before the last reload closes it; otherwise a category slot opens that category, the
 * back slot returns to the main menu, and an item slot buys on a left click and sells on a right
 * click. Menus are opened and closed on the next tick, since the server forbids doing so while it
 * handles the click. Service events are handed to the economy hook so a Vault provider that
 * registers or leaves later is followed.
 */
package ua.brabetro.shopgui.listener;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.server.ServiceRegisterEvent;
import org.bukkit.event.server.ServiceUnregisterEvent;
import org.bukkit.inventory.Inventory;

import ua.brabetro.shopgui.ShopGuiPlugin;
import ua.brabetro.shopgui.config.ShopConfig;
import ua.brabetro.shopgui.economy.EconomyHook;
import ua.brabetro.shopgui.gui.CategoryMenuHolder;
import ua.brabetro.shopgui.gui.ItemMenuHolder;
import ua.brabetro.shopgui.gui.ShopHolder;
import ua.brabetro.shopgui.gui.ShopMenuService;
import ua.brabetro.shopgui.util.MessageUtil;

public final class ShopInventoryListener implements Listener {

    private final ShopGuiPlugin plugin;
    private final ShopConfig shopConfig;
    private final ShopMenuService menuService;
    private final EconomyHook economyHook;
    private final MessageUtil messageUtil;

    public ShopInventoryListener(ShopGuiPlugin plugin, ShopConfig shopConfig, ShopMenuService menuService,
                                 EconomyHook economyHook, MessageUtil messageUtil) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.shopConfig = Objects.requireNonNull(shopConfig, "shopConfig");
        this.menuService = Objects.requireNonNull(menuService, "menuService");
        this.economyHook = Objects.requireNonNull(economyHook, "economyHook");
        this.messageUtil = Objects.requireNonNull(messageUtil, "messageUtil");
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof ShopHolder holder)) {
            return;
        }
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        if (holder.generation() != shopConfig.generation()) {
            Bukkit.getScheduler().runTask(plugin, player::closeInventory);
            messageUtil.send(player, "shop-reloaded-closed");
            return;
        }

        // Raw slots past the menu's size belong to the player's own inventory.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= top.getSize()) {
            return;
        }

        if (holder instanceof CategoryMenuHolder categoryMenu) {
            String categoryId = categoryMenu.getCategoryId(slot);
            ShopConfig.ShopCategory category = categoryId != null ? shopConfig.category(categoryId) : null;
            if (category != null) {
                Bukkit.getScheduler().runTask(plugin, () -> menuService.openCategoryMenu(player, category));
            }
        } else if (holder instanceof ItemMenuHolder itemMenu) {
            if (slot == itemMenu.backSlot()) {
                Bukkit.getScheduler().runTask(plugin, () -> menuService.openMainMenu(player));
                return;
            }
            ShopConfig.ShopItem item = itemMenu.getItem(slot);
            if (item == null) {
                return;
            }
            if (event.isLeftClick()) {
                menuService.handlePurchase(player, item);
            } else if (event.isRightClick()) {
                menuService.handleSell(player, item);
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof ShopHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onServiceRegister(ServiceRegisterEvent event) {
        economyHook.onServiceRegister(event);
    }

    @EventHandler
    public void onServiceUnregister(ServiceUnregisterEvent event) {
        economyHook.onServiceUnregister(event);
    }
}
