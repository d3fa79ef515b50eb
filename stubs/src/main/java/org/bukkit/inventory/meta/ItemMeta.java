// Stand-in for Paper's ItemMeta: display name and lore as Components, item flags and a hidden
// tooltip; two metas are equal when all four are.
package org.bukkit.inventory.meta;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;

/**
 * Paper's ItemMeta is an interface; this stub is a plain class whose equality covers only these
 * four fields.
 */
public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean hideTooltip;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    public boolean isHideTooltip() {
        return hideTooltip;
    }

    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName)
                && Objects.equals(lore, meta.lore) && flags.equals(meta.flags) && hideTooltip == meta.hideTooltip;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags, hideTooltip);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.flags = flags.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
