// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private boolean copyDefaults;

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
