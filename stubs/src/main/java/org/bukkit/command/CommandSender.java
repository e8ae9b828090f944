// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String name);
}
