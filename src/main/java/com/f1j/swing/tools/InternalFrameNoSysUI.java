/*
 * Internal-frame UI that installs a title pane without a system menu as the frame's north pane
 * when the superclass builds it.
 */
package com.f1j.swing.tools;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class InternalFrameNoSysUI extends BasicInternalFrameUI {

    public InternalFrameNoSysUI(JInternalFrame b) {
        super(b);
    }

    protected JComponent createNorthPane(JInternalFrame b) {
        titlePane = new InternalFrameTitlePaneNoSysMenu(b);
        return titlePane;
    }
}
