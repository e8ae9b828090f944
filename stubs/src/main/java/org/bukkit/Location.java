// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location {
    private final World world;
    private final double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Location)) return false;
        Location location = (Location) other;
        return world == location.world && x == location.x && y == location.y && z == location.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    /**
     * Prints the world name and block coordinates, unlike Bukkit's Location, whose text lists
     * every field.
     */
    @Override
    public String toString() {
        return world.getName() + " " + getBlockX() + " " + getBlockY() + " " + getBlockZ();
    }
}
