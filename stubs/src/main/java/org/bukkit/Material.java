// Stand-in for Bukkit's Material: only the materials that ShopGUI, its config.yml and its tests name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(0, true),
    WATER(64, false),
    ARROW(64, true),
    BREAD(64, true),
    DIAMOND(64, true),
    ENDER_PEARL(16, true),
    GRASS_BLOCK(64, true),
    GRAY_STAINED_GLASS_PANE(64, true),
    IRON_INGOT(64, true),
    OAK_LOG(64, true),
    STONE(64, true);

    private final int maxStackSize;
    private final boolean item;

    Material(int maxStackSize, boolean item) {
        this.maxStackSize = maxStackSize;
        this.item = item;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /** The material of that name in any letter case, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
