package com.f1j.data.query;

import com.f1j.util.F1Exception;
import com.f1j.util.ListenerMediator;
import com.f1j.util.MediatedListenerList;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

/**
 * The query listeners of a query, each held through its ListenerMediator.
 */
public class QueryListenerList extends MediatedListenerList {
    /**
     * Set by the first constructor call and then reused as the listener type passed to the base
     * list.
     */
    private static Class s_listenerClass;
    private final Object m_source;

    public QueryListenerList(Object source) {
        super(s_listenerClass == null ? s_listenerClass = QueryListener.class : s_listenerClass);
        m_source = source;
    }

    public Object getSource() {
        return m_source;
    }

    /**
     * Nothing is sent through this generic path; listeners are told only by the typed fire methods
     * below.
     */
    protected void notifyListener(EventListener listener, EventObject event) {
    }

    /** The listeners, copied so that they may change the list while being told. */
    private QueryListener[] getQueryListeners() {
        // Mediators whose listener is not a QueryListener are skipped.
        java.util.ArrayList list = new java.util.ArrayList();
        for (Iterator itr = iterator(); itr.hasNext();) {
            EventListener listener = ((ListenerMediator) itr.next()).getListener();
            if (listener instanceof QueryListener) {
                list.add(listener);
            }
        }
        return (QueryListener[]) list.toArray(new QueryListener[list.size()]);
    }

    /** Adds the mediators of another list. */
    public void addAll(QueryListenerList other) {
        // The mediators are gathered before any is added, so passing this list to itself does not
        // add to it while it is being iterated.
        java.util.ArrayList mediators = new java.util.ArrayList();
        for (Iterator itr = other.iterator(); itr.hasNext();) {
            mediators.add(itr.next());
        }
        for (int i = 0; i < mediators.size(); i++) {
            add((ListenerMediator) mediators.get(i));
        }
    }

    public boolean contains(QueryListener listener) {
        for (Iterator itr = iterator(); itr.hasNext();) {
            // Matches by identity, not equals.
            if (((ListenerMediator) itr.next()).getListener() == listener) {
                return true;
            }
        }
        return false;
    }

    public void fireBeforeOpen(QueryContext context) throws F1Exception {
        // The loop runs over a snapshot, so a listener that adds or removes listeners does not
        // change who is told in this round.
        QueryListener[] listeners = getQueryListeners();
        // The first listener that throws stops the loop, and the rest are not told. This holds for
        // every fire method below.
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onBeforeOpen(context);
        }
    }

    public void fireAfterOpen() {
        QueryListener[] listeners = getQueryListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onAfterOpen();
        }
    }

    public void fireMetadata() throws F1Exception {
        QueryListener[] listeners = getQueryListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onMetadata();
        }
    }

    public void fireBeforeClose() {
        QueryListener[] listeners = getQueryListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onBeforeClose();
        }
    }

    public void fireAfterClose() {
        QueryListener[] listeners = getQueryListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onAfterClose();
        }
    }

    public void fireOpenFailed() {
        QueryListener[] listeners = getQueryListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onOpenFailed();
        }
    }

    public void fireCloseFailed() {
        QueryListener[] listeners = getQueryListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onCloseFailed();
        }
    }
}
