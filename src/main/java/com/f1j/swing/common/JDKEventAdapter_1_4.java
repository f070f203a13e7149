/*
 * Extends the event router with mouse wheel support: besides the base listeners, it registers
 * itself as a MouseWheelListener through reflection on every component that wants mouse events.
 * Wheel scrolls in unit mode reach the adapter as a signed unit count.
 */
package com.f1j.swing.common;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.Method;

/**
 Routes events from an awt event listener, including mouse wheel events,
 into an internal adapter for platform independence
*/
public class JDKEventAdapter_1_4 extends JDKEventAdapter implements MouseWheelListener {


    public void removeListeners( Component p_component ){
        super.removeListeners( p_component );
        if ( wantsMouseEvents( p_component )){
            try{
                //test if we have mouse wheel
                Method method = p_component.getClass().getMethod( "removeMouseWheelListener", new Class[]{ mouseWheelListenerClass == null ? ( mouseWheelListenerClass = classForName("java.awt.event.MouseWheelListener")): mouseWheelListenerClass });
                method.invoke( p_component, new Object[]{ this } );
            }catch( Exception m0 ){
            }
        }
    }
        
    public void addListeners( Component p_component ){
        super.addListeners( p_component );
        // Uses the same mouse test as the base class, so the wheel listener goes on exactly the
        // components that get mouse listeners.
        if ( wantsMouseEvents( p_component )){
            try{
                //test if we have mouse wheel
                Method method = p_component.getClass().getMethod( "addMouseWheelListener", new Class[]{ mouseWheelListenerClass == null ? ( mouseWheelListenerClass = classForName("java.awt.event.MouseWheelListener")): mouseWheelListenerClass });
                method.invoke( p_component, new Object[]{ this } );
            }catch( Exception m0 ){
            }
        }
    }    

    public void mouseWheelMoved( MouseWheelEvent p_event ){
        if ( p_event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL ){
            // Block scrolls are ignored; the sign is flipped, so 3 units of downward scroll reach
            // the adapter as -3.
            m_adapter.mouseWheelMoved( -p_event.getUnitsToScroll());
        }
    }

    public void requestFocusInWindow( Component p_component ){
        // Unlike requestFocus, this asks for focus only within the window that already contains
        // the component.
        p_component.requestFocusInWindow();
    }
    
    static Class classForName(String className) {	
    	try {
    		return Class.forName(className);
    	}
    	catch (ClassNotFoundException classnotfoundexception)  {
    		throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    	}
    }
    
    static Class mouseWheelListenerClass;
}
