// Stand-in for Bukkit's FileConfiguration: the root section of a YAML file read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private FileConfiguration(Map<?, ?> values) {
        super(values);
    }

    /** The file's contents; empty when the file does not exist or holds no mapping. */
    public static FileConfiguration load(Path file) {
        if (!Files.exists(file)) {
            return new FileConfiguration(Map.of());
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return new FileConfiguration(new Yaml().load(reader) instanceof Map<?, ?> map ? map : Map.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
