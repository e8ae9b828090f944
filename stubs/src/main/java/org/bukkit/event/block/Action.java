// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.event.block;

public enum Action {
    /**
     * Bukkit's Action also has LEFT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR and PHYSICAL.
     */
    RIGHT_CLICK_BLOCK
}
