/*
 * Callback interface that a Signal invokes with each dispatched event.
 */
package rs.lib.event;

public interface EventListener {
    void onEvent(Event e);
}
