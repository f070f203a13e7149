/*
 * Base for designer dialogs, parented to the designer's desktop pane and built with the designer
 * group's resources. Construction marks the designer's child as active and turns off refocusing
 * the parent on close; setPosition centers the packed dialog over the desktop.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.JDesktopPane;

abstract class Dialog extends com.f1j.swing.tools.Dialog {
    private final JDesktopPane  m_desktop;
    private final Designer      m_designer;

    Dialog(Designer designer, boolean modal, int nID) {
        // Uses the dialog id as its help id too.
        this(designer, modal, nID, nID);
    }

    Dialog(Designer designer, boolean modal, int nID, int helpId) {
        super(designer.m_desktop, null, designer.getGroup(),
                Resources.lockAndGetResources(designer.getGroup()),
                modal, nID, helpId
        );
        m_designer = designer;
        m_desktop = designer.m_desktop;
        designer.childIsActive();

        setParentFocusOnClose(false);
    }

    protected Designer getDesigner() {
        return m_designer;
    }
    protected JDesktopPane getDesktop() {
        return m_desktop;
    }

    public void windowClosed(WindowEvent event) {
        super.windowClosed(event);
    }

    protected void setPosition() {
        // Packing first gives the real size: with an 800x600 desktop at (100,50) and a 400x300
        // dialog, the dialog lands at (300,200).
        pack();

        Dimension dSize;
        Dimension pSize;
        Point parentLoc;

        dSize = this.getSize();
        pSize = m_desktop.getSize();
        parentLoc = m_desktop.getLocationOnScreen();

        setLocation(parentLoc.x + (pSize.width - dSize.width) / 2,
                parentLoc.y + (pSize.height - dSize.height) / 2);

        getContentPane().setLayout(null);
    }
}
