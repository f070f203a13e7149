/*
 * Routes input events from an AWT component to one Adapter: a single object registers as its key,
 * focus, mouse, text and drag-and-drop listener and forwards each callback unchanged. setAdapter
 * must be called before any event arrives, because each handler dereferences m_adapter directly.
 * addListeners and removeListeners attach and detach the same set of listeners, using the same
 * tests.
 */
package com.f1j.swing.common;

import com.f1j.ui.TextArea;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.TextComponent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JScrollPane;

/**
 Routes events from an awt event listener into an internal adapter for
 platform independence

 <p>Title: JDKEventAdapter</p>
*/
public class JDKEventAdapter implements KeyListener, MouseListener, MouseMotionListener, AdjustmentListener, FocusListener, TextListener, DragDropListener {

    /**
     * Add Listeners to the component
     * @param p_component the event handler
     */
    public void addListeners( Component p_component ){

        // Key and focus listeners are always attached; the mouse, text and drag-and-drop listeners
        // depend on the component's type.
        p_component.addKeyListener( this );
        p_component.addFocusListener( this );

        //test if we should add mouse listeners
        if ( wantsMouseEvents(p_component)){
            // Motion events come through a separate listener interface, so it is added alongside
            // the click listener.
            p_component.addMouseListener( this );
            p_component.addMouseMotionListener( this );
        }

        //test for text listening
        if ( p_component instanceof TextComponent )
            ((TextComponent)p_component).addTextListener( this );

        //test for drag drop listening
        if ( p_component instanceof DropTarget )
            ((DropTarget)p_component).addDragDropListener( this );
    }

    /**
     * Removes listeners from the component
     * @param p_component the event handler
     */
    public void removeListeners( Component p_component ){

        // Mirrors addListeners; the removal is complete only if wantsMouseEvents gives the same
        // answer now as it did when the listeners were added.
        p_component.removeKeyListener( this );
        p_component.removeFocusListener( this );

        //test for mouse events
        if ( wantsMouseEvents(p_component)){
            p_component.removeMouseListener( this );
            p_component.removeMouseMotionListener( this );
        }

        //test for text listening
        if ( p_component instanceof TextComponent )
            ((TextComponent)p_component).removeTextListener( this );

        //test for drag drop listening
        if ( p_component instanceof DropTarget )
            ((DropTarget)p_component).removeDragDropListener( this );
    }

    /**
     * Returns false for scroll panes and for TextArea components that refuse mouse events, and
     * true for everything else. Subclasses use the same test to decide on wheel listening.
     */
    protected boolean wantsMouseEvents( Object p_component ){
        if ( p_component instanceof JScrollPane || (p_component instanceof TextArea && !((TextArea)p_component).wantsMouseEvents()))
            return false;
        return true;
    }

    /**
     * Replaces the target for all forwarded events; with no adapter set, any event would throw
     * NullPointerException.
     */
    public void setAdapter( Adapter p_adapter ){
        m_adapter = p_adapter;
    }

    /**
     * Each listener method below passes its event straight on without filtering, so the adapter
     * sees events in AWT's own order.
     */
    public void keyPressed( KeyEvent ke ){
       m_adapter.keyPressed( ke );
    }

    public void keyReleased( KeyEvent ke ){
       m_adapter.keyReleased( ke );
    }

    public void keyTyped( KeyEvent ke ){
       m_adapter.keyTyped( ke );
    }

    public void mousePressed( MouseEvent me ){
       m_adapter.mousePressed( me );
    }

    public void mouseDragged( MouseEvent me ){
       m_adapter.mouseDragged( me );
    }

    public void mouseMoved( MouseEvent me ){
       m_adapter.mouseMoved( me );
    }

    public void mouseReleased( MouseEvent me ){
       m_adapter.mouseReleased( me );
    }

    public void mouseClicked( MouseEvent me ){
       m_adapter.mouseClicked( me );
    }

    public void mouseEntered( MouseEvent me ){
       m_adapter.mouseEntered( me );
    }

    public void mouseExited( MouseEvent me ){
       m_adapter.mouseExited( me );
    }

    public void adjustmentValueChanged( AdjustmentEvent ae ){
       m_adapter.adjustmentValueChanged( ae );
    }

    public void focusGained( FocusEvent fe ){
       m_adapter.focusGained( fe );
    }

    public void focusLost( FocusEvent fe ){
       m_adapter.focusLost( fe );
    }

    public void textValueChanged( TextEvent te ){
       m_adapter.textValueChanged( te );
    }

    /**
     * The drag-and-drop handlers return the Cursor chosen by the adapter, which DropTarget
     * components can show as feedback.
     */
    public Cursor dragOver( DragDropEvent e ){
        return m_adapter.dragOver( e );
    }

    public Cursor drop( DragDropEvent e ){
        return m_adapter.drop( e );
    }

    public Cursor dragEnter( DragDropEvent e ){
        return m_adapter.dragEnter( e );
    }

    public Cursor dragExit( DragDropEvent e ){
        return m_adapter.dragExit( e );
    }

    /**
     * Package visible so that subclasses can forward extra events, such as wheel scrolling, to the
     * same adapter.
     */
    Adapter m_adapter;
}
