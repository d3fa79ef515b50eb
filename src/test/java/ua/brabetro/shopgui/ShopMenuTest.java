/*
 * Exercises the shop menus as a player sees them, using the bundled config. It covers the main
 * menu layout, category permissions, buying with a left click and selling with a right one, the
 * back button, and cancelled clicks and drags. It also covers the failure paths of buying and
 * selling. Each action goes through ShopServerTest's type or click, which let a tick pass, so a
 * menu opened on the next tick is in place before the asserts read it.
 */
package ua.brabetro.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class ShopMenuTest extends ShopServerTest {

    /** Opens the main menu, then the Blocks category: stone at slot 10, 32 for 16.00, sold for 4.00. */
    private void openBlocks() {
        type(player, "shop");
        click(11, false);
    }

    @Test
    void shopOpensTheMainMenu() {
        type(player, "shop");
        assertEquals("Server Shop", plain(player.getOpenInventory().title()));
        assertEquals(27, top().getSize());
        assertEquals(Material.GRASS_BLOCK, top().getItem(11).getType());
        assertEquals("Blocks", name(top().getItem(11)));
        assertEquals(Material.DIAMOND, top().getItem(15).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top().getItem(0).getType());
        // The filler pane hides its tooltip, so hovering over the border shows nothing.
        assertTrue(top().getItem(0).getItemMeta().isHideTooltip());
    }

    @Test
    void categoryClickOpensItsItemsUnlessPermissionIsMissing() {
        type(player, "shop");
        // Ores at slot 15 needs a permission the player lacks, so only a message comes back and
        // the main menu stays open.
        click(15, false);
        assertEquals("You may not open Ores.", said());
        assertEquals("Server Shop", plain(player.getOpenInventory().title()));

        click(11, false);
        assertEquals("Blocks", plain(player.getOpenInventory().title()));
        assertEquals(List.of("Left-click to buy 32x for 16.00 coins", "Right-click to sell 32x for 4.00 coins"),
                lore(top().getItem(10)));
        assertEquals(Material.ARROW, top().getItem(22).getType());
        assertEquals("Back", name(top().getItem(22)));

        // As op the player passes the permission check, so after Back, Ores opens. Its slot 11
        // item shows a note and only a sell line, for 8 items at 40.00.
        player.setOp(true);
        click(22, false);
        click(15, false);
        assertEquals(List.of("Sold only.", "Right-click to sell 8x for 40.00 coins"), lore(top().getItem(11)));
    }

    @Test
    void leftClickBuys() {
        economy.depositPlayer(player, 100);
        openBlocks();
        assertTrue(click(10, false).isCancelled());
        // 100 - 16 = 84 coins, and the 32 stone land in inventory slot 0.
        assertEquals(84, economy.getBalance(player));
        assertEquals(32, player.getInventory().getItem(0).getAmount());
        assertEquals("You bought 32x Stone for 16.00 coins. Balance: 84.00 coins", said());
    }

    @Test
    void rightClickSells() {
        player.getInventory().addItem(new ItemStack(Material.STONE, 40));
        openBlocks();
        click(10, true);
        // 40 stone are held and 32 are sold, so 8 stay in slot 0 and 4.00 coins are deposited.
        assertEquals(8, player.getInventory().getItem(0).getAmount());
        assertEquals(4, economy.getBalance(player));
        assertEquals("You sold 32x Stone for 4.00 coins. Balance: 4.00 coins", said());
    }

    @Test
    void backButtonOpensTheMainMenu() {
        openBlocks();
        click(22, false);
        assertEquals("Server Shop", plain(player.getOpenInventory().title()));
    }

    @Test
    void clicksAndDragsInMenusAreCancelled() {
        type(player, "shop");
        assertTrue(click(0, false).isCancelled());
        // Raw slot 30 is past the 27-slot menu, in the player's own inventory, but it is cancelled
        // too, because the whole view is guarded while a shop menu is on top.
        assertTrue(click(30, false).isCancelled());
        assertTrue(server.drag(player, 11).isCancelled());
        assertEquals("Server Shop", plain(player.getOpenInventory().title()));

        // A plain inventory with no shop holder is left alone, so its clicks and drags go through.
        player.openInventory(Bukkit.createInventory(null, 9, null));
        assertFalse(click(0, false).isCancelled());
        assertFalse(server.drag(player, 0).isCancelled());
    }

    @Test
    void buyingNeedsFundsAndRoomAndRefundsWhatDidNotFit() {
        openBlocks();
        click(10, false);
        // With 0.00 coins the purchase is refused before any item is given.
        assertEquals("You need 16.00 coins, but you have 0.00 coins.", said());

        economy.depositPlayer(player, 100);
        PlayerInventory inventory = player.getInventory();
        // Full diamond stacks fill slots 0-35, so the stone cannot fit, and the refused purchase
        // leaves the balance at 100.
        for (int slot = 0; slot < 36; slot++) {
            inventory.setItem(slot, new ItemStack(Material.DIAMOND, 64));
        }
        click(10, false);
        assertEquals("No room for 32x Stone.", said());
        assertEquals(100, economy.getBalance(player));

        // One free slot that holds only 8: 24 of 32 do not fit, so 24/32 of 16.00 comes back.
        inventory.setItem(35, null);
        inventory.setMaxStackSize(8);
        click(10, false);
        assertEquals(8, inventory.getItem(35).getAmount());
        // 100 - 16 + 12 = 96: 8 stone went into slot 35, and the refund of 12.00 covers the 24
        // that did not fit. The message still reports no room.
        assertEquals(96, economy.getBalance(player));
        assertEquals("No room for 32x Stone.", said());
    }

    @Test
    void sellingNeedsASellPriceAndTheItemsAndRollsBackARefusedDeposit() {
        type(player, "shop");
        // The category at main-menu slot 13 has, at its slot 10, an item with no sell price.
        click(13, false);
        click(10, true);
        assertEquals("This item cannot be sold.", said());

        click(22, false);
        click(11, false);
        PlayerInventory inventory = player.getInventory();
        inventory.setItem(0, new ItemStack(Material.STONE, 20));
        click(10, true);
        // 20 stone are fewer than the 32 the sale needs, so nothing is taken.
        assertEquals("You need 32x Stone to sell.", said());

        // A provider whose deposit always fails replaces the working one; the anonymous subclass
        // overrides only depositPlayer.
        economy.unregister();
        new Economy() {
            @Override
            public EconomyResponse depositPlayer(OfflinePlayer account, double amount) {
                return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Bank closed");
            }
        }.register();
        // Slots 0 and 3 now hold 40 stone between them, enough for 32. The sale takes the stone,
        // the deposit fails, and both stacks go back to 20.
        inventory.setItem(3, new ItemStack(Material.STONE, 20));
        click(10, true);
        assertEquals("Sale failed: Bank closed", said());
        assertEquals(20, inventory.getItem(0).getAmount());
        assertEquals(20, inventory.getItem(3).getAmount());
    }
}
