// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/** A player standing at 0 64 0, holding alarmclock.admin when op; what he is told is printed. */
public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final boolean op;
    private final World world;
    private final PrintStream out;
    private final Inventory inventory;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Inventory openInventory;

    public Player(String name, boolean op, World world, PrintStream out) {
        this.name = name;
        this.op = op;
        this.world = world;
        this.out = out;
        inventory = new Inventory(36, "Inventory", out);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission follows the op flag here; the server also counts permission defaults
        // and attachments.
        return op;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, 0, 64, 0);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        // No InventoryOpenEvent is called here, unlike on the server, so no plug-in can cancel the
        // opening.
        closeInventory();
        openInventory = inventory;
        out.println(name + " opens \"" + inventory.getName() + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) inventory.show(this, slot);
        inventory.getViewers().add(this);
    }

    public void closeInventory() {
        if (openInventory == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory));
        openInventory.getViewers().remove(this);
        openInventory = null;
        out.println(name + " closes the menu");
    }
}
