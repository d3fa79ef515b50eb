/*
 * Builds the shop's chest menus and carries out buy and sell trades. The main menu places category
 * icons and the category menu places items with buy and sell lore plus a back button. Each menu
 * records its slot mapping in a ShopHolder, so clicks can be mapped back and
 * closeAllShopInventories can find open shop views. A purchase checks funds and free space,
 * withdraws, adds the items, then refunds the share that did not fit. A sale removes items first,
 * deposits, and restores the removed stacks if the deposit fails.
 */
package ua.brabetro.shopgui.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import ua.brabetro.shopgui.config.ShopConfig;
import ua.brabetro.shopgui.economy.EconomyHook;
import ua.brabetro.shopgui.util.MessageUtil;

public final class ShopMenuService {

    private final JavaPlugin plugin;
    private final ShopConfig shopConfig;
    private final EconomyHook economyHook;
    private final MessageUtil messageUtil;

    public ShopMenuService(JavaPlugin plugin, ShopConfig shopConfig, EconomyHook economyHook, MessageUtil messageUtil) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.shopConfig = Objects.requireNonNull(shopConfig, "shopConfig");
        this.economyHook = Objects.requireNonNull(economyHook, "economyHook");
        this.messageUtil = Objects.requireNonNull(messageUtil, "messageUtil");
    }

    public void openMainMenu(Player player) {
        // With no categories, the player gets a message and no inventory opens.
        if (shopConfig.categories().isEmpty()) {
            messageUtil.send(player, "no-categories");
            return;
        }

        ShopConfig.GuiSettings gui = shopConfig.gui();
        // Insertion order follows the config; if two categories share a slot, the later one wins
        // both here and in the icon loop below, so map and display agree.
        Map<Integer, String> slotToCategory = new LinkedHashMap<>();
        for (ShopConfig.ShopCategory category : shopConfig.categories()) {
            slotToCategory.put(category.slot(), category.id());
        }

        // The holder must exist before createInventory takes it, and setInventory links it back
        // right away.
        CategoryMenuHolder holder = new CategoryMenuHolder(shopConfig.generation(), slotToCategory);
        Inventory inventory = Bukkit.createInventory(holder, gui.mainSize(), messageUtil.parseGui(gui.mainTitle()));
        holder.setInventory(inventory);
        // Filler goes in first so the icon loop overwrites only the configured slots.
        applyFiller(inventory, gui.filler());

        for (ShopConfig.ShopCategory category : shopConfig.categories()) {
            ItemStack icon = new ItemStack(category.icon(), 1);
            ItemMeta meta = icon.getItemMeta();
            // Bukkit gives no meta for air, in which case the icon is placed without a name.
            if (meta != null) {
                meta.displayName(messageUtil.parseGui(category.name()));
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
                icon.setItemMeta(meta);
            }
            inventory.setItem(category.slot(), icon);
        }

        player.openInventory(inventory);
    }

    public void openCategoryMenu(Player player, ShopConfig.ShopCategory category) {
        // A blank permission means the category is open to everyone.
        if (!category.permission().isBlank() && !player.hasPermission(category.permission())) {
            messageUtil.send(player, "category-no-permission", Map.of(
                    "{category}", category.displayNamePlain()
            ));
            return;
        }

        ItemMenuHolder holder = new ItemMenuHolder(
                shopConfig.generation(),
                category.id(),
                category.backSlot(),
                category.itemsBySlot()
        );
        Inventory inventory = Bukkit.createInventory(holder, category.size(), messageUtil.parseGui(category.title()));
        holder.setInventory(inventory);
        applyFiller(inventory, shopConfig.gui().filler());

        for (ShopConfig.ShopItem item : category.items()) {
            inventory.setItem(item.slot(), createDisplayItem(item));
        }

        // Placed after the items, so an item configured at the back slot is covered by the button
        // in the inventory.
        inventory.setItem(category.backSlot(), createBackButton(shopConfig.gui().backButton()));
        player.openInventory(inventory);
    }

    public void handlePurchase(Player player, ShopConfig.ShopItem item) {
        // Returns silently, unlike handleSell, which tells the player.
        if (!item.canBuy()) {
            return;
        }

        if (!economyHook.ensureHooked()) {
            messageUtil.send(player, "economy-unavailable");
            return;
        }

        double price = item.buyPrice();
        // has also returns false for a price of 0 or below, so such items stop here with the
        // insufficient-funds message.
        if (!economyHook.has(player, price)) {
            messageUtil.send(player, "insufficient-funds", Map.of(
                    "{price}", economyHook.format(price),
                    "{balance}", economyHook.format(economyHook.getBalance(player))
            ));
            return;
        }

        ItemStack reward = item.createRewardStack();
        // Space is checked before any money moves, so a full inventory normally costs nothing.
        if (!canFit(player.getInventory(), reward)) {
            messageUtil.send(player, "inventory-full", Map.of(
                    "{amount}", String.valueOf(item.amount()),
                    "{item}", item.displayNamePlain()
            ));
            return;
        }

        EconomyResponse withdrawResp = economyHook.withdraw(player, price);
        if (withdrawResp == null || !withdrawResp.transactionSuccess()) {
            String error = withdrawResp != null && withdrawResp.errorMessage != null && !withdrawResp.errorMessage.isBlank()
                    ? withdrawResp.errorMessage : "Transaction failed";
            messageUtil.send(player, "purchase-failed", Map.of("{error}", error));
            return;
        }

        // Add reward after withdrawal
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(reward);
        // canFit is an estimate made before the withdrawal, so addItem can still hand back stacks
        // that did not fit; those are refunded in proportion below.
        if (!leftovers.isEmpty()) {
            // Refund the share of the price for items that did not fit
            int leftoverCount = leftovers.values().stream().mapToInt(ItemStack::getAmount).sum();
            int totalCount = item.amount();
            // Example: price 10.00, amount 16, 4 left over gives 10 × 0.25 = 2.5, then ×100 = 250,
            // rounded, ÷100 = 2.50. If everything is left over, the full price is refunded without
            // rounding.
            double refund = leftoverCount >= totalCount ? price
                    : Math.round(price * ((double) leftoverCount / totalCount) * 100.0) / 100.0;
            // Small shares can round to 0, e.g. price 0.01, amount 64, 1 left gives 0.00016, which
            // rounds to 0, so no deposit is made.
            if (refund > 0) {
                EconomyResponse refundResp = economyHook.deposit(player, refund);
                // A failed refund is only logged; the player keeps the items that fit, and the
                // money stays withdrawn.
                if (refundResp == null || !refundResp.transactionSuccess()) {
                    plugin.getLogger().severe("Failed to refund " + refund + " to player "
                            + player.getUniqueId() + " for leftover " + item.id() + ": "
                            + (refundResp != null ? refundResp.errorMessage : "null response"));
                }
            }
            messageUtil.send(player, "inventory-full", Map.of(
                    "{amount}", String.valueOf(item.amount()),
                    "{item}", item.displayNamePlain()
            ));
            return;
        }

        // The balance is read after the withdrawal, so it shows the new amount.
        messageUtil.send(player, "purchase-success", Map.of(
                "{amount}", String.valueOf(item.amount()),
                "{item}", item.displayNamePlain(),
                "{price}", economyHook.format(price),
                "{balance}", economyHook.format(economyHook.getBalance(player))
        ));
    }

    public void handleSell(Player player, ShopConfig.ShopItem item) {
        if (!item.canSell()) {
            messageUtil.send(player, "sell-disabled");
            return;
        }

        if (!economyHook.ensureHooked()) {
            messageUtil.send(player, "economy-unavailable");
            return;
        }

        PlayerInventory inventory = player.getInventory();
        // isSimilar ignores stack size but compares type and meta, so only items matching the
        // single template exactly are counted and removed.
        ItemStack template = item.createSingleTemplate();
        int available = countMatchingStorageItems(inventory, template);
        // Example: selling 32 with 20 matching items held is refused before anything is touched.
        if (available < item.amount()) {
            messageUtil.send(player, "sell-missing-items", Map.of(
                    "{amount}", String.valueOf(item.amount()),
                    "{item}", item.displayNamePlain()
            ));
            return;
        }

        // Items are taken before the deposit; the snapshot holds each touched slot's original
        // stack for rollback.
        Map<Integer, ItemStack> rollbackSnapshot = removeMatchingStorageItems(inventory, template, item.amount());

        EconomyResponse depositResponse = economyHook.deposit(player, item.sellPrice());
        if (depositResponse == null || !depositResponse.transactionSuccess()) {
            // Writes each cloned original back into its slot, overwriting whatever is there now.
            for (Map.Entry<Integer, ItemStack> entry : rollbackSnapshot.entrySet()) {
                inventory.setItem(entry.getKey(), entry.getValue());
            }
            String error = depositResponse != null && depositResponse.errorMessage != null && !depositResponse.errorMessage.isBlank()
                    ? depositResponse.errorMessage : "Transaction failed";
            messageUtil.send(player, "sell-failed", Map.of("{error}", error));
            return;
        }

        messageUtil.send(player, "sell-success", Map.of(
                "{amount}", String.valueOf(item.amount()),
                "{item}", item.displayNamePlain(),
                "{price}", economyHook.format(item.sellPrice()),
                "{balance}", economyHook.format(economyHook.getBalance(player))
        ));
    }

    /**
     * Looks only at main storage slots. An empty slot counts as a full maxStack of space and a
     * similar partial stack counts its free space. Example: adding 70 stone (max 64) uses an empty
     * slot to reach 6 left, then a stack of 60 gives 4 space, leaving 2, so a further slot is
     * needed or the result is false.
     */
    public boolean canFit(PlayerInventory inventory, ItemStack itemToAdd) {
        int remaining = itemToAdd.getAmount();
        int maxStack = itemToAdd.getMaxStackSize();

        for (ItemStack slot : inventory.getStorageContents()) {
            if (slot == null || slot.getType().isAir()) {
                remaining -= maxStack;
            } else if (slot.isSimilar(itemToAdd)) {
                int space = maxStack - slot.getAmount();
                if (space > 0) {
                    remaining -= space;
                }
            }
            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    public void closeAllShopInventories(String messageKey) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            InventoryView view = player.getOpenInventory();
            // A null view or top inventory is treated as no shop being open.
            Inventory topInventory = view != null ? view.getTopInventory() : null;
            // Matches every ShopHolder, whatever its generation.
            if (topInventory == null || !(topInventory.getHolder() instanceof ShopHolder)) {
                continue;
            }

            player.closeInventory();
            // A null key closes the menu without sending a message.
            if (messageKey != null) {
                messageUtil.send(player, messageKey);
            }
        }
    }

    private int countMatchingStorageItems(PlayerInventory inventory, ItemStack template) {
        int count = 0;
        // Only main storage slots are counted, the same set that removeMatchingStorageItems walks.
        for (ItemStack slot : inventory.getStorageContents()) {
            if (slot == null || slot.getType().isAir()) {
                continue;
            }
            if (slot.isSimilar(template)) {
                count += slot.getAmount();
            }
        }
        return count;
    }

    private Map<Integer, ItemStack> removeMatchingStorageItems(PlayerInventory inventory, ItemStack template,
                                                               int amountToRemove) {
        ItemStack[] storage = inventory.getStorageContents();
        Map<Integer, ItemStack> snapshot = new LinkedHashMap<>();
        int remaining = amountToRemove;

        // Walks slots in index order and stops once enough is taken. Example: stacks of 10 at
        // slots 0 and 3, removing 15, clears slot 0 and sets slot 3 to 5; the snapshot is {0:10,
        // 3:10}.
        for (int i = 0; i < storage.length && remaining > 0; i++) {
            ItemStack slot = storage[i];
            if (slot == null || slot.getType().isAir() || !slot.isSimilar(template)) {
                continue;
            }

            snapshot.put(i, slot.clone());
            int slotAmount = slot.getAmount();
            if (slotAmount <= remaining) {
                remaining -= slotAmount;
                inventory.setItem(i, null);
            } else {
                // The clone is shortened and written back, so the snapshot copy keeps its original
                // amount.
                ItemStack updated = slot.clone();
                updated.setAmount(slotAmount - remaining);
                inventory.setItem(i, updated);
                remaining = 0;
            }
        }

        return snapshot;
    }

    private void applyFiller(Inventory inventory, ShopConfig.FillerSettings filler) {
        if (!filler.enabled()) {
            return;
        }

        ItemStack fillerStack = new ItemStack(filler.material(), 1);
        ItemMeta meta = fillerStack.getItemMeta();
        if (meta != null) {
            // A null name is treated as blank; a blank name hides the tooltip, so hovering filler
            // shows nothing.
            String fillerName = filler.name() != null ? filler.name() : " ";
            if (fillerName.isBlank()) {
                meta.setHideTooltip(true);
            } else {
                meta.displayName(messageUtil.parseGui(fillerName));
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            fillerStack.setItemMeta(meta);
        }

        for (int i = 0; i < inventory.getSize(); i++) {
            // A fresh clone for each slot, so no two slots share one stack instance.
            inventory.setItem(i, fillerStack.clone());
        }
    }

    private ItemStack createDisplayItem(ShopConfig.ShopItem item) {
        ItemStack display = new ItemStack(item.material(), item.amount());
        ItemMeta meta = display.getItemMeta();
        if (meta == null) {
            return display;
        }

        // A null or blank name leaves the material's default name.
        if (item.name() != null && !item.name().isBlank()) {
            meta.displayName(messageUtil.parseGui(item.name()));
        }

        List<Component> lore = new ArrayList<>();
        for (String line : item.lore()) {
            lore.add(messageUtil.parseGui(line));
        }

        if (item.canBuy()) {
            String buyTemplate = messageUtil.getRaw("gui-buy-lore", "&7Left-click to buy &e{amount}x &7for &a{price}");
            // The price is formatted when the menu is built, so the lore shows the provider's
            // format at that moment, or the dollar fallback when no economy is hooked.
            lore.add(messageUtil.parseGui(buyTemplate, Map.of(
                    "{amount}", String.valueOf(item.amount()),
                    "{price}", economyHook.format(item.buyPrice())
            )));
        }
        if (item.canSell()) {
            String sellTemplate = messageUtil.getRaw("gui-sell-lore", "&7Right-click to sell &e{amount}x &7for &6{price}");
            lore.add(messageUtil.parseGui(sellTemplate, Map.of(
                    "{amount}", String.valueOf(item.amount()),
                    "{price}", economyHook.format(item.sellPrice())
            )));
        }

        meta.lore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        display.setItemMeta(meta);
        return display;
    }

    /**
     * Builds the back button from its settings, with every name and lore line passed through
     * parseGui; if there is no meta, it returns a plain stack.
     */
    private ItemStack createBackButton(ShopConfig.BackButtonSettings backButton) {
        ItemStack stack = new ItemStack(backButton.material(), 1);
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return stack;
        }

        meta.displayName(messageUtil.parseGui(backButton.name()));
        List<Component> lore = new ArrayList<>();
        for (String line : backButton.lore()) {
            lore.add(messageUtil.parseGui(line));
        }
        meta.lore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        stack.setItemMeta(meta);
        return stack;
    }
}
