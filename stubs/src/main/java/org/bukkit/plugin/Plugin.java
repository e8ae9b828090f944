// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.plugin;

public interface Plugin {
}
