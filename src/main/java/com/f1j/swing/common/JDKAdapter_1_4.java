/*
 * Overrides the fallback hooks of JDKAdapter with Java 1.4 AWT and Swing calls, such as extended
 * frame states, screen insets, keyboard focus queries and mouse button numbers.
 * JDKAdapter.getJDKAdapter loads this class by name and uses the base class instead if the load
 * fails. Calls that may be absent on a given component class go through reflection, and any
 * failure there leaves the call doing nothing.
 */
package com.f1j.swing.common;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;

public class JDKAdapter_1_4 extends JDKAdapter{

    public void setFocusable( Component p_component, boolean p_enable ){
        try{
            //call through reflection
            if (p_component != null ){
                // The lookup uses the runtime class of the component, so any failure while finding
                // or invoking the method is swallowed and the call has no effect.
                Method method = p_component.getClass().getMethod( "setFocusable", new Class[]{ Boolean.TYPE });
                method.invoke( p_component, new Object[]{ new Boolean( p_enable )});
            }
        }catch( Throwable t0 ){
        }
    }

    public void setRollover( boolean p_enabled, JToolBar p_component ){
        try{
            //call through reflection
            Method method = ( toolBarClass == null ?  ( toolBarClass = classForName("javax.swing.JToolBar")): toolBarClass ).getMethod( "setRollover", new Class[]{ Boolean.TYPE });
            method.invoke( p_component, new Object[]{ new Boolean( p_enabled) } );
        }catch( Throwable t0 ){
        }
    }
    
    /**
     * 1.4
     */
    public int getExtendedState( Frame p_frame ){
        return p_frame.getExtendedState();
    }

    /**
     * set extended state of frame
     */
    public void setExtendedState( Frame p_frame, int p_state ){
        // The int goes to the frame unchanged, which works because JDKAdapter's state constants 0,
        // 1, 2, 4 and 6 equal Frame's NORMAL, ICONIFIED, MAXIMIZED_HORIZ, MAXIMIZED_VERT and
        // MAXIMIZED_BOTH.
        p_frame.setExtendedState( p_state );
    }

    public DataFlavor getImageFlavor() {
		return DataFlavor.imageFlavor;
	}
	
    public boolean isCursorSet( Component p_component ){
        return p_component.isCursorSet();
    }
    
    public int getButton( MouseEvent e ){
        return e.getButton();
    }

    public MouseEvent createMouseEvent( Component p_component, int id, MouseEvent e, int xNew, int yNew ){
        // Copies the extended modifiers and the button number, so the new event keeps which button
        // was pressed.
        return new MouseEvent( p_component, id, e.getWhen(), e.getModifiersEx(), xNew, yNew, e.getClickCount(), e.isPopupTrigger(), e.getButton());
    }

    public void setFocusableWindowState( Window p_window, boolean p_state ){
        p_window.setFocusableWindowState( p_state );
    }

    public boolean isActive( Window p_window ){
        return p_window.isActive();
    }

    public Insets getScreenInsets( GraphicsConfiguration p_gc ){
        return Toolkit.getDefaultToolkit().getScreenInsets( p_gc );
    }    
    
    public void addKeyboardFocusListener( String p_property, PropertyChangeListener p_listener ){
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(p_property, p_listener );
    }
    
    public Component getKeyboardFocusOwner(){
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }
    
    public Component getKeyboardFocusedWindow(){
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
    }
    
    public boolean isControlKeyDown( KeyEvent p_event ){
        // True only when Ctrl is the only one of Shift, Ctrl, Alt and AltGraph held down;
        // Ctrl+Shift gives false, while Ctrl+Meta gives true because Meta is not in the mask.
        return (p_event.getModifiersEx() & kKeyModifiersMask) == InputEvent.CTRL_DOWN_MASK;
    }
    
    public void addInvalidComponent( javax.swing.RepaintManager p_manager, Object p_component ){
        // The cast throws ClassCastException if the object is not a JComponent.
        p_manager.addInvalidComponent( (JComponent)p_component );
    }
    
    public TreeSelectionListener[] getTreeSelectionListeners( JTree p_tree ){
        return p_tree.getTreeSelectionListeners();
    }
    
    
    static Class classForName(String className) {	
    	try {
    		return Class.forName(className);
    	}
    	catch (ClassNotFoundException classnotfoundexception)  {
    		// Turns the checked exception into an Error so that callers need no throws clause.
    		throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    	}
    }
    

    private static final int kKeyModifiersMask = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;    
    static Class toolBarClass;
    
}
