// Stand-in for Bukkit's ItemFlag: only the flag that ShopGUI sets.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES
}
