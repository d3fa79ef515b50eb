/*
 * Turns config.yml into immutable settings records. load parses the gui section first, because its
 * main-size bounds the category slots, then each category and, inside it, each item, dropping or
 * defaulting invalid entries with a logged warning. Parsing fills local maps and assigns the
 * fields only at the end, so a parse that throws midway leaves the previous settings in place.
 * Categories are indexed both by id and by main-menu slot, items by slot within their category,
 * and prices use -1 to mean a direction is disabled.
 */
package ua.brabetro.shopgui.config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Parses config.yml into immutable, fully-validated settings: GUI layout and shop categories.
 *
 * <p>Invalid entries are skipped or replaced by defaults, always with a warning, so editing
 * the config always reveals mistakes.
 *
 * <p>Categories are identified by their explicit {@code slot} in the main menu, never by their
 * position in the ConfigurationSection, so reordering/adding keys can not change which category
 * a menu slot points to.
 */
public final class ShopConfig {

    /**
     * Fallback for any invalid main or category size; 27 is three rows of nine.
     */
    private static final int DEFAULT_INVENTORY_SIZE = 27;

    /** Matches legacy &X color codes and &#RRGGBB hex codes for filtering legacy user strings. */
    private static final Pattern LEGACY_STRIP_PATTERN =
            Pattern.compile("&#[0-9a-fA-F]{6}|&[0-9a-fA-Fk-oK-OrR]");

    private final Logger logger;
    /**
     * Starts at 0 and becomes 1 after the first load, so a caller that stored an earlier value can
     * tell a reload has happened since.
     */
    private final AtomicLong generation = new AtomicLong(0);

    /**
     * Used until the first load; parseGuiSettings returns this field when the gui section is
     * missing, so after an earlier load a missing section keeps the previously loaded settings
     * rather than these defaults.
     */
    private GuiSettings gui = new GuiSettings(
            "&6&lServer Shop",
            DEFAULT_INVENTORY_SIZE,
            new FillerSettings(true, Material.GRAY_STAINED_GLASS_PANE, " "),
            new BackButtonSettings(Material.ARROW, "&c&lBack", List.of("&7Return to categories")));

    /**
     * Both maps stay empty until load runs, so lookups return null and categories() is empty
     * before then.
     */
    private Map<String, ShopCategory> categoriesById = Map.of();
    private Map<Integer, ShopCategory> categoriesBySlot = Map.of();

    public ShopConfig(Logger logger) {
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    /** Reparse the whole config. Always bumps the generation counter on completion. */
    public void load(FileConfiguration config) {
        Objects.requireNonNull(config, "config");

        GuiSettings parsedGui = parseGuiSettings(config.getConfigurationSection("gui"));
        Map<String, ShopCategory> parsedById = new LinkedHashMap<>();
        Map<Integer, ShopCategory> parsedBySlot = new LinkedHashMap<>();

        ConfigurationSection categoriesSection = config.getConfigurationSection("categories");
        if (categoriesSection == null) {
            logger.warning("No 'categories' section found in config.yml; shop will open empty.");
        } else {
            // Only top-level keys are walked, in file order; that order decides which category
            // wins when two claim the same slot.
            for (String categoryId : categoriesSection.getKeys(false)) {
                ConfigurationSection catSec = categoriesSection.getConfigurationSection(categoryId);
                if (catSec == null) {
                    logger.warning("Category '" + categoryId + "' is not a configuration section; skipping.");
                    continue;
                }
                // The live key set of parsedBySlot is passed, so each category is checked against
                // those accepted before it and the first one in the file keeps a disputed slot.
                ShopCategory category = parseCategory(categoryId, catSec, parsedGui.mainSize(), parsedBySlot.keySet());
                if (category == null) {
                    continue;
                }
                parsedById.put(categoryId, category);
                parsedBySlot.put(category.slot(), category);
            }
        }

        this.gui = parsedGui;
        this.categoriesById = Collections.unmodifiableMap(parsedById);
        this.categoriesBySlot = Collections.unmodifiableMap(parsedBySlot);
        generation.incrementAndGet();
    }

    private GuiSettings parseGuiSettings(ConfigurationSection guiSec) {
        if (guiSec == null) {
            logger.warning("Missing 'gui' section in config.yml; using default GUI settings.");
            // Returns the current field instead of new defaults.
            return gui;
        }
        String mainTitle = guiSec.getString("main-title", "&6&lServer Shop");
        int mainSize = validateInventorySize(guiSec.getInt("main-size", DEFAULT_INVENTORY_SIZE), "gui.main-size");

        ConfigurationSection fillerSec = guiSec.getConfigurationSection("filler");
        // A missing filler section means enabled; a present section without an enabled key also
        // defaults to true.
        boolean fillerEnabled = fillerSec == null || fillerSec.getBoolean("enabled", true);
        Material fillerMaterial = parseItemMaterial(
                fillerSec != null ? fillerSec.getString("material") : null,
                Material.GRAY_STAINED_GLASS_PANE, "gui.filler.material");
        String fillerName = fillerSec != null ? fillerSec.getString("name", " ") : " ";
        FillerSettings filler = new FillerSettings(fillerEnabled, fillerMaterial, fillerName);

        ConfigurationSection backSec = guiSec.getConfigurationSection("back-button");
        Material backMaterial = parseItemMaterial(
                backSec != null ? backSec.getString("material") : null,
                Material.ARROW, "gui.back-button.material");
        String backName = backSec != null ? backSec.getString("name", "&c&lBack") : "&c&lBack";
        // When the back-button section exists but has no lore key, getStringList yields an empty
        // list, so the lore becomes empty rather than the default line.
        List<String> backLore = backSec != null
                ? List.copyOf(backSec.getStringList("lore"))
                : List.of("&7Return to categories");
        BackButtonSettings backButton = new BackButtonSettings(backMaterial, backName, backLore);

        return new GuiSettings(mainTitle, mainSize, filler, backButton);
    }

    private ShopCategory parseCategory(
            String categoryId,
            ConfigurationSection catSec,
            int mainSize,
            Set<Integer> usedCategorySlots) {

        String iconName = catSec.getString("icon");
        // A null fallback makes parseItemMaterial silent, so the skip warning is logged here
        // instead.
        Material icon = parseItemMaterial(iconName, null, "categories." + categoryId + ".icon");
        if (icon == null) {
            logger.warning("Skipping category '" + categoryId + "': invalid or non-item icon '" + iconName + "'.");
            return null;
        }

        // isInt rejects quoted numbers and decimals such as 4.0, so such a category is skipped
        // rather than guessed.
        if (!catSec.isInt("slot")) {
            logger.warning("Skipping category '" + categoryId + "': missing or non-integer slot.");
            return null;
        }
        int slot = catSec.getInt("slot");
        // With main-size 27 the accepted range is 0 to 26.
        if (slot < 0 || slot >= mainSize) {
            logger.warning("Skipping category '" + categoryId
                    + "': slot " + slot + " is out of bounds [0, " + (mainSize - 1) + "].");
            return null;
        }
        if (usedCategorySlots.contains(slot)) {
            logger.warning("Skipping category '" + categoryId
                    + "': slot " + slot + " is already used by another category.");
            return null;
        }

        String name = catSec.getString("name", categoryId);
        String permission = catSec.getString("permission", "");
        String title = catSec.getString("title", name);
        int size = validateInventorySize(catSec.getInt("size", DEFAULT_INVENTORY_SIZE), "categories." + categoryId + ".size");

        // Centre of the bottom row: 22 for size 27, 49 for size 54, 4 for size 9.
        int defaultBackSlot = size - 5;
        // An out-of-bounds back-slot falls back to the default, whereas an out-of-bounds item is
        // skipped.
        int backSlot = catSec.isInt("back-slot") ? catSec.getInt("back-slot") : defaultBackSlot;
        if (backSlot < 0 || backSlot >= size) {
            logger.warning("Category '" + categoryId + "' has out-of-bounds back-slot " + backSlot
                    + "; falling back to " + defaultBackSlot + ".");
            backSlot = defaultBackSlot;
        }

        Map<Integer, ShopItem> itemsBySlot = new LinkedHashMap<>();
        Set<Integer> usedItemSlots = new HashSet<>();
        ConfigurationSection itemsSec = catSec.getConfigurationSection("items");
        if (itemsSec != null) {
            for (String itemId : itemsSec.getKeys(false)) {
                ConfigurationSection itemSec = itemsSec.getConfigurationSection(itemId);
                if (itemSec == null) {
                    logger.warning("Item '" + categoryId + "." + itemId + "' is not a configuration section; skipping.");
                    continue;
                }
                // backSlot is passed so no item can occupy the back button's slot.
                ShopItem item = parseItem(categoryId, itemId, itemSec, size, backSlot, usedItemSlots);
                if (item == null) {
                    continue;
                }
                itemsBySlot.put(item.slot(), item);
                usedItemSlots.add(item.slot());
            }
        }

        return new ShopCategory(
                categoryId,
                name,
                icon,
                slot,
                permission != null ? permission.trim() : "",
                title,
                size,
                backSlot,
                Collections.unmodifiableMap(itemsBySlot));
    }

    private ShopItem parseItem(
            String categoryId,
            String itemId,
            ConfigurationSection itemSec,
            int categorySize,
            int backSlot,
            Set<Integer> usedSlots) {

        String path = "categories." + categoryId + ".items." + itemId;

        String materialName = itemSec.getString("material");
        Material material = parseItemMaterial(materialName, null, path + ".material");
        if (material == null) {
            logger.warning("Skipping item '" + categoryId + "." + itemId + "': invalid or non-item material '" + materialName + "'.");
            return null;
        }

        if (!itemSec.isInt("slot")) {
            logger.warning("Skipping item '" + categoryId + "." + itemId + "': missing or non-integer slot.");
            return null;
        }
        int slot = itemSec.getInt("slot");
        if (slot < 0 || slot >= categorySize) {
            logger.warning("Skipping item '" + categoryId + "." + itemId
                    + "': slot " + slot + " is out of bounds [0, " + (categorySize - 1) + "].");
            return null;
        }
        if (slot == backSlot) {
            logger.warning("Skipping item '" + categoryId + "." + itemId + "': slot " + slot + " collides with back-slot.");
            return null;
        }
        if (usedSlots.contains(slot)) {
            logger.warning("Skipping item '" + categoryId + "." + itemId + "': slot " + slot + " is already occupied.");
            return null;
        }

        // The amount must fit a single stack of the material, so 64 is rejected for a material
        // whose max stack size is 16.
        int amount = itemSec.isInt("amount") ? itemSec.getInt("amount") : 1;
        int maxStack = material.getMaxStackSize();
        if (amount < 1 || amount > maxStack) {
            logger.warning("Skipping item '" + categoryId + "." + itemId
                    + "': amount " + amount + " must be in [1, " + maxStack + "].");
            return null;
        }

        // NaN means parsePrice already logged why the item is invalid, so the item is skipped
        // without another warning.
        double buyPrice = parsePrice(itemSec, "buy-price", path + ".buy-price");
        if (Double.isNaN(buyPrice)) {
            return null;
        }
        double sellPrice = parsePrice(itemSec, "sell-price", path + ".sell-price");
        if (Double.isNaN(sellPrice)) {
            return null;
        }
        // Zero prices were already turned into -1, so an item with both prices at 0 or missing is
        // skipped here.
        if (buyPrice <= 0 && sellPrice <= 0) {
            logger.warning("Skipping item '" + categoryId + "." + itemId + "': neither buy-price nor sell-price is positive.");
            return null;
        }
        // Example: buy 10 and sell 12 would let a player buy and resell for a profit, so selling
        // is switched off; when buying is disabled any positive sell price is kept.
        if (buyPrice > 0 && sellPrice > buyPrice) {
            logger.warning("Item '" + categoryId + "." + itemId + "' has sell-price (" + sellPrice
                    + ") > buy-price (" + buyPrice + "); disabling selling to prevent arbitrage.");
            sellPrice = -1.0;
        }

        String name = itemSec.getString("name");
        List<String> lore = List.copyOf(itemSec.getStringList("lore"));

        return new ShopItem(itemId, material, amount, slot, buyPrice, sellPrice, name, lore);
    }

    /**
     * Reads an optional price field. {@code -1} disables buying/selling for that direction.
     * Returns {@code NaN} when the value is present but invalid (the caller must skip the item).
     */
    private double parsePrice(ConfigurationSection itemSec, String key, String path) {
        // A missing key disables that direction without any warning.
        if (!itemSec.contains(key)) {
            return -1.0;
        }
        // A quoted value such as "10" is a string in YAML and fails all three type checks.
        if (!itemSec.isInt(key) && !itemSec.isDouble(key) && !itemSec.isLong(key)) {
            logger.warning("Skipping item at " + path + ": price is not a valid number.");
            return Double.NaN;
        }
        double value = itemSec.getDouble(key);
        // Rejects NaN and infinities that YAML can express directly.
        if (!Double.isFinite(value)) {
            logger.warning("Skipping item at " + path + ": non-finite price " + value + ".");
            return Double.NaN;
        }
        // Exactly -1 is the disable marker; other negatives such as -0.5 or -2 reject the item.
        if (value < 0 && Double.compare(value, -1.0) != 0) {
            logger.warning("Skipping item at " + path + ": negative price " + value + " (use -1 to disable).");
            return Double.NaN;
        }
        // 0 is normalised to -1 so canBuy and canSell, which test for a value above zero, treat
        // both the same.
        return value == 0 ? -1.0 : value;
    }

    private int validateInventorySize(int size, String path) {
        // Sizes must be whole rows from 1 to 6: 36 passes, 30 fails because 30 % 9 is 3, and 63 is
        // too large.
        if (size < 9 || size > 54 || size % 9 != 0) {
            logger.warning("Invalid inventory size " + size + " at " + path + "; falling back to " + DEFAULT_INVENTORY_SIZE + ".");
            return DEFAULT_INVENTORY_SIZE;
        }
        return size;
    }

    /**
     * Returns a real item material, or the fallback when the value is missing or invalid.
     * Air and non-item materials are rejected.
     */
    private Material parseItemMaterial(String raw, Material fallback, String path) {
        // With a null fallback nothing is logged here, and callers that need a material log their
        // own skip message.
        if (raw == null || raw.isBlank()) {
            if (fallback != null) {
                logger.warning("Missing material at " + path + "; falling back to " + fallback.name() + ".");
            }
            return fallback;
        }
        // matchMaterial accepts names in any letter case, so "diamond_sword" and "DIAMOND_SWORD"
        // both match.
        Material matched = Material.matchMaterial(raw.trim());
        // Block-only materials fail isItem and air variants fail isAir; neither can be shown in or
        // given from an inventory slot.
        if (matched == null || !matched.isItem() || matched.isAir()) {
            if (fallback != null) {
                logger.warning("Invalid or non-item material '" + raw + "' at " + path
                        + "; falling back to " + fallback.name() + ".");
            }
            return fallback;
        }
        return matched;
    }

    /** Monotonic counter bumped on every successful {@link #load(FileConfiguration)}. */
    public long generation() {
        return generation.get();
    }

    public GuiSettings gui() {
        return gui;
    }

    public Collection<ShopCategory> categories() {
        // Values come back in file order because the underlying map preserves insertion order.
        return categoriesById.values();
    }

    public ShopCategory category(String id) {
        return categoriesById.get(id);
    }

    public ShopCategory categoryAtSlot(int slot) {
        // Returns null for a main-menu slot that no category claimed.
        return categoriesBySlot.get(slot);
    }

    // ------------------------------------------------------------------------------------
    // Immutable configuration records
    // ------------------------------------------------------------------------------------

    public record GuiSettings(
            String mainTitle,
            int mainSize,
            FillerSettings filler,
            BackButtonSettings backButton) {
    }

    public record FillerSettings(boolean enabled, Material material, String name) {
    }

    public record BackButtonSettings(Material material, String name, List<String> lore) {
    }

    /**
     * Immutable category record whose itemsBySlot view is keyed by each item's slot within the
     * category inventory.
     */
    public record ShopCategory(
            String id,
            String name,
            Material icon,
            int slot,
            String permission,
            String title,
            int size,
            int backSlot,
            Map<Integer, ShopItem> itemsBySlot) {

        public Collection<ShopItem> items() {
            return itemsBySlot.values();
        }

        /** Plain-text category name, or the id when no name is set. */
        public String displayNamePlain() {
            // The name defaults to the id when the key is absent, but an explicitly blank name
            // also ends up here.
            if (name == null || name.isBlank()) {
                return id;
            }
            return stripDisplayFormatting(name);
        }
    }

    /**
     * @param buyPrice buy price; {@code -1} means not buyable
     * @param sellPrice sell price; {@code -1} means not sellable
     * @param name optional display name; when blank a name is derived from the material
     */
    public record ShopItem(
            String id,
            Material material,
            int amount,
            int slot,
            double buyPrice,
            double sellPrice,
            String name,
            List<String> lore) {

        /**
         * True only for a positive price, so the -1 marker reads as not buyable.
         */
        public boolean canBuy() {
            return buyPrice > 0;
        }

        public boolean canSell() {
            return sellPrice > 0;
        }

        /** A fresh stack of {@code amount} items. */
        public ItemStack createRewardStack() {
            return new ItemStack(material, amount);
        }

        /** A single-item stack of this material. */
        public ItemStack createSingleTemplate() {
            return new ItemStack(material, 1);
        }

        /** Human-friendly item name for chat, falling back to the material name. */
        public String displayNamePlain() {
            // A name made only of formatting codes, such as "&c", strips to an empty string and
            // falls through to the material name.
            if (name != null && !name.isBlank()) {
                String plain = stripDisplayFormatting(name);
                if (!plain.isBlank()) {
                    return plain;
                }
            }
            return formatMaterialName(material);
        }
    }

    /**
     * Converts a legacy ({@code &c}, {@code &#RRGGBB}) or MiniMessage string into plain text.
     */
    private static String stripDisplayFormatting(String text) {
        // Legacy codes are removed first, then MiniMessage tags are parsed and dropped by the
        // plain serializer; "&6<bold>Gem</bold>" becomes "Gem".
        String withoutLegacy = LEGACY_STRIP_PATTERN.matcher(text).replaceAll("");
        return PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(withoutLegacy));
    }

    private static String formatMaterialName(Material material) {
        // Example: DIAMOND_SWORD becomes "Diamond Sword"; empty pieces from doubled underscores
        // are skipped.
        String[] words = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (words[i].isEmpty()) {
                continue;
            }
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
        }
        return sb.toString();
    }
}
