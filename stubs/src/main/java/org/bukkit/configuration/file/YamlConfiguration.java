// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** An empty configuration when the file is missing or can't be read, as on the server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            if (file.exists()) configuration.load(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configuration;
    }

    @Override
    protected String saveToString(Map<String, Object> values) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(values);
    }

    @Override
    protected Map<?, ?> loadFromString(String contents) {
        Object data = new Yaml().load(contents);
        // A top level that is not a map gives an empty map here; Bukkit throws
        // InvalidConfigurationException instead.
        return data instanceof Map ? (Map<?, ?>) data : Collections.emptyMap();
    }
}
