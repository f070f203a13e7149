package com.f1j.data.plugin;

import com.f1j.data.DataRange;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * Lets a plug-in edit the data ranges its queries feed.
 */
public interface PlugInRangeEditor {
    /**
     * The data range this editor works on.
     */
    DataRange getDataRange();

    /**
     * Edits the range: 0 when the user cancels, 1 when the plug-in did the edit, 2 when the
     * standard range dialog is to be shown.
     */
    int edit(Component parent, JBook book, boolean bNew);
}
