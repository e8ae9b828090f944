// Stand-in Bukkit API of Minecraft 1.12 (see README).
package org.bukkit.event;

/** Every event of the stand-in carries the cancelled flag, which the host reads after the call. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
