// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    World getWorld(String name);

    Player getPlayerExact(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
