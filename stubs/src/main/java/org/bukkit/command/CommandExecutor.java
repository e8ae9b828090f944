// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
