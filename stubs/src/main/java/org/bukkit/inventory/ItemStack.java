// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack implements Cloneable {
    private final Material type;
    private final short damage;
    private int amount;
    private String displayName;

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount, stack.damage);
        displayName = stack.displayName;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public MaterialData getData() {
        return new MaterialData((byte) damage);
    }

    public ItemMeta getItemMeta() {
        // Never null here, and it keeps only the display name; Bukkit gives null for air and keeps
        // lore, enchantments and more.
        return new ItemMeta(displayName);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        displayName = itemMeta.getDisplayName();
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        return stack != null && describe().equals(stack.describe());
    }

    protected String describe() {
        return type + ":" + damage + (displayName == null ? "" : " \"" + displayName + "\"");
    }

    @Override
    public String toString() {
        return amount + "x " + describe();
    }

    @Override
    public ItemStack clone() {
        try {
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
