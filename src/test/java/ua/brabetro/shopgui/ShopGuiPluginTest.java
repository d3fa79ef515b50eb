/*
 * Drives the plugin end to end through commands and clicks. It covers start-up from the bundled
 * config, /shop reload with and without permission, an economy provider that leaves and comes
 * back, menus closed on disable, and a menu left open across a reload.
 */
package ua.brabetro.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ShopGuiPluginTest extends ShopServerTest {

    @Test
    void enablesFromPluginYml() {
        // Enabling leaves a config.yml in the data folder, and its categories come back in the
        // order blocks, food, ores.
        assertTrue(configFile().toFile().isFile());
        assertEquals(List.of("blocks", "food", "ores"),
                plugin.shopConfig().categories().stream().map(category -> category.id()).toList());
        type(server.getConsoleSender(), "shop");
        assertEquals("Only players can open the shop.", lastMessage(server.getConsoleSender().messages()));
    }

    @Test
    void reloadByAnOpClosesMenusAndShowsTheEditedConfig() throws Exception {
        Player bob = server.join("Bob");
        type(bob, "shop reload");
        assertEquals("You do not have permission.", lastMessage(bob.messages()));
        // Tab completion hides reload from a sender without shopgui.reload.
        assertEquals(List.of(), server.tabComplete(bob, "shop "));

        player.setOp(true);
        assertEquals(List.of("reload"), server.tabComplete(player, "shop re"));
        type(player, "shop");
        // The edits change only the file on disk. The new price and message appear only after the
        // reload that follows.
        editConfig("buy-price: 16.0", "buy-price: 18.0");
        editConfig("&aShopGUI reloaded.", "&aShop reloaded!");
        type(player, "shop reload");
        assertNull(top());
        // get(0) is the close notice, sent before the reparsed reloaded answer, which said() reads
        // as the last message.
        assertEquals("The shop was reloaded; your menu was closed.", plain(player.messages().get(0)));
        assertEquals("Shop reloaded!", said());

        type(player, "shop");
        // Slot 11 of the main menu opens Blocks, whose slot 10 now shows the edited price.
        click(11, false);
        assertEquals("Left-click to buy 32x for 18.00 coins", lore(top().getItem(10)).get(0));
    }

    @Test
    void followsAnEconomyThatLeavesAndComesBack() {
        // With no provider registered, the reload warns the console, and a buy click reports the
        // same message without charging anything.
        economy.unregister();
        type(server.getConsoleSender(), "shop reload");
        assertEquals("The economy is unavailable; try again later.",
                lastMessage(server.getConsoleSender().messages()));
        economy.depositPlayer(player, 100);
        type(player, "shop");
        click(11, false);
        click(10, false);
        assertEquals("The economy is unavailable; try again later.", said());

        // After the provider registers again the same open menu buys at once (100 - 16 = 84), with
        // no reload, because the listener passes service events to the hook.
        economy.register();
        click(10, false);
        assertEquals(84, economy.getBalance(player));
    }

    @Test
    void disablingClosesShopMenus() {
        type(player, "shop");
        assertNotNull(top());
        server.disablePlugin();
        assertNull(top());
    }

    @Test
    void staleMenuClosesOnItsNextClick() {
        type(player, "shop");
        var stale = top();
        type(server.getConsoleSender(), "shop reload");
        // A menu that outlived the reload, as when the client missed the close.
        player.openInventory(stale);
        // The click on the stale menu is still cancelled. Its generation no longer matches the
        // config, so the menu closes on the tick that click() lets pass, and the notice is sent.
        assertTrue(click(11, false).isCancelled());
        assertNull(top());
        assertEquals("The shop was reloaded; your menu was closed.", said());
    }
}
