/*
 * Menu that updates its commands' UI through MenuResourceManager each time it opens and resets it
 * when it closes. While the menu is open it listens to every mouse event in the application, and a
 * press that lands outside any menu cancels it. Any typed character that matches a submenu's
 * mnemonic opens that submenu at once.
 */
package com.f1j.swing.tools;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.security.AccessControlException;

import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class JMenu extends javax.swing.JMenu implements Menu, MenuListener, AWTEventListener {
    public CommandListener m_listener;
    public int m_nID;

    public JMenu() {
        this.addMenuListener(this);
    }

    public JMenu addMenu(JMenu menu) {
        return (JMenu) this.add(menu);
    }

    public javax.swing.JMenuItem addMenuItem(javax.swing.JMenuItem item) {
        return this.add(item);
    }

    public void addSeparator() {
        super.addSeparator();
    }

    public int getItemCount() {
        return super.getItemCount();
    }

    public javax.swing.JMenuItem getItem(int index) {
        return super.getItem(index);
    }

    public int getMenuComponentCount() {
        return super.getMenuComponentCount();
    }

    public Component getMenuComponent(int n) {
        return super.getMenuComponent(n);
    }

    public int getID() {
        return m_nID;
    }

    public void menuSelected(MenuEvent e) {
        // The command UI is updated before the menu appears, so the items show their current
        // state.
        MenuResourceManager.updateCommandUI(this, m_listener);
        this.requestFocus();
        try {
            // A security manager may block the global listener; the menu still works, but outside
            // clicks then don't close it.
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
        } catch(AccessControlException ex) {   // not permitted by the security manager
        }
    }

    public void menuDeselected(MenuEvent e) {
        // Closing removes the global mouse listener, so it is active only while the menu is open.
        MenuResourceManager.resetCommandUI(this);
        try {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        } catch(AccessControlException ex) {   // not permitted by the security manager
        }
    }

    public void menuCanceled(MenuEvent e) {
        MenuResourceManager.resetCommandUI(this);
        try {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        } catch(AccessControlException ex) {   // not permitted by the security manager
        }
    }

    public void processKeyEvent(KeyEvent e) {
        // Events with Alt held are not handled here or by the superclass.
        if ((e.getModifiers() & InputEvent.ALT_MASK) == 0) { // don't change alt
            boolean processed = false;
            char nMnemonic;
            if (e.getID() == KeyEvent.KEY_TYPED && (nMnemonic = e.getKeyChar()) != KeyEvent.CHAR_UNDEFINED) {
                // Make ANY key immediate replacement for mnemonic
                for (int ii = getItemCount(); ii-- > 0; ) {
                    javax.swing.JMenuItem item = getItem(ii);
                    if (item instanceof javax.swing.JMenu) {
                        javax.swing.JMenu menu = (javax.swing.JMenu) item;
                        if (Character.toUpperCase((char) menu.getMnemonic()) == Character.toUpperCase(nMnemonic) && menu.isEnabled() && menu.isVisible()) {
                            menu.doClick();
                            processed = true;
                        }
                    }
                }
            }
            // Keys that open no submenu get the superclass's normal handling.
            if (processed == false) {
                super.processKeyEvent(e);
            }
        }
    }

    /**
     * If anything aside from the menu is clicked while the menu is visible, hide the menu.
     */
    public void eventDispatched(AWTEvent event) {
        if (event.getID() == MouseEvent.MOUSE_PRESSED) {
            MouseEvent mevent = (MouseEvent) event;
            // componentForPoint returns null when the press hits no menu part. fireMenuCanceled
            // then reaches this object's menuCanceled, which resets the command UI and removes
            // this listener.
            if (MenuSelectionManager.defaultManager().componentForPoint(mevent.getComponent(), mevent.getPoint()) == null) {
                // The click was not on a menu; hide all menus
                this.fireMenuCanceled();
            }
        }
    }

}
