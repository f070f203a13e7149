package com.f1j.ui;

/**
 * Receives the user interface events (double clicks, right clicks...) a view fires.
 */
public interface UIListener extends java.util.EventListener {
    /**
     * Call event.consume() to skip the default handling of the event.
     */
    public void actionPerformed(UIEvent event);
}
