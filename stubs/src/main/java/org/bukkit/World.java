// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final PrintStream out;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();
    private long fullTime;

    public World(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return fullTime % 24000;
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        fullTime = time;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new Block(this, x, y, z, out));
    }

    /**
     * Only prints a line here, where Bukkit's World plays the sound to nearby players.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("sound " + sound + " at " + location + " volume " + volume + " pitch " + pitch);
    }

    /**
     * Spawns no entity and returns nothing, unlike Bukkit's dropItem, which returns the dropped
     * Item.
     */
    public void dropItem(Location location, ItemStack item) {
        droppedItems.add(item);
        out.println("dropped " + item + " at " + location);
    }

    /** The host's own: the items lying in this world, for players to pick up. */
    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }
}
