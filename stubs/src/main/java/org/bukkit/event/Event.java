// Stand-in for the server API: only the members that the plugin calls.
package org.bukkit.event;

/** Every event here can be cancelled; the server reads isCancelled after firing it. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
