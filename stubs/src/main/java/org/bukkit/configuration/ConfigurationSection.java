// Stand-in for Bukkit's ConfigurationSection over the maps and values that SnakeYAML parses: keys
// keep their file order, and the is- checks go by the parsed value's type ("10" is a string).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public ConfigurationSection(Map<?, ?> values) {
        values.forEach((key, value) -> this.values.put(String.valueOf(key), value));
    }

    /** The keys of this section in file order; this stand-in lists only the top level. */
    public Set<String> getKeys(boolean deep) {
        return values.keySet();
    }

    public boolean contains(String path) {
        return values.containsKey(path);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return values.get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /** Any scalar as text; the default for a missing key, a list or a section. */
    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null || value instanceof Map || value instanceof List ? def : String.valueOf(value);
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (values.get(path) instanceof List<?> items) {
            for (Object item : items) {
                if (item != null && !(item instanceof Map) && !(item instanceof List)) {
                    list.add(String.valueOf(item));
                }
            }
        }
        return list;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path) {
        return values.get(path) instanceof Number number ? number.doubleValue() : 0D;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean bool ? bool : def;
    }

    public boolean isInt(String path) {
        return values.get(path) instanceof Integer;
    }

    public boolean isLong(String path) {
        return values.get(path) instanceof Long;
    }

    public boolean isDouble(String path) {
        return values.get(path) instanceof Double;
    }
}
