package ua.brabetro.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class ShopGuiPluginTest extends ShopServerTest {

    @Test
    void enablesFromPluginYml() {
        assertTrue(new File(folder, "plugins/ShopGUI/config.yml").isFile());
        assertEquals(3, plugin.shopConfig().categories().size());
        server.dispatch(server.getConsoleSender(), "shop");
        assertEquals("Only players can open the shop.", lastMessage(server.getConsoleSender().messages()));
    }
}
