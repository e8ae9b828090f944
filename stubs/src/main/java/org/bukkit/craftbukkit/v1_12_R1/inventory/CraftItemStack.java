// Stand-in Minecraft 1.12 server (see README).
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import net.minecraft.server.v1_12_R1.MojangsonParser;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import org.bukkit.inventory.ItemStack;

/** A Bukkit item that keeps its NBT tag through inventories, drops and pick-ups. */
public class CraftItemStack extends ItemStack {
    private final NBTTagCompound tag;

    private CraftItemStack(ItemStack item, NBTTagCompound tag) {
        super(item);
        this.tag = tag;
    }

    public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack original) {
        NBTTagCompound tag = original instanceof CraftItemStack ? ((CraftItemStack) original).tag : null;
        return new net.minecraft.server.v1_12_R1.ItemStack(new ItemStack(original), tag == null ? null : MojangsonParser.parse(tag.toString()));
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_12_R1.ItemStack original) {
        return new CraftItemStack(original.getBukkitStack(), original.getTag());
    }

    @Override
    protected String describe() {
        return super.describe() + (tag == null ? "" : " " + tag);
    }
}
