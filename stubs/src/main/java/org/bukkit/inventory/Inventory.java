// Stand-in for Bukkit's Inventory: a holder, a title and an array of slots; addItem fills similar
// partial stacks first, then empty slots, up to the smaller of the item's and the inventory's
// stack limits, and returns what did not fit.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] contents;
    private final Component title;
    private int maxStackSize = 99;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return contents.length;
    }

    /** Stand-in only: the title the inventory was created with; the server shows it on the view. */
    public Component title() {
        return title;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item;
    }

    public ItemStack[] getStorageContents() {
        return contents.clone();
    }

    public void setMaxStackSize(int size) {
        this.maxStackSize = size;
    }

    /** Keyed by the index of each argument that did not wholly fit, with the part left over. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int limit = Math.min(item.getMaxStackSize(), maxStackSize);
            int remaining = item.getAmount();
            // First pass tops up similar stacks, second pass fills empty slots.
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int slot = 0; slot < contents.length && remaining > 0; slot++) {
                    ItemStack current = contents[slot];
                    boolean empty = current == null || current.getType().isAir();
                    if (pass == 0 ? empty || !current.isSimilar(item) : !empty) {
                        continue;
                    }
                    int held = empty ? 0 : current.getAmount();
                    int moved = Math.min(remaining, limit - held);
                    if (moved <= 0) {
                        continue;
                    }
                    ItemStack placed = item.clone();
                    placed.setAmount(held + moved);
                    contents[slot] = placed;
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                ItemStack left = item.clone();
                left.setAmount(remaining);
                leftovers.put(i, left);
            }
        }
        return leftovers;
    }
}
