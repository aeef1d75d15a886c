// Stand-in for the Bukkit API (the real server can't be had here): an event the plug-in manager hands to
// the @EventHandler methods registered for its class.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** The event class whose handlers get this event. */
    public Class<? extends Event> getHandlerClass() {
        return getClass();
    }
}
