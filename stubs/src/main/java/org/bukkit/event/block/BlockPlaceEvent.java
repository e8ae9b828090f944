// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event {
    private final Block block;
    private final ItemStack itemInHand;

    public BlockPlaceEvent(Block block, ItemStack itemInHand) {
        this.block = block;
        this.itemInHand = itemInHand;
    }

    public Block getBlock() {
        return block;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }
}
