// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.inventory.meta;

public class ItemMeta {
    private String displayName;

    public ItemMeta(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }
}
