// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.inventory;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.Player;

/** Slots of at most 64 items a stack; each slot set while a player looks on is printed. */
public class Inventory {
    private final String name;
    private final ItemStack[] items;
    private final PrintStream out;
    private final List<Player> viewers = new ArrayList<>();

    public Inventory(int size, String name, PrintStream out) {
        this.name = name;
        this.out = out;
        items = new ItemStack[size];
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
        for (Player viewer : viewers) show(viewer, index);
    }

    public List<Player> getViewers() {
        return viewers;
    }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            int amount = stacks[n].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < items.length && amount > 0; i++) {
                    if (pass == 0 ? !stacks[n].isSimilar(items[i]) : items[i] != null) continue;
                    if (items[i] == null) {
                        items[i] = stacks[n].clone();
                        items[i].setAmount(0);
                    }
                    // Every material stacks to 64 here; Bukkit caps a stack at the material's
                    // maximum, so a tool holds one.
                    int moved = Math.min(amount, 64 - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    amount -= moved;
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    /** The host's own: prints what the viewer sees in one slot. */
    public void show(Player viewer, int index) {
        out.println(viewer.getName() + " sees slot " + index + ": " + items[index]);
    }
}
