/*
 * Holder for one category's item menu. It records the generation, category id, back button slot
 * and an immutable slot-to-item map taken at build time, so clicks resolve against the items that
 * were placed. getInventory returns null until setInventory has been called.
 */
package ua.brabetro.shopgui.gui;

import java.util.Map;
import java.util.Objects;

import org.bukkit.inventory.Inventory;

import ua.brabetro.shopgui.config.ShopConfig;

public final class ItemMenuHolder implements ShopHolder {

    private final long generation;
    private final String categoryId;
    private final int backSlot;
    private final Map<Integer, ShopConfig.ShopItem> slotToItem;
    private Inventory inventory;

    public ItemMenuHolder(long generation, String categoryId, int backSlot,
                          Map<Integer, ShopConfig.ShopItem> slotToItem) {
        this.generation = generation;
        this.categoryId = Objects.requireNonNull(categoryId, "categoryId");
        this.backSlot = backSlot;
        // Copied with Map.copyOf, so later changes to the passed map do not alter lookups; null
        // keys or values throw.
        this.slotToItem = Map.copyOf(Objects.requireNonNull(slotToItem, "slotToItem"));
    }

    @Override
    public long generation() {
        return generation;
    }

    public String categoryId() {
        return categoryId;
    }

    public int backSlot() {
        return backSlot;
    }

    public ShopConfig.ShopItem getItem(int slot) {
        // Null for any slot with no configured item, including filler slots.
        return slotToItem.get(slot);
    }

    public void setInventory(Inventory inventory) {
        this.inventory = Objects.requireNonNull(inventory, "inventory");
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
