/*
 * Popup menu for the Menu interface. Each time it opens, it refreshes its commands' state through
 * MenuResourceManager with m_listener, and it resets that state when it closes or is cancelled.
 * While open, it watches mouse events application-wide through the default Toolkit and hides
 * itself when a press lands outside the current menu selection path. A typed key that matches a
 * submenu's mnemonic clicks that submenu.
 */
package com.f1j.swing.tools;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.MenuSelectionManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class JPopupMenu extends javax.swing.JPopupMenu	implements	Menu, PopupMenuListener, AWTEventListener
{
	public JPopupMenu()
	{
		super();
		// The popup listens to its own show and hide events, which drive the update and reset
		// steps.
		addPopupMenuListener(this);
	}

	public JMenu	addMenu(JMenu menu)
	{
		return (JMenu)add(menu);
	}

	public javax.swing.JMenuItem	addMenuItem(javax.swing.JMenuItem menuItem)
	{
		return add(menuItem);
	}

	public void	addSeparator()
	{
		super.addSeparator();
	}

	public int	getItemCount()
	{
		return getComponentCount();
	}

	public javax.swing.JMenuItem	getItem(int i)
	{
		Component comp = getComponent(i);
		// Separators and other children that are not items give null, though getItemCount counts
		// them.
		return (comp instanceof javax.swing.JMenuItem) ? (javax.swing.JMenuItem)comp : null;
	}

	public int	getMenuComponentCount()
	{
		return getComponentCount();
	}

	public Component	getMenuComponent(int i)
	{
		return getComponent(i);
	}

	public CommandListener m_listener;
	/**
	 * Public fields filled in by the creator. getID returns m_nID.
	 */
	public int m_nID;

	public int	getID()
	{
		return m_nID;
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		MenuResourceManager.updateCommandUI(this, m_listener);
		try	{
			// AccessControlException is swallowed, so where global listeners are forbidden the
			// popup still opens but does not close on outside presses.
			Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
		} catch (java.security.AccessControlException ace) {};
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		MenuResourceManager.resetCommandUI(this);
		try	{
			// The global listener is removed on both hide and cancel, so a closed popup stops
			// reacting to presses.
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		} catch (java.security.AccessControlException ace) {};
	}

	public void	popupMenuCanceled(PopupMenuEvent e)
	{
		MenuResourceManager.resetCommandUI(this);
		try	{
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		} catch (java.security.AccessControlException ace) {};
	}

    // Key strokes with the ALT modifier are ignored; a typed key that matches the
    // mnemonic of an enabled, visible submenu clicks that submenu.
    public void processKeyEvent(KeyEvent e)
    {
        // When ALT is held, the event is neither matched nor passed to the superclass.
        boolean fSkip = ((e.getModifiers() & KeyEvent.ALT_MASK) != 0);

        if(!fSkip) {
            boolean fProcessed = false;
            
            if(e.getID() == KeyEvent.KEY_TYPED) {
                char c = e.getKeyChar();
                // mnemonics are compared case-insensitively
                    
                if(c != KeyEvent.CHAR_UNDEFINED) {
                    int cItems = getItemCount();
                    // Walks the items from last to first. Every enabled, visible submenu whose
                    // mnemonic matches is clicked, not only the first.
                    while(--cItems >= 0) {
                        javax.swing.JMenuItem item = getItem(cItems);
                        if(item instanceof javax.swing.JMenu) {
                            javax.swing.JMenu m = (javax.swing.JMenu)item;
                                
                            if(Character.toUpperCase((char)m.getMnemonic())
                               == Character.toUpperCase(c) &&
                               m.isEnabled() && m.isVisible())
                                {
                                    m.doClick();
                                    fProcessed = true;
                                }
                        }
                    }
                }
            }

            // Keys that match no mnemonic get the standard popup handling.
            if(!fProcessed)
                super.processKeyEvent(e);
        }
    }

	public void eventDispatched(AWTEvent event)
	{
		if (event.getID() == MouseEvent.MOUSE_PRESSED)
		{
			MouseEvent	evtMouse = (MouseEvent)event;
			// componentForPoint gives null when the press falls outside every component in the
			// selected menu path.
			Component comp = MenuSelectionManager.defaultManager().componentForPoint(evtMouse.getComponent(), evtMouse.getPoint());
			if (comp == null)
			{
				setVisible(false);
			}
		}
	}

}
