package com.f1j.data.query;

import java.util.ArrayList;

/**
 * The DOM listeners of a DOM source; fireDomEvent passes the source to each of them in the order
 * they were added.
 */
public class DomListenerList {
    private final DomSource m_source;
    private final ArrayList m_listeners = new ArrayList();

    public DomListenerList(DomSource source) {
        m_source = source;
    }

    public void addListener(DomListener listener) {
        // Null and duplicate listeners are ignored. Duplicates are found with equals, so each
        // listener is called at most once per event.
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(DomListener listener) {
        m_listeners.remove(listener);
    }

    public boolean hasListeners() {
        return !m_listeners.isEmpty();
    }

    /**
     * The listeners are copied first, so a listener may add or remove listeners during the event.
     * Those changes take effect from the next event.
     */
    public void fireDomEvent() {
        Object[] listeners = m_listeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((DomListener) listeners[i]).onDom(m_source);
        }
    }
}
