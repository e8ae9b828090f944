// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.material;

public class MaterialData {
    private final byte data;

    public MaterialData(byte data) {
        this.data = data;
    }

    public byte getData() {
        return data;
    }
}
