/*
 * Keeps an ordered list of listeners and calls each on dispatch; a once-listener sits in both
 * lists and is dropped from both just before its call.
 */
package rs.lib.event;

import java.util.ArrayList;
import java.util.List;

public class Signal {
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<EventListener> onceListeners = new ArrayList<>();

    public void add(EventListener listener) {
        listeners.add(listener);
    }

    // The listener runs on the next dispatch only.
    public void addOnce(EventListener listener) {
        listeners.add(listener);
        onceListeners.add(listener);
    }

    public void dispatch(Event e) {
        // Iterating over a copy lets listeners add or remove listeners during dispatch; one added
        // meanwhile is first called on the next dispatch.
        List<EventListener> current = new ArrayList<>(listeners);
        for (int i = 0; i < current.size(); i++) {
            EventListener listener = current.get(i);
            if (onceListeners.remove(listener)) listeners.remove(listener);
            listener.onEvent(e);
        }
    }
}
