// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values under dotted paths, each dot a section. A path not set reads its default; with
 * copyDefaults, save writes the defaults beside the values that are set.
 */
public abstract class FileConfiguration {
    private final FileConfigurationOptions options = new FileConfigurationOptions();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private Map<String, Object> values = new LinkedHashMap<>();

    public FileConfigurationOptions options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        put(defaults, path, value);
    }

    /**
     * A null value is kept as a key holding null, which get reads past to the default and save
     * writes out; Bukkit's set removes the key instead.
     */
    public void set(String path, Object value) {
        put(values, path, value);
    }

    public Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    public int getInt(String path) {
        Object value = get(path);
        // A value that is set but is not a number gives 0 here, where Bukkit returns the path's
        // default.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        // A non-boolean value gives false here rather than Bukkit's default for the path.
        return Boolean.TRUE.equals(get(path));
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object element : (List<?>) value) list.add(String.valueOf(element));
        }
        return list;
    }

    public void save(File file) throws IOException {
        Map<String, Object> saved = merge(new LinkedHashMap<>(), values);
        if (options.copyDefaults()) merge(saved, defaults);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), saveToString(saved).getBytes(StandardCharsets.UTF_8));
    }

    public void load(File file) throws IOException {
        values = merge(new LinkedHashMap<>(), loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    protected abstract String saveToString(Map<String, Object> values);

    protected abstract Map<?, ?> loadFromString(String contents);

    /** Copies into target every key of source that target lacks, section by section. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> target, Map<?, ?> source) {
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object old = target.get(key);
            if (entry.getValue() instanceof Map && (old == null || old instanceof Map)) {
                target.put(key, merge(old == null ? new LinkedHashMap<>() : (Map<String, Object>) old, (Map<?, ?>) entry.getValue()));
            } else if (!target.containsKey(key)) {
                target.put(key, entry.getValue());
            }
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> section, String path, Object value) {
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) section.put(keys[i], child = new LinkedHashMap<String, Object>());
            section = (Map<String, Object>) child;
        }
        section.put(keys[keys.length - 1], value);
    }

    private static Object find(Map<String, Object> section, String path) {
        Object value = section;
        for (String key : path.split("\\.")) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        return value;
    }
}
