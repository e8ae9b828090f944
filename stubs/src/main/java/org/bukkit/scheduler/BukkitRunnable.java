// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTaskLater(Plugin plugin, long delay) {
        runTaskTimer(plugin, delay, 0);
    }

    /**
     * Unlike Bukkit, returns no BukkitTask and skips the already-scheduled IllegalStateException
     * check.
     */
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        ((CraftServer) Bukkit.getServer()).schedule(plugin, this, delay, period);
    }
}
