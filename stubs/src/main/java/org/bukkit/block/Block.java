// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.block;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/** A block keeps its metadata when its type changes, as on the server. */
public class Block {
    private final World world;
    private final int x, y, z;
    private final PrintStream out;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private Material type = Material.AIR;

    public Block(World world, int x, int y, int z, PrintStream out) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.out = out;
    }

    public Material getType() {
        return type;
    }

    /**
     * Prints each change, which Bukkit's Block does not.
     */
    public void setType(Material type) {
        this.type = type;
        out.println("block " + getLocation() + " is " + type);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public World getWorld() {
        return world;
    }

    public boolean hasMetadata(String key) {
        return !getMetadata(key).isEmpty();
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, new ArrayList<>()));
    }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(old -> old.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public void removeMetadata(String key, Plugin owningPlugin) {
        metadata.getOrDefault(key, new ArrayList<>()).removeIf(old -> old.getOwningPlugin() == owningPlugin);
    }
}
