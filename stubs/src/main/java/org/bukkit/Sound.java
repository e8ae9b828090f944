// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_HARP, BLOCK_NOTE_SNARE
}
