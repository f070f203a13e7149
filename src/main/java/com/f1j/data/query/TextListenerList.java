package com.f1j.data.query;

import com.f1j.util.F1Exception;

import java.util.ArrayList;

/**
 * The text listeners of a text source; fireTextEvent passes the source to each of them in the
 * order they were added.
 */
public class TextListenerList {
    private final TextSource m_source;
    private final ArrayList m_listeners = new ArrayList();

    public TextListenerList(TextSource source) {
        m_source = source;
    }

    public void addListener(TextListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(TextListener listener) {
        m_listeners.remove(listener);
    }

    public boolean hasListeners() {
        return !m_listeners.isEmpty();
    }

    public void fireTextEvent() throws F1Exception {
        // A copy, so listeners may remove themselves while being notified.
        Object[] listeners = m_listeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((TextListener) listeners[i]).onText(m_source);
        }
    }
}
