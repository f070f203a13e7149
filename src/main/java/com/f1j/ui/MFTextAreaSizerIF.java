package com.f1j.ui;

import com.f1j.paint.Rectangle;

/**
 * Decides the bounds of an auto-sizing text area. sizeTextArea may change the proposed bounds and
 * answers whether they are taken.
 */
public interface MFTextAreaSizerIF {
    /**
     * rectDesired may be changed in place before the answer is given.
     */
    public boolean sizeTextArea(Rectangle rectDesired);
}
