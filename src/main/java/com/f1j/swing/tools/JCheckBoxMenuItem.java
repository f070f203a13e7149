/*
 * Check-box menu item that sends its command id and index to a CommandListener when chosen. It
 * keeps its default text, a set of alternate texts and an accelerator in public fields. Disabled
 * icons are made from the current icon only when asked for, then cached until the icon changes.
 */
package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.KeyStroke;

import com.f1j.swing.common.RscImageFactory;

public class JCheckBoxMenuItem extends javax.swing.JCheckBoxMenuItem implements ActionListener {

    public int m_nID;

    public int m_nIndex;

    public String m_strDefaultText;

    public String[] m_multiText;

    public CommandListener m_listener;

    public KeyStroke m_accel;

    Icon m_disabledIcon;

    Icon m_disabledSelectedIcon;

    public JCheckBoxMenuItem(CommandListener listener, int nID, int nIndex, String strText, char nMnemonic, String[] multiText, KeyStroke accel, Icon icon) {
        m_listener = listener;
        m_nID = nID;
        m_nIndex = nIndex;
        this.setText(strText);
        m_strDefaultText = strText;
        this.setMnemonic(nMnemonic);
        m_multiText = multiText;
        m_accel = accel;

        this.setIcon(icon);
        this.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // The item hands itself to the listener along with its id and index, so one listener can
        // serve many items.
        if (m_listener != null) {
            m_listener.onCommand(m_nID, m_nIndex, this);
        }
    }

    public Icon getDisabledIcon() {
        // The disabled icon is built on first use and reused afterward.
        if (m_disabledIcon == null) {
            m_disabledIcon = RscImageFactory.makeDisabledIcon(this);
        }
        return m_disabledIcon;
    }

    public Icon getDisabledSelectedIcon() {
        if (m_disabledSelectedIcon == null) {
            m_disabledSelectedIcon = RscImageFactory.makeDisabledSelectedIcon(this);
        }
        return m_disabledSelectedIcon;
    }

    public void setIcon(Icon icon) {
        // The cached disabled icons are cleared only when the icon really changes, so they always
        // match the current icon.
        if (icon != this.getIcon()) {
            m_disabledSelectedIcon = null;
            m_disabledIcon = null;
            super.setIcon(icon);
        }
    }

    public Dimension getPreferredSize() {
        // A hidden item reports no size, so it takes no room in the menu.
        if (isVisible()) {
            return super.getPreferredSize();
        } else {
            return new Dimension(0, 0);
        }
    }

}
