/*
 * Writes a config.yml full of faulty entries, reloads it by running /shop reload as the console,
 * and checks which entries ShopConfig keeps, corrects or drops. It also checks how many warnings
 * are logged. A handler that collects WARNING records is attached to the plugin's logger only for
 * that reload. A second reload, from a file with no gui section, checks that the earlier GUI
 * settings survive.
 */
package ua.brabetro.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import ua.brabetro.shopgui.config.ShopConfig;


class ShopConfigTest extends ShopServerTest {

    @Test
    void skipsOrDefaultsBadEntriesWithAWarning() throws Exception {
        Files.writeString(configFile(), """
                gui: {main-title: Custom, main-size: 54, filler: {material: WATER}}
                categories:
                  bad_icon: {icon: NOT_A_MATERIAL, slot: 0}
                  no_slot: {icon: STONE}
                  outside: {icon: STONE, slot: 54}
                  first:
                    icon: STONE
                    slot: 1
                    size: 30
                    back-slot: 27
                    items:
                      quoted: {material: STONE, slot: 0, buy-price: "10"}
                      negative: {material: STONE, slot: 1, buy-price: -2}
                      zero: {material: STONE, slot: 2, buy-price: 0, sell-price: -1}
                      too_many: {material: ENDER_PEARL, slot: 3, amount: 17, buy-price: 1}
                      on_back: {material: STONE, slot: 22, buy-price: 1}
                      block: {material: WATER, slot: 4, buy-price: 1}
                      arbitrage: {material: STONE, slot: 5, buy-price: 10, sell-price: 12}
                      sell_only: {material: ENDER_PEARL, slot: 6, amount: 16, sell-price: 3}
                      taken: {material: STONE, slot: 6, buy-price: 1}
                  same_slot: {icon: STONE, slot: 1}
                """);
        List<String> warnings = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.WARNING) {
                    warnings.add(record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        plugin.getLogger().addHandler(handler);
        try {
            type(server.getConsoleSender(), "shop reload");
        } finally {
            // Removing the handler in finally means it never outlives this reload, even when the
            // command throws.
            plugin.getLogger().removeHandler(handler);
        }

        ShopConfig config = plugin.shopConfig();
        assertEquals(54, config.gui().mainSize());
        // WATER is not an item in Material, so the filler falls back to the grey glass pane.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, config.gui().filler().material());
        ShopConfig.ShopCategory first = config.categoryAtSlot(1);
        // Of all the categories, only first survives. bad_icon, no_slot and same_slot (which
        // repeats slot 1) are dropped, and so is outside: slot 54 lies past a 54-slot menu, whose
        // slots are 0-53.
        assertEquals(List.of(first), List.copyOf(config.categories()));
        assertEquals(27, first.size());
        // The configured back-slot 27 lies outside the resulting 27-slot menu (slots 0-26), and
        // comes out as 22.
        assertEquals(22, first.backSlot());
        // Only slots 5 and 6 keep items. quoted, negative, zero, too_many (17 above the pearl
        // stack of 16), on_back (the back slot, 22), block and taken (slot 6 already holds
        // sell_only) are all dropped.
        assertEquals(List.of(5, 6), List.copyOf(first.itemsBySlot().keySet()));
        // arbitrage sells for 12, above its buy price of 10, and ends with a sell price of -1.
        assertEquals(-1, first.itemsBySlot().get(5).sellPrice());
        // sell_only has no buy-price, and its buy price reads -1.
        assertEquals(-1, first.itemsBySlot().get(6).buyPrice());
        // The assertion message joins every caught warning, so a wrong count lists them all.
        assertEquals(16, warnings.size(), String.join("\n", warnings));

        // A file without a gui section keeps the settings loaded before.
        Files.writeString(configFile(), "categories: {}\n");
        type(server.getConsoleSender(), "shop reload");
        assertEquals("Custom", config.gui().mainTitle());
        assertEquals(54, config.gui().mainSize());
    }
}
