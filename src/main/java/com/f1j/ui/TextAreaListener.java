package com.f1j.ui;

/**
 * Told of every change of a text area: iEvent is the kind of change, and iStart and iLength give
 * the characters it covers.
 */
public interface TextAreaListener {
    /**
     * source lets one listener serve several text areas and tell them apart.
     */
    public void update(TextArea source, int iEvent, int iStart, int iLength);
}
