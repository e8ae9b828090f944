// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    String asString();

    Plugin getOwningPlugin();
}
