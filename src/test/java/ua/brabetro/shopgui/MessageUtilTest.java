/*
 * Checks how MessageUtil, taken from the plugin that ShopServerTest starts, turns text into
 * Components: legacy & codes, &#RRGGBB hex and MiniMessage tags, each with placeholders
 * substituted. Also checks the fallback used when a message key is absent.
 */
package ua.brabetro.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.junit.jupiter.api.Test;

import ua.brabetro.shopgui.util.MessageUtil;


class MessageUtilTest extends ShopServerTest {

    @Test
    void parsesLegacyHexAndMiniMessageWithPlaceholders() {
        MessageUtil messages = plugin.messageUtil();
        // A legacy colour code ends the formatting before it.
        Component legacy = messages.parseGui("&6&lGold &aGreen");
        assertEquals("Gold Green", plain(legacy));
        assertEquals(TextDecoration.State.FALSE, legacy.decoration(TextDecoration.ITALIC));
        // compact() merges the tree so the two coloured runs are its first two children. Gold
        // keeps the bold from &l, while the reset that &a brings removes it from Green.
        Component gold = legacy.compact().children().get(0);
        Component green = legacy.compact().children().get(1);
        assertEquals(NamedTextColor.GOLD, gold.color());
        assertTrue(gold.hasDecoration(TextDecoration.BOLD));
        assertEquals(NamedTextColor.GREEN, green.color());
        assertFalse(green.hasDecoration(TextDecoration.BOLD));

        // The placeholder is replaced before the codes are read, so the inserted price also takes
        // the colour #ff8800.
        Component hex = messages.parseGui("&#ff8800Paid {price}", Map.of("{price}", "5.00 coins"));
        assertEquals("Paid 5.00 coins", plain(hex));
        assertEquals(TextColor.color(0xff8800), hex.compact().color());

        // Text already in MiniMessage form passes through untouched, and the bold name sits inside
        // the green.
        Component mini = messages.parseGui("<green>Hi <bold>{name}</bold>", Map.of("{name}", "Alex"));
        assertEquals("Hi Alex", plain(mini));
        assertEquals(NamedTextColor.GREEN, mini.compact().color());
    }

    @Test
    void sendsAKeyMissingFromTheFileAsItsName() {
        // With no such entry, getRaw(key, key) returns the key itself, and that is sent as the
        // text.
        plugin.messageUtil().send(player, "no-such-key");
        assertEquals("no-such-key", said());
        // For the same missing key, getRaw returns whatever fallback the caller passes.
        assertEquals("fallback", plugin.messageUtil().getRaw("no-such-key", "fallback"));
    }
}
