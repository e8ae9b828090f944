// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit;

public enum Material {
    AIR, STONE, SKULL, SKULL_ITEM, STAINED_GLASS_PANE, WOOD_BUTTON, WATCH, NOTE_BLOCK, RECORD_3, INK_SACK
}
