/*
 * Button that triggers a click on Enter and, when it has no icon, sizes itself from a standard
 * width in dialog units that grows to fit its text. All three size methods use getMinimumSize, so
 * the lazily built standard size sets the preferred and maximum heights as well.
 */
package com.f1j.swing.tools;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.Icon;

public class JButton extends javax.swing.JButton {

    public JButton() {
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    public JButton(Icon icon) {
        super(icon);
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    public JButton(String s) {
        super(s);
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    public JButton(String s, Icon icon) {
        super(s, icon);
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    // Added so 'enter' can be used for button press.
    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Enter is consumed and clicks the button. Any other key, or a key release, goes to
            // the superclass.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                e.consume();
                doClick();
                return;
            }
        }
        super.processKeyEvent(e);
    }

    int m_nStandardWidth = 50;

    public void setStandardWidth(int nWidth) {
        m_nStandardWidth = nWidth;
        // Clearing the cached size makes the next size query rebuild it with the new width.
        m_standardSize = null;
    }

    Dimension m_standardSize;

    void checkStandardSize() {
        if (m_standardSize == null) {
            // The size starts as the standard width by 14, is passed to DlgUnits.dlusToPixels, and
            // is cached with the margins set to zero.
            m_standardSize = new Dimension(m_nStandardWidth, 14);
            DlgUnits.dlusToPixels(this, m_standardSize);
            this.setMargin(new Insets(0, 0, 0, 0));
        }
    }

    public Dimension getMinimumSize() {
        checkStandardSize();

        // A hidden button reports no size, so layouts leave no room for it.
        if (! this.isVisible()) {
            return new Dimension(0, 0);
        }

        if (m_standardSize != null && this.getIcon() == null) {
            Dimension dim = new Dimension(m_standardSize);
            FontMetrics fm = this.getFontMetrics(this.getFont());
            String strText = this.getText();
            // The text needs its string width plus the button height as padding; e.g. height 20
            // and text 60 gives 80, which replaces a standard width of 75.
            int nWidth = dim.height + fm.stringWidth(strText);
            if (nWidth > dim.width) {
                dim.width = nWidth;
            }
            return dim;
        } else {
            return super.getMinimumSize();
        }
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public Dimension getMaximumSize() {
        // Without an icon the height is capped at the minimum while the width stays free.
        if (getIcon() == null) {
            // Ensure icon-less button height stays constant.
            return new Dimension(super.getMaximumSize().width, getMinimumSize().height);
        } else {
            return super.getMaximumSize();
        }
    }

}
