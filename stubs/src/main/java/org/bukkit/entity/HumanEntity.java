// Stand-in for Bukkit's HumanEntity: its 36 storage slots and the inventory view it has open.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity implements InventoryHolder {

    private final PlayerInventory inventory = new PlayerInventory(this);
    private InventoryView openView;

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Opens the inventory above the entity's own, replacing any view open before. */
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, this);
        return openView;
    }

    /** The open view, or null when none is open. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }
}
