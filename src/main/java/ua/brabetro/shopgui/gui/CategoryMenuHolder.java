/*
 * Holder for the main category menu: it stores the config generation the menu was built from and
 * an immutable slot-to-category-id map, so a clicked slot can be resolved to a category. The
 * inventory is attached after construction.
 */
package ua.brabetro.shopgui.gui;

import java.util.Map;
import java.util.Objects;

import org.bukkit.inventory.Inventory;

public final class CategoryMenuHolder implements ShopHolder {

    private final long generation;
    private final Map<Integer, String> slotToCategory;
    private Inventory inventory;

    public CategoryMenuHolder(long generation, Map<Integer, String> slotToCategory) {
        this.generation = generation;
        // Map.copyOf makes an unmodifiable copy, so later changes to the caller's map do not
        // affect lookups; null keys or values throw.
        this.slotToCategory = Map.copyOf(Objects.requireNonNull(slotToCategory, "slotToCategory"));
    }

    @Override
    public long generation() {
        return generation;
    }

    public String getCategoryId(int slot) {
        // Null for slots with no category, such as filler slots.
        return slotToCategory.get(slot);
    }

    public void setInventory(Inventory inventory) {
        this.inventory = Objects.requireNonNull(inventory, "inventory");
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
