/*
 * Sealed marker for shop menus, exposing the config generation each was built from.
 */
package ua.brabetro.shopgui.gui;

import org.bukkit.inventory.InventoryHolder;

public sealed interface ShopHolder extends InventoryHolder permits CategoryMenuHolder, ItemMenuHolder {

    long generation();
}
