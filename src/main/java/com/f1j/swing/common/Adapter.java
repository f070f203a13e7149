/*
 * Connects a toolkit-neutral view and controller to a Swing container. AWT mouse, key, focus and
 * drag-drop events arrive here; the adapter records modifier, button, pointer and drag state in
 * getStatus and passes the events to the controller while it holds the group lock taken by
 * canGetLock. Layout and GUI refresh are deferred in two steps: doLayout queues a LayoutRunnable
 * on the group's thread pool, which calls updateGUILater, which posts this object to the Swing
 * event thread, where run() calls view.updateGUI. Colors come from the palette, mirrored into a
 * lazily filled array of AWT colors and a cache of colors with alpha, and cursors come from a
 * table that is built on first use. Modal prompts give up the group lock while the dialog shows
 * and restore it afterwards, together with the active and focus state.
 */
package com.f1j.swing.common;

import com.obvivio.util.Version;
import com.f1j.drawing.Brush;
import com.f1j.drawing.ShapeImpl;
import com.f1j.imagex.EFormat;
import com.f1j.mvc.Mouser;
import com.f1j.mvc.PrintCallback;
import com.f1j.mvc.View;
import com.f1j.nio.ByteBuffer;
import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.paint.PaletteEvent;
import com.f1j.paint.PaletteListener;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.stdgui.common.Resources;
import com.f1j.swing.tools.OptionPane;
import com.f1j.ui.Component;
import com.f1j.ui.TextArea;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Group;
import com.f1j.util.RscBase;
import com.f1j.util.ThreadPool;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

// Swing implementation of the MVC adapter.
public abstract class Adapter extends com.f1j.mvc.Adapter
			   implements com.f1j.drawing.Adapter, PaletteListener, Runnable 
{
	public static final long serialVersionUID = 1L;

	/**
	 * Set true by the static block on platforms whose separators are "/", ":" and a newline.
	 * checkActive ORs it in, so on those platforms every adapter counts as active whatever its
	 * focus.
	 */
	public static boolean s_bChildIsAlwaysActive = false;

	/**
	 * Scheme colors that initColors copies into palette entries. The Unix-like branch of the
	 * static block gives them fixed values; otherwise they take the SystemColor values.
	 */
	public static Color scWindow = null;
	public static Color scWindowText = null;
	public static Color scTextHighlight = null;
	public static Color scTextHighlightText = null;
	public static Color scControl = null;
	public static Color scControlText = null;
	public static Color scText = null;
	public static Color scTextText = null;
	public static Color scControlHighlight = null;
	public static Color scControlLtHighlight = null;
	public static Color scControlShadow = null; 
	public static Color scControlDkShadow = null;

	/**
	 * True when ContrastFilter says the chosen window color needs filtering. initColors then
	 * blends the highlight entries differently.
	 */
	public static boolean s_bInvertedColorScheme = false;

	/**
	 * Static, so every adapter shares one helper for DCs, print jobs and focus toggling. The
	 * static block chooses which class it is.
	 */
	private static JDKAdapter s_jdkAdapter = null;
	public static ClipboardAdapter s_clipboardAdapter = null;

	static
	{
		// Initialize RepaintManager before anything else is done
		RepaintManager.setRepaintManager();

		// The Unix-like branch is taken only when all three properties are present and match
		// exactly. If any property is missing, the system colors are used.
		String sFileSeparator = System.getProperty( "file.separator" );
		String sPathSeparator = System.getProperty( "path.separator" );
		String sLineSeparator = System.getProperty( "line.separator" );
		if ( sFileSeparator != null
			&& sPathSeparator != null
			&& sLineSeparator != null
			&& sLineSeparator.equals( "\n" )
			&& sPathSeparator.equals( ":" )
			&& sFileSeparator.equals( "/" )
			)
		{
			// Unix-like platform
			s_bChildIsAlwaysActive = true;

			// Setting default scheme colors
			scWindow = Color.white;
			scWindowText = Color.black;
			scTextHighlight = new Color( 49, 106, 197 );
			scTextHighlightText = Color.white;
			scControl = Color.lightGray;
			scControlText = Color.black;
			scText = Color.white;
			scTextText = Color.black;
			scControlHighlight = Color.white;
			scControlLtHighlight = new Color( 224, 224, 224 );
			scControlShadow = Color.gray;
			scControlDkShadow = Color.black;

		}
		else
		{
			// Default to system colors
			scWindow	     	    	 = SystemColor.window;
			scWindowText 	    	     = SystemColor.windowText;
			scTextHighlight 			 = SystemColor.textHighlight;
			scTextHighlightText 		 = SystemColor.textHighlightText;
			scControl 	    			 = SystemColor.control;
			scControlText 				 = SystemColor.controlText;
			scText 	    				 = SystemColor.text;
			scTextText 					 = SystemColor.textText;
			scControlHighlight 			 = SystemColor.controlHighlight;
			scControlLtHighlight		 = SystemColor.controlLtHighlight;
			scControlShadow              = SystemColor.controlShadow;
			scControlDkShadow            = SystemColor.controlDkShadow;
		}

		// Computed once from the window color chosen above. Every instance reads it through
		// isInvertedColorScheme.
		s_bInvertedColorScheme = ContrastFilter.needsFiltered( scWindow );    		

		try
		{
			// This class is loaded and instantiated only for its side effects. Any Throwable,
			// including the class not being present, is swallowed so that static initialization
			// still completes.
			Class c = Class.forName( "com.f1j.patch.Custom" );
			c.newInstance();
		}
		catch ( Throwable t )
		{
			// ignore
		}

		// See if we are using JDK 1.4 or higher.  If JDK 1.4 the important
		// JDKAdapter will be for JDK 1.4
		if ( Version.isJava1dot4orBetter() )
		{
			try
			{
				// The subclass is loaded by name, so this class has no direct link to it. Any
				// failure to load or instantiate it falls back to the base JDKAdapter.
				Class c = Class.forName( "com.f1j.swing.common.JDKAdapter_1_4" );
				s_jdkAdapter = (JDKAdapter)c.newInstance();
			}
			catch ( Throwable t )
			{
				// Fall back to the base adapter without the 1.4 specific features.
				s_jdkAdapter = new JDKAdapter();
			}
		}
		else
		{
			s_jdkAdapter = new JDKAdapter();
		}
		
		// One clipboard adapter is shared by all instances and is returned by getClipboardAdapter.
		s_clipboardAdapter = new ClipboardAdapter();
	}

	// Constructor
	public Adapter()
	{
		// The event adapter is picked the same way as the static JDK adapter, but one is made per
		// instance. setAdapter links it back to this object so that its listeners can call in
		// here.
		if ( Version.isJava1dot4orBetter() )
		{
			try
			{
				Class c = Class.forName( "com.f1j.swing.common.JDKEventAdapter_1_4" );
				m_eventAdapter = (JDKEventAdapter)c.newInstance();
			}
			catch ( Throwable t )
			{
				// Fall back to the base event adapter without the 1.4 specific features.
				m_eventAdapter = new JDKEventAdapter();
			}
		}
		else
		{
			m_eventAdapter = new JDKEventAdapter();
		}
		m_eventAdapter.setAdapter( this );
	}

	// Adds the specified component, or the container of the specified view,
	// to this adapter's container.
	public void add( Object oComponentOrView, boolean bSynchronous, int aiIndex )
	{
		// A View is resolved to the container of its own adapter. That adapter must be an instance
		// of this Swing Adapter, or the cast throws.
		java.awt.Component c = null;
		if ( oComponentOrView instanceof java.awt.Component )
		{
			c = (java.awt.Component)oComponentOrView;
		}
		else
		{
			View view = (View)oComponentOrView;
			Adapter adapter = (Adapter)view.getAdapter();
			c = adapter.m_container;
		}

		add( c, bSynchronous, aiIndex );
	}

	/**
	 * Objects that are not AWT components are ignored.
	 */
	public void addListeners( Object component )
	{
		if ( component instanceof java.awt.Component )
			addListeners( (java.awt.Component)component );
	}

	public void addListeners( java.awt.Component component )
	{
		m_eventAdapter.addListeners( component );
	}

	// Not implemented
	public void adjustmentValueChanged( AdjustmentEvent event )
	{
	}

	public void checkSafeThread()
	{
	}

	/**
	 * Does nothing if canGetLock fails, which happens once the adapter is destroyed or has no
	 * group. Otherwise it marks a child as active, lets checkActive recompute the active state,
	 * and releases the lock that canGetLock took.
	 */
	public void childIsActive()
	{
		if( canGetLock() )
		{
			try
			{
				// we gain activation from our dialog box child
				m_bChildIsActive = true;
				checkActive();
			}
			finally
			{
				releaseLock();
			}
		}
	}

	// Not implemented
	public com.f1j.mvc.PrintJob createPreviewJob( PrintCallback callback )
	{
		return null;
	}

	public com.f1j.mvc.PrintJob createPrintJob( PrintCallback callback,
												Object oPrintData )
	{
		// The print job gets this adapter's container and group along with the caller's data.
		return s_jdkAdapter.createPrintJob( callback, m_container, this,
											getGroup(), oPrintData );
	}

	public com.f1j.paint.TextLayout createTextLayout()
	{
		return new TextLayout( this );
	}

	public com.f1j.paint.Transform createTransform()
	{
		return new Transform();
	}

	/**
	 * The group's thread pool is left running: the other views and books of the group queue their
	 * work on it. The palette listener is removed so palette changes no longer reach it.
	 */
	public void destroy()
	{
		super.destroy();

		// The color array is dropped together with the palette. A later initColors therefore finds
		// it null and writes the scheme and fixed colors again.
		if ( m_pltRGBs != null )
		{
			m_pltRGBs.removePaletteListener( this );
			m_pltRGBs = null;
			m_awtColors = null;
		}
		// s_jdkAdapter is static, so this call reaches the helper that other adapters also use.
		s_jdkAdapter.destroy();
		if ( m_shapeAdapterCache != null )
		  m_shapeAdapterCache.destroy();
		
        if ( m_colorCache != null )
          m_colorCache.destroy();
        
        // The pen and brush caches are created with the instance, so unlike the lazily created
        // shape and color caches they are not null-checked.
        m_penCache.destroy();
        
        m_brushCache.destroy();
	}

	/**
	 * Marks the layout dirty for checkLayout, then queues at most one LayoutRunnable. The queued
	 * flag is tested and set under the runnable's monitor, so repeated calls before it runs queue
	 * nothing more. With no group or no thread pool, only the dirty flag is set, and checkLayout
	 * acts on it at the next canGetLock.
	 */
	public void doLayout()
	{
		m_bNeedsLayout = true;
		if(m_layoutRunnable==null)
		{
			m_layoutRunnable=new LayoutRunnable();
		}	
		Group group = getGroup();
		if(group==null)
		{
			return;
		}
		ThreadPool t = group.getThreadPool();
		if(t==null)
		{
			return;
		}
		boolean invoke;
		synchronized(m_layoutRunnable)
		{
			invoke=!m_layoutRunnable.m_bLayoutInInvocationQue;
			m_layoutRunnable.m_bLayoutInInvocationQue=true;
		}
		if(invoke)
		{
			t.invokeLater(m_layoutRunnable);
		}	
	}
	
	/**
	 * Runs on the group's thread pool. The queued flag is cleared first, so a doLayout that
	 * arrives during this run queues a fresh pass instead of being lost.
	 */
	class LayoutRunnable implements Runnable
	{
		transient boolean m_bLayoutInInvocationQue;
		
		public void run()
		{
			while(true)
			{
				synchronized(this)
				{
					m_bLayoutInInvocationQue=false;
				}	
				Group group = getGroup();
				if(group==null)
				{
					return;
				}
				group.getLock();
				try
				{
					// the group changed while waiting for the lock, try again
					if(group!=getGroup())
					{
						// The finally block releases the lock of the stale group before the loop
						// takes the new group's lock.
						continue;
					}	
					// This only asks for a GUI update. The size check itself happens in
					// checkLayout when canGetLock next succeeds.
					updateGUILater();
				}
				finally
				{
					group.releaseLock();
				}
				return;
			}
		}
	}

	public void doModal( Dialog dialog )
	{
		// m_bChildIsActive is forced true so the adapter stays active while the dialog holds the
		// focus. The previous value is put back in finally.
		boolean bOldChildIsActive = m_bChildIsActive;
		// we're going to be active from now until we exit this method
		m_bChildIsActive = true;
		makeMouseUp();
		// The count from unwindLock is passed to rewindLock in finally, so the lock state is
		// restored even if showing the dialog throws. For a modal dialog, setVisible(true) returns
		// only after the dialog closes.
		int unwindCount = getGroup().unwindLock();
		try
		{
			dialog.setVisible( true );
		}
		finally
		{
			// restore the old values
			rewindLock(unwindCount);
			m_bChildIsActive = bOldChildIsActive;
			checkActive();
		}
	}

	public void focusGained( FocusEvent event )
	{
		// The AWT tree lock is taken before the group lock, the same order that paint, run and
		// tellFocusGained use.
		synchronized( m_container.getTreeLock() )
		{
			// If not allowed now then ignore the event
			if( canGetLock() )
			{
				try
				{
					final java.awt.Component component = event.getComponent();
					// If it is ourself then we have gained focus
					if( component == m_container )
					{
						// Focus on the container itself clears child activity. Focus on any
						// descendant counts as child activity instead.
						m_bFocus = true;
						m_bChildIsActive = false;
					}
					else
					{
						m_bChildIsActive = true;
					}
					checkActive();

					// The view's own focus is told once the focus requests made before it are
					// carried out (a press in an editor of the view asks for the focus of the
					// view, the frame's, before the editor's), so the controller passes it on to
					// an edit only if the view keeps it.
					if( component == m_container )
						SwingUtilities.invokeLater( new Runnable() { public void run() { tellFocusGained( component ); } } );
					else if( controller != null )
					{
						// getUIComponent walks up to the nearest ui Component, so focus on a
						// nested AWT piece is reported for the ui component that owns it.
						if( !controller.focusGained( getUIComponent( component ) ) )
						{
							// The controller refused the focus, so toggle the
							// component's focusability to pass the focus on.
							JDKAdapter.getJDKAdapter().setFocusable( component, false );
							JDKAdapter.getJDKAdapter().setFocusable( component, true );
						}
					}
				}
				finally
				{
					releaseLock();
				}
			}
		}
	}

	public void focusLost( FocusEvent event )
	{
		// Only a loss of focus from the container clears m_bFocus. A loss from a child leaves
		// m_bChildIsActive set, so the adapter stays active until something else clears that flag.
		synchronized( m_container.getTreeLock() )
		{
			// If not allowed now then ignore the event
			if( canGetLock() )
			{
				try
				{
					java.awt.Component component = event.getComponent();
					// If it is ourself then we have lost focus
					if( component == m_container )
						m_bFocus = false;

					checkActive();

					if( controller != null )
						controller.focusLost( getUIComponent( component ) );
				}
				finally
				{
					releaseLock();
				}
			}
		}
	}

	// Will get a color filled with translucency from the adapters color cache.
	public Color getAlphaColor( int argb )
	{
	  // Splits a packed ARGB value. For example, 0x80FF0000 gives alpha 128, red 255, green 0 and
	  // blue 0. The unsigned shift keeps alpha within 0..255 when the top bit is set.
	  return getAlphaColor( argb >>> 24, ( argb >>> 16 ) & 0xff, ( argb >>> 8 ) & 0xff, argb & 0xff );
	}

	/**
	 *  Will get a color w/ transparency (alpha channel) from the adapters color
	 *  cache.
	 *  
	 *  @param alpha
	 *          the amount of transparency where, 0 = 100% transparent and 255 =
	 *          completely opaque.
	 * 
	 *  @param red
	 *          the amount of red in 0-255 format
	 * 
	 *  @param green
	 *          the amount of green in 0-255 format
	 * 
	 *  @param blue
	 *          the amount of blue in 0-255 format
	 */
	public Color  getAlphaColor( int alpha, int red, int green, int blue )
	{  
	  // m_colorKey is a reusable probe, so a cache hit allocates nothing. On a miss a new
	  // CacheableColor is built, keyed and added, so later requests with the same four components
	  // return that same object.
	  m_colorKey.makeKey( red, green, blue, alpha );
  
	  com.f1j.util.Cache colorCache = getColorCache();
	  CacheableColor color = ( CacheableColor )colorCache.get( m_colorKey );
  
	  if ( color == null )
	  {
	    color = new CacheableColor( red, green, blue, alpha );
	    color.makeKey( m_colorKey );
	    colorCache.add( color );
	  }

	  return color;
	}
  
	public String[] getAvailableFonts()
	{
		return JDKAdapter.getAvailableFonts();
	}

	public BasicLocaleInfo getBasicLocaleInfo()
	{
		return getGroup().getBasicLocaleInfo();
	}

	public void getBounds( Rectangle r )
	{
		// Copies the container's bounds into the caller's rectangle instead of returning a new
		// object.
		java.awt.Rectangle gfx = m_container.getBounds();
		r.setBounds( gfx.x, gfx.y, gfx.width, gfx.height );
	}

	public Color getColor( int iIndex )
	{
		// Needs initColors to have created m_awtColors. An index within the array is served from
		// it; the color is built from the palette's RGB on first use and then reused until
		// modified or initColors clears it.
		if( iIndex >= 0 && iIndex < m_awtColors.length )
		{
			Color color = m_awtColors[iIndex];
			if(color!=null)
			{
				return color;
			}	
			int iRGB = m_pltRGBs.getRGB( iIndex );

			m_awtColors[iIndex] =
				   new Color( Palette.getRValue( iRGB ),
							  Palette.getGValue( iRGB ),
							  Palette.getBValue( iRGB ));
			return m_awtColors[iIndex];
		}
		else
		{
			// Any other value is treated as a packed color, with RGB in the low 24 bits and alpha
			// in the top byte, and goes through the alpha cache. A top byte of 0 therefore gives a
			// fully transparent color, and a negative index lands here as well.
			int rgb = ( iIndex & 0xffffff );
			int alpha = ( iIndex >>> 24 );

			// A top byte of 1 with an RGB value below the array length is turned into alpha 0. For
			// example, 0x01000005 gives rgb 5 and alpha 0.
			if ( alpha == 1 && rgb >= 0 && rgb < m_awtColors.length )
			  alpha--;

			return getAlphaColor( alpha, 
								  Palette.getRValue( rgb ),
								  Palette.getGValue( rgb ), 
								  Palette.getBValue( rgb ) );
		}
	}

	public Container getContainer()
	{
		return m_container;
	}

	public boolean isDisplayable()
	{
		return m_container.isDisplayable();
	}

	public com.f1j.paint.DC getDC()
	{
		// Uses the container's own Graphics and asks the JDK adapter to cache the DC. The
		// overloads that take a Graphics pass cacheMe as false.
		return getDC( m_container, m_container.getGraphics(), this, true );
	}

	public com.f1j.paint.DC getDC( Graphics g )
	{
		return getDC( m_container, g, this, false );
	}

	public com.f1j.paint.DC getDC( java.awt.Component c, Graphics g, boolean cacheMe )
	{
		return s_jdkAdapter.getDC( c, g, this, cacheMe, getGroup() );
	}

	public com.f1j.paint.DC getDC( Container component, Graphics g, com.f1j.mvc.Adapter adapter, boolean cacheMe )
	{
		return s_jdkAdapter.getDC( component, g, adapter, cacheMe, getGroup() );
	}

	public static JDKAdapter getJDKAdapter()
	{
		return s_jdkAdapter;
	}

	public int getMouseButton()
	{
		return m_iMouseButton;
	}

	public Component getMouseComponent()
	{
		return m_mouseComponent;
	}

	public int getMouseX()
	{
		return m_iMouseX;
	}

	public int getMouseY()
	{
		return m_iMouseY;
	}

	public Palette getPalette()
	{
		return getView().getPalette();
	}

	public com.f1j.ui.Panel getPanel()
	{
		// The container must be a com.f1j.ui.Panel, or the cast throws.
		return (com.f1j.ui.Panel)m_container;
	}

	public Frame getParentFrame( java.awt.Component c )
	{
		// Walks the parent chain up to the first Frame. Returns null if there is none, and also
		// for a null start.
		while( c != null && !( c instanceof Frame ) )
			c = c.getParent();

		if( c instanceof Frame )
			return (Frame)c;

		return null;
	}

	public Dimension getPreferredSize()
	{
		return m_container.getPreferredSize();
	}
	
	public boolean isInvertedColorScheme()
	{
		return s_bInvertedColorScheme;
	}
	
	public int getRGB( int iIndex )
	{
		// Going through getColor means packed ARGB values work here as well as palette indexes.
		return getColor( iIndex ).getRGB();
	}

	public int getScreenMouseX()
	{
		return m_iScreenMouseX;
	}

	public int getScreenMouseY()
	{
		return m_iScreenMouseY;
	}

	void tellFocusGained( java.awt.Component component )
	{
		// Posted by focusGained when the container itself gains focus. The controller and the lock
		// are checked again because either may have changed before this runs on the event thread.
		synchronized( m_container.getTreeLock() )
		{
			if( controller != null && canGetLock() )
			{
				try
				{
					controller.focusGained( getUIComponent( component ) );
				}
				finally
				{
					releaseLock();
				}
			}
		}
	}

	// Called from the graphics thread when a new input event is received.
	public boolean getStatus( DragDropEvent dragDropEvent, InputEvent inputEvent )
	{
		// assume it's not the popup trigger.
		m_bPopup = false;
		// Mouse, key, drag-drop and tooltip events all come through here. Returns false without
		// touching any state if the lock cannot be taken. Otherwise it updates the modifiers, the
		// button, the position and the drag state, refreshes the mouser and the cursor, and then
		// calls the controller method that matches the event ID.
		boolean bHandled = false;

		if ( canGetLock() )
		{
			try
			{
				if(controller != null)
				{
					controller.setDragSource( dragDropEvent==null ? null : dragDropEvent.getSource());
					m_bAltDown = inputEvent.isAltDown();
					m_bCtrlDown = inputEvent.isControlDown();
					m_bShiftDown = inputEvent.isShiftDown();
	
					boolean bOldMouseDown = m_bMouseDown;
	
					// The source must be an AWT component with a ui Component among itself or its
					// ancestors.
					m_mouseComponent = getUIComponent( (java.awt.Component)inputEvent.getSource() );
	
					int buttons = inputEvent.getModifiers();
	
					// if it's a mouse event then update the appropriate
					// mouse and popup trigger fields
					int clicks = 0;
					if ( inputEvent instanceof MouseEvent )
					{
						// Buttons are checked in the order 1, 2, 3, so the first one held wins.
						// With none held, the button is 0.
						if ( ( buttons & InputEvent.BUTTON1_MASK ) != 0 )
							m_iMouseButton = 1;
						else if ( ( buttons & InputEvent.BUTTON2_MASK ) != 0 )
							m_iMouseButton = 2;
						else if ( ( buttons & InputEvent.BUTTON3_MASK ) != 0 )
							m_iMouseButton = 3;
						else
							m_iMouseButton = 0;
	
						switch ( inputEvent.getID() )
						{
							case MouseEvent.MOUSE_PRESSED:
							case MouseEvent.MOUSE_DRAGGED:
								m_bMouseDown = true;
								break;
							case MouseEvent.MOUSE_RELEASED:
								m_bMouseDown = false;
								m_bAllowChangeSelection = true;
								break;
							case MouseEvent.MOUSE_ENTERED:
								break;
							case MouseEvent.MOUSE_EXITED:
								break;
							default:
								// no button is held any more, so the mouse is up
								if ( m_bMouseDown &&
									 ( ( buttons & InputEvent.BUTTON1_MASK ) == 0 ) &&
									 ( ( buttons & InputEvent.BUTTON2_MASK ) == 0 ) &&
									 ( ( buttons & InputEvent.BUTTON3_MASK ) == 0 ) )
								{
									m_bMouseDown = false;
								}
						}
	
						MouseEvent mouseEvent = (MouseEvent)inputEvent;
	
						if ( m_bMouseDown )
						{
							// A popup trigger sets m_bPopup instead of recording a drag. Otherwise
							// a MOUSE_DRAGGED copy of the event is stored with its drag-drop event
							// so that run() can replay it while the mouse stays down. The identity
							// test stops a replayed copy from being copied again.
							if ( mouseEvent.isPopupTrigger() )
							{
								m_bPopup = true;
							}
							// remember a drag event so the drag can be repeated while the mouse is down.
							else if( m_mouseDragEvent != inputEvent )
							{
								m_dragDropEvent = dragDropEvent;
								m_mouseDragEvent = new MouseEvent(
									(java.awt.Component)mouseEvent.getSource(),
									MouseEvent.MOUSE_DRAGGED,
									mouseEvent.getWhen(),
									mouseEvent.getModifiers(),
									mouseEvent.getX(),
									mouseEvent.getY(),
									mouseEvent.getClickCount(),
									mouseEvent.isPopupTrigger() );
							}
						}
						else
						{
							// clear our events
							m_dragDropEvent = null;
							m_mouseDragEvent = null;						
						}
	
						// The coordinates start relative to the event source and are shifted by
						// each ancestor's offset up to m_container. For example, (3,4) in a child
						// placed at (10,20) becomes (13,24). If the chain ends before the
						// container, the method returns false and the finally block still releases
						// the lock.
						m_iMouseX = mouseEvent.getX();
						m_iMouseY = mouseEvent.getY();
	
						java.awt.Component c = (java.awt.Component)inputEvent.getSource();
						while( c != m_container )
						{
							if( c == null )
								return false;

							java.awt.Rectangle r = c.getBounds();
							m_iMouseX += r.x;
							m_iMouseY += r.y;
							c = c.getParent();
						}
	
						// Screen coordinates need the container to be showing, since AWT's
						// getLocationOnScreen throws otherwise.
						Point pt = m_container.getLocationOnScreen();
						m_iScreenMouseX = m_iMouseX + pt.x;
						m_iScreenMouseY = m_iMouseY + pt.y;
	
						clicks = mouseEvent.getClickCount();
					}
	
					// Any event seen while no button is held, key events included, resets the
					// mouse-up state and clears the live-drag timestamp.
					if ( !m_bMouseDown )
						makeMouseUp();
	
					// The mouser is checked here with the button state from before this event, and
					// again after dispatch with the new state.
					checkMouser( bOldMouseDown );
	
					// if we have a dragging operation in progress then
					// reject it by default.
					if(controller.isDefaultMouser() && dragDropEvent!=null )
					{
						dragDropEvent.reject();
					}
	
					// update the cursor
					setCursor();
	
					// call the controller mouse functions
					switch ( inputEvent.getID() )
					{
						case MouseEvent.MOUSE_CLICKED:
							break;
						case MouseEvent.MOUSE_PRESSED:
							// Only a press that starts a new down sequence records the time and
							// place of the press that isMouseClick compares against.
							if( !bOldMouseDown )
							{
								// used to determine length of button press.
								m_iMouseDownTime = inputEvent.getWhen();
							// used to determine a button click.
								m_iMouseDownX = m_iMouseX;
								m_iMouseDownY = m_iMouseY;
								
								// a single and double click will not call the same listener
								if( clicks != 2 )
								{
									// A non-zero m_iLastMouseDrag marks the drag as live. The pool
									// task below sleeps kMouseDragDelay ms between updateGUILater
									// calls until m_bMouseDown turns false, so run() can replay
									// the stored drag even when the mouse does not move.
									m_iLastMouseDrag = System.currentTimeMillis();
									// The controller is called either way, but its result counts
									// toward bHandled only when the current mouser's down()
									// returns true.
									if ( curMouser().down() )
										bHandled = bHandled | controller.mouseDown( m_mouseComponent, m_iMouseX, m_iMouseY);
									else
									  controller.mouseDown( m_mouseComponent, m_iMouseX, m_iMouseY);

									// keep updating the GUI while the mouse stays down
									Group group = getGroup();
									   
									group.getThreadPool().invokeLater
									( 
									  new Runnable()
									  {
										public void run()
										{
										  try
										  {
											while ( m_bMouseDown )
											{
												Thread.sleep( kMouseDragDelay );
												updateGUILater();  
											}
										  }
										  catch ( Throwable t )
										  {
											// ignore
										  }
										}
									  }
									);
								}
								else
								{
									// A press with a click count of 2 is sent as a double click
									// and clears m_bMouseDown right away, so no drag or mouse-up
									// handling follows it.
									if ( curMouser().dblClk() )
										bHandled = bHandled | controller.mouseDblClk( m_mouseComponent, m_iMouseX, m_iMouseY);
									else
										controller.mouseDblClk( m_mouseComponent, m_iMouseX, m_iMouseY);	
									m_bMouseDown = false;
								}
							}
							break;
						case MouseEvent.MOUSE_RELEASED:
							// only mouser up it if was already mouser down
							if( bOldMouseDown )
							{
								// The view's scroll check is invalidated before the controller
								// sees the release.
								getView().invalidateCheckScroll();
							  
								if ( curMouser().up() )
									bHandled = bHandled | controller.mouseUp( m_mouseComponent, m_iMouseX, m_iMouseY);
								else
									controller.mouseUp( m_mouseComponent, m_iMouseX, m_iMouseY);
							}
							break;
						case MouseEvent.MOUSE_ENTERED:
							bHandled = bHandled | controller.mouseEntered( m_mouseComponent, m_iMouseX, m_iMouseY);
							break;
						case MouseEvent.MOUSE_EXITED:
							bHandled = bHandled | controller.mouseExited( m_mouseComponent, m_iMouseX, m_iMouseY);
							break;
						case MouseEvent.MOUSE_DRAGGED:
						case MouseEvent.MOUSE_MOVED:
							// This is an AND, not the OR used above: a move reports handled only
							// if both the mouser's move and the controller's mouseMove return
							// true.
							bHandled = mouseDragged();
							bHandled = bHandled & controller.mouseMove( m_mouseComponent, m_iMouseX, m_iMouseY);
							break;
					} // end switch
	
					checkMouser( m_bMouseDown );
	
					// update the cursor
					setCursor();
				}
			}
			finally
			{
				releaseLock();
			}
		}
		return bHandled;
	}

	public com.f1j.mvc.ClipboardAdapter getClipboardAdapter()
	{
		return s_clipboardAdapter;
	}

	public String getToolTipText( MouseEvent event )
	{
		// Runs the event through getStatus first, so the pointer state matches the hovered point
		// when the text is asked for.
		getStatus( null, event );
		return getToolTipText();
	}

	public Component getUIComponent( java.awt.Component component )
	{
		// The component or one of its ancestors must be a ui Component, since the loop only stops
		// on one.
		while( !( component instanceof Component) )
			component = component.getParent();

		return (Component)component;
	}

	public int getUILocale()
	{
		return getGroup().getUILocale();
	}

	private com.f1j.util.Cache getShapeAdapterCache() 
	{
	  // Created once per instance on first use and bound to the current group.
	  if ( m_shapeAdapterCache == null )
	  {
		  m_shapeAdapterCache = new com.f1j.util.Cache( getGroup() ); 
	  }

	  return m_shapeAdapterCache;
	}
	
    private com.f1j.util.Cache getColorCache() 
    {
      if ( m_colorCache == null )
      {
          m_colorCache = new com.f1j.util.Cache( getGroup() ); 
      }

      return m_colorCache;
    }
    
    PenCache getPenCache()
    {
      return m_penCache;
    }
    BrushCache getBrushCache()
    {
       return m_brushCache;
    }

	public void initColors()
	{
		// Returns at once if the palette has not changed. On a change it detaches from the old
		// palette and clears the cached entries 8..63 so they are rebuilt from the new one;
		// entries outside that span keep their AWT colors.
		Palette pltRGBs = getPalette();
		if(pltRGBs==m_pltRGBs)
			return;	 

		if ( m_pltRGBs != null )
		{
			m_pltRGBs.removePaletteListener( this );
			m_pltRGBs = null;
		}
		  
		if (m_awtColors != null)
		{
			// leave the computed black and white cached
			for( int i = 8; i <= 63; ++i)
				m_awtColors[i] = null;
		}	

		if(pltRGBs==null)
			return;
			
		m_pltRGBs = pltRGBs;

		// Only the first palette, while the array is still null, gets the scheme and fixed colors
		// written into it. Later palettes keep their own values at those indexes.
		if ( m_awtColors == null )
		{
			// Sized to the palette's color count. The writes below assume that count is above 82.
			m_awtColors = new Color[ Palette.getNumColors() ];

			// Entries 0..3 take the scheme colors but are not stored in the array, so getColor
			// builds them from the palette on first use.
			m_pltRGBs.setRGB( 1, AWT2RGB( scWindow ) );
			m_pltRGBs.setRGB( 0, AWT2RGB( scWindowText ) );
			m_pltRGBs.setRGB( 2, AWT2RGB( scControl ) );
			m_pltRGBs.setRGB( 3, AWT2RGB( scControlText ) );

			m_pltRGBs.setRGB(67,  AWT2RGB( scControlLtHighlight ) );
			// Each fixed color goes both into the palette and straight into the array, so getColor
			// returns these exact constants.
			m_awtColors[ 4 ] = Color.black;
			m_pltRGBs.setRGB( 4, AWT2RGB( Color.black ) );

			m_awtColors[ 5 ] = Color.white;
			m_pltRGBs.setRGB( 5, AWT2RGB( Color.white ) );

			m_awtColors[ 6 ] = Color.red;
			m_pltRGBs.setRGB( 6, AWT2RGB( Color.red ) );

			m_awtColors[ 7 ] = Color.green;
			m_pltRGBs.setRGB( 7, AWT2RGB( Color.green ) );

			m_awtColors[ 64 ] = Color.blue;
			m_pltRGBs.setRGB( 64, AWT2RGB( Color.blue ) );

			m_awtColors[ 65 ] = Color.gray;
			m_pltRGBs.setRGB( 65, AWT2RGB( Color.gray ) );

			m_awtColors[ 66 ] = Color.lightGray;
			m_pltRGBs.setRGB( 66, AWT2RGB( Color.lightGray ) );

			m_awtColors[ 68 ] = Color.yellow;
			m_pltRGBs.setRGB( 68, AWT2RGB( Color.yellow ) );

			m_awtColors[ 69 ] = Color.cyan;
			m_pltRGBs.setRGB( 69, AWT2RGB( Color.cyan ) );

			m_awtColors[ 70 ] = Color.magenta;
			m_pltRGBs.setRGB( 70, AWT2RGB( Color.magenta ) );

			m_pltRGBs.setRGB( 71, AWT2RGB( scControlDkShadow ) );
			m_pltRGBs.setRGB( 72, AWT2RGB( scControlShadow ) );
			m_pltRGBs.setRGB( 73, AWT2RGB( scControlHighlight ) );
			m_pltRGBs.setRGB( 74, AWT2RGB( scTextHighlight ) );
			m_pltRGBs.setRGB( 78, AWT2RGB( scTextHighlightText ) );

			// Entry 80 is the highlight color, or under an inverted scheme a blend of 35%
			// highlight over highlight text. It must be set first because entry 76 reads it back
			// through getColor. For example, highlight (49,106,197) at 0.35 over a white window
			// gives entry 76 as (183,203,235).
			m_pltRGBs.setRGB( 80, isInvertedColorScheme() ? CompositeRGB( scTextHighlight, scTextHighlightText, 0.35F ) : AWT2RGB(scTextHighlight) );

			m_pltRGBs.setRGB( 76, CompositeRGB( getColor( 80 ), scWindow, 0.35F) );

			// A 15% blend of the control color over the window color.
			m_pltRGBs.setRGB( 79, CompositeRGB( scControl,  scWindow,  0.15F) );
			
			if(isInvertedColorScheme())
			{
				
			  m_pltRGBs.setRGB( 77, CompositeRGB( getColor( 80 ), scWindow, 0.35F) );
			  m_pltRGBs.setRGB( 81, CompositeRGB( getColor( 80 ), scWindow, 0.2F) );
			  m_pltRGBs.setRGB( 82, CompositeRGB( getColor( 80 ), scWindow, 0.65F) );
			  
			}
		}

		// The listener lets modified() drop stale cached colors when palette entries change.
		m_pltRGBs.addPaletteListener( this );
	}

	public boolean isActive()
	{
		return m_bActive;
	}

	public boolean isAltDown()
	{
		return m_bAltDown;
	}

	public boolean isChildActive()
	{
		return m_bChildIsActive;
	}

	public boolean isControlDown()
	{
		return m_bCtrlDown;
	}

	public boolean isFocus()
	{
		return m_bFocus;
	}

	public boolean isInvertOnDrag()
	{
		return true;
	}

	// Used by the controller to determine if we get down and up within a small area
	// without moving.  This makes selecting objects much easier to do.
	public boolean isMouseClick()
	{
		// Counts as a click only within 4 pixels of the press point on each axis and less than 200
		// ms after the press, measured against the current time. For example, a press at (10,10)
		// and a check at (13,14) after 150 ms qualifies, but (15,10) does not.
		return Math.abs( m_iMouseX - m_iMouseDownX ) <= 4
			&& Math.abs( m_iMouseY - m_iMouseDownY ) <= 4
			&& ( System.currentTimeMillis() - m_iMouseDownTime < 200 );
	}

	public boolean isMouseDown()
	{
		return m_bMouseDown;
	}

	public boolean isPopupTrigger()
	{
		// Button 3 counts as a popup trigger even when the platform does not flag the event as
		// one.
		return m_bPopup || m_iMouseButton == 3;
	}

	public boolean isScrollLock()
	{
		return false;
	}

	public boolean isShiftDown()
	{
		return m_bShiftDown;
	}

	public boolean isShowing()
	{
		return m_container.isShowing();
	}

	public void beginDrag( Mouser mouser )
	{
		com.f1j.mvc.DropTarget target = mouser.getDefaultDropTarget();

		// The mouser's default target is wrapped so that events on it come back through this
		// adapter's drag methods under a forced mouser. The stored synthetic drag event is passed
		// as the triggering event.
		DefaultDropTarget defTarget = target==null ? null : new DefaultDropTarget( target );
		DnDManager.beginDrag( mouser, currentCursor(), defTarget, (MouseEvent)m_mouseDragEvent );
	}
     
	// Divides two integers, rounding the result to the nearest integer.
	public static final int round( int number, int dividend )
	{
		// Adds half of the second argument, the divisor, before the integer division. For example,
		// round(7,2) = (7+1)/2 = 4 and round(5,4) = (5+2)/4 = 1.
		return ( number + dividend / 2) / dividend;
	}

	public int getTextHeight( Font font )
	{
		// The screen resolution can change, so it is queried on every call.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		int screenResolution = toolkit.getScreenResolution();

		// the font height is in twips (1440 per inch)
		FontMetrics fm = toolkit.getFontMetrics( Cache.getCache( getGroup() ).getCachedFont( font.m_name, round(font.m_nHeight*screenResolution,1440), font.m_bBold, font.m_bItalic ).m_font );
		// The height is the maximum ascent plus the maximum descent, with no leading.
		return fm.getMaxAscent() + fm.getMaxDescent();
	}

	public int getWidth()
	{
		return m_container.getWidth();
	}

	public int getHeight()
	{
		return m_container.getHeight();
	}

	public void keyPressed( KeyEvent event )
	{
		// Events that are already consumed are skipped here, unlike in keyReleased and keyTyped.
		if( !event.isConsumed() && controller != null )
		{
			if( canGetLock() )
			{
				try
				{
					// Update the modifier state before passing the key on.
					this.getStatus( null, event );

					// For a key event, getStatus skipped its mouse block and its dispatch switch
					// matched no case, so only the modifiers, the mouser and the cursor were
					// refreshed. The event is consumed when the controller reports it handled.
					if( controller.keyPressed(
					   getUIComponent( (java.awt.Component)event.getSource() ),
					   event.getKeyCode() ) )
					{
						event.consume();
					}
				}
				finally
				{
					releaseLock();
				}
			}
		}
	}

	public void keyReleased( KeyEvent event )
	{
		if( controller != null )
		{
			if( canGetLock() )
			{
				try
				{
					// Update the modifier state before passing the key on.
					this.getStatus( null, event );

					if( controller.keyReleased(
						  getUIComponent( (java.awt.Component)event.getSource() ),
						  event.getKeyCode() ) )
					{
						event.consume();
					}
				}
				finally
				{
					releaseLock();
				}
			}
		}
	}

	public void keyTyped( KeyEvent event )
	{
		if( controller != null )
		{
			if( canGetLock() )
			{
				try
				{
					// Update the modifier state before passing the key on.
					this.getStatus( null, event );

					if( controller.keyTyped(
					    getUIComponent( (java.awt.Component)event.getSource() ),
					    event.getKeyChar() ) )
					{
						event.consume();
					}
				}
				finally
				{
					releaseLock();
				}
			}
		}
	}

	public void modified( PaletteEvent event )
	{
		// Does nothing before initColors has created the array.
		if ( m_awtColors == null )
			return;

		// Clamps the changed range to 8..63 and clears those cached colors. For example, a change
		// of 2..5 returns early, while 60..70 clears 60..63. Entries outside 8..63 keep their
		// cached AWT colors even when the palette changes them.
		int iStart = event.getStartIndex();
		if ( iStart < 8 )
			iStart = 8;
		else if ( iStart > 63 )
			return;

		int iEnd = event.getEndIndex();
		if ( iEnd < 8 )
			return;
		else if ( iEnd > 63 )
			iEnd = 63;

		for ( int i = iStart; i <= iEnd; i++ )
			m_awtColors[ i ] = null;  /* dynamic creation when needed */

		// Repaint everything
		m_container.repaint();
	}

	// constructs the equivalent MouseEvent from the dragDrop
	private MouseEvent simulateMouseEvent( DragDropEvent dragDropEvent )
	{
		// Maps drag-drop IDs to mouse IDs: 3 to entered, 2 to dragged, 4 to exited and 1 to
		// released, with anything else treated as dragged. Because a drop becomes a release,
		// getStatus handles it as a mouse-up.
		int eventID = MouseEvent.MOUSE_DRAGGED;
		switch( dragDropEvent.getID() )
		{
			case 3 : eventID = MouseEvent.MOUSE_ENTERED; break;
			case 2 :
				eventID = MouseEvent.MOUSE_DRAGGED; break;
			case 4 : eventID = MouseEvent.MOUSE_EXITED; break;
			case 1 : eventID = MouseEvent.MOUSE_RELEASED; break;
		}

		MouseEvent mouseEvent = dragDropEvent.getCause();
		DropTarget dropTarget = dragDropEvent.getTarget();

		// An AWT drop target becomes the event source; otherwise the container is used. This lets
		// getStatus translate the coordinates up to the container.
		return JDKAdapter.getJDKAdapter().createMouseEvent(
			 dropTarget instanceof java.awt.Component ? (java.awt.Component)dropTarget : getContainer(),
			 eventID,
			 mouseEvent,
			 dragDropEvent.getX(),
			 dragDropEvent.getY() );
	}

	public Cursor dragOver( DragDropEvent dragDropEvent )
	{
		// Returns the current mouser's cursor, or null when there is no controller or no mouser.
		if( controller != null )
		{
			getStatus( dragDropEvent, simulateMouseEvent( dragDropEvent ) );
			if( curMouser() != null )
				return currentCursor();
		}

		return null;
	}

	public Cursor drop( DragDropEvent dragDropEvent )
	{
		if( controller != null )
		{
			getStatus( dragDropEvent, simulateMouseEvent( dragDropEvent ) );
			// Focus moves to the container only if the drop was not rejected. getStatus rejects it
			// when the default mouser is active.
			if ( !dragDropEvent.isRejected() )
				getContainer().requestFocus();
			
			if( curMouser() != null )
				return currentCursor();
		}

		return null;
	}

	// process DRAG_ENTER drag/drop events
	public Cursor dragEnter( DragDropEvent dragDropEvent )
	{
		if( controller != null )
		{
			getStatus( dragDropEvent, simulateMouseEvent( dragDropEvent ) );
			if( curMouser() != null )
				return currentCursor();
		}

		return null;
	}

	// process DRAG_EXIT drag/drop events
	public Cursor dragExit( DragDropEvent dragDropEvent )
	{
		// Only updates state; no cursor is returned for an exit.
		if( controller != null )
			getStatus( dragDropEvent, simulateMouseEvent( dragDropEvent ) );

		return null;
	}

	public int messageBox( String sMessage, String sTitle, short sFlags )
	{
		// The adapter's lock is held for the whole call while the group's holds are unwound for
		// the dialog. The inner finally restores those holds, the child-active flag, and either
		// the focus or the active state.
		getLock();
		try
		{
			boolean bFocus = isFocus();
			Group group = getGroup();
			int unwindCount = group.unwindLock();
			boolean bChildActive = isChildActive();

			try
			{
				// The high byte selects the icon, the low byte the buttons.
				int iInfoFlags = -1;

				// The high byte selects the icon and the low byte the buttons. For example, 0x030E
				// gives 768, the question icon, and 14, Yes/No/Cancel.
				switch( sFlags & 0xFF00 )
				{
					case 256	: iInfoFlags = JOptionPane.INFORMATION_MESSAGE; break;
					case 512	: iInfoFlags = JOptionPane.ERROR_MESSAGE; break;	
					case 768	: iInfoFlags = JOptionPane.QUESTION_MESSAGE; break;
					case 1024 	: iInfoFlags = JOptionPane.WARNING_MESSAGE; break;
				}

				sFlags&=0xff;
				// Without a recognised icon, the OK-only style gets the information icon and every
				// other style the question icon.
				if(iInfoFlags==-1)
					iInfoFlags = sFlags==1?JOptionPane.INFORMATION_MESSAGE:JOptionPane.QUESTION_MESSAGE;

				// Marking a child active keeps the adapter active while the dialog takes the
				// focus.
				childIsActive();

				// returns 1 = OK, 2 = Cancel, 4 = Yes, 8 = No
				switch( sFlags ) // Process the rest of the flags
				{
					case 1 :
						showMessage( sMessage, sTitle, JOptionPane.DEFAULT_OPTION, iInfoFlags );
						return 1;

					case 3:
						// A dialog closed without a choice does not return OK_OPTION, so it counts
						// as Cancel (2). In the Yes/No case below it counts as No (8).
						return showMessage( sMessage, sTitle, JOptionPane.OK_CANCEL_OPTION, iInfoFlags) == JOptionPane.OK_OPTION ? 1 : 2;

					case 12:
						return showMessage( sMessage, sTitle, JOptionPane.YES_NO_OPTION, iInfoFlags) == JOptionPane.YES_OPTION ? 4 : 8;

					case 14:
						// Anything other than Yes or No, including Cancel or closing the window,
						// gives 2.
						switch(showMessage( sMessage, sTitle, JOptionPane.YES_NO_CANCEL_OPTION, iInfoFlags))
						{
							case JOptionPane.YES_OPTION: return 4;
							case JOptionPane.NO_OPTION: return 8;
							default: return 2;
						}

					default :
						// An unknown button style throws after childIsActive has run; the finally
						// blocks still restore the lock and the state.
						throw new IllegalArgumentException( "Invalid Message Box Style: " + sFlags );
				}
			}
			finally
			{
				group.rewindLock(unwindCount);
				setChildActive( bChildActive );
				if(bFocus) // then ask for focus back.
					requestFocus();
				else
					checkActive();
			}
		}
		finally
		{
			releaseLock();
		}
	}

	private int showMessage(
		   String sMessage,
		   String sTitle,
		   int iInfoFlags,
		   int icon )
	{
		// make a sound
		Toolkit.getDefaultToolkit().beep();
		// The third argument is the option type. Any type other than DEFAULT_OPTION gets a confirm
		// dialog whose choice is returned; DEFAULT_OPTION gets a plain message dialog and returns
		// 0.
		if(iInfoFlags!=JOptionPane.DEFAULT_OPTION)
		{
			return OptionPane.showConfirmDialog( getContainer(), sMessage, sTitle,
												 iInfoFlags, icon );
		}	 
		
		OptionPane.showMessageDialog( getContainer(), sMessage, sTitle, icon ); 
		return 0;
	} 

	/**
	 * Asks for the text in a modal prompt holding it, a text area for a cell's text (kind 6, which
	 * keeps its line breaks), a field otherwise; the lock is given up while it shows, as in
	 * messageBox. Null on Cancel.
	 */
	public String editText( String title, String text, int eType, int nMaxLength, int nSelStart, int nSelEnd )
	{
		getLock();
		try
		{
			boolean bFocus = isFocus();
			Group group = getGroup();
			int unwindCount = group.unwindLock();
			boolean bChildActive = isChildActive();

			try
			{
				childIsActive();
				// nMaxLength is passed as a column count, which sizes the component. Kind 6 gets a
				// text area wrapped in a scroll pane; every other kind gets a single-line field.
				final JTextComponent field = eType == 6 ? (JTextComponent)new JTextArea( text, 0, nMaxLength ) : new JTextField( text, nMaxLength );
				// A negative start selects the whole text. For example, -1 on "abc" selects 0..3;
				// otherwise start and end go to select unchanged.
				field.select( nSelStart < 0 ? 0 : nSelStart, nSelStart < 0 ? text.length() : nSelEnd );
				JOptionPane pane = new JOptionPane( eType == 6 ? new JScrollPane( field ) : (Object)field, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION )
				{
					// the OK button stays the default one, the typing goes to the text
					public void selectInitialValue()
					{
						super.selectInitialValue();
						field.requestFocusInWindow();
					}
				};
				// createDialog makes a modal dialog, so setVisible returns only after the user
				// closes it, and pane.getValue then holds the choice.
				JDialog dialog = pane.createDialog( getContainer(), title );
				dialog.setVisible( true );
				dialog.dispose();
				// Anything other than the OK button, including closing the window, returns null.
				return Integer.valueOf( JOptionPane.OK_OPTION ).equals( pane.getValue() ) ? field.getText() : null;
			}
			finally
			{
				group.rewindLock(unwindCount);
				setChildActive( bChildActive );
				if(bFocus) // then ask for focus back.
					requestFocus();
				else
					checkActive();
			}
		}
		finally
		{
			releaseLock();
		}
	}

	public void mouseClicked( MouseEvent mouseEvent )
	{
		// Each mouse listener method funnels its event into getStatus with no drag-drop event.
		getStatus( null, mouseEvent );
	}

	public void mouseDragged( MouseEvent mouseEvent )
	{
		getStatus( null, mouseEvent );
	}

	public void mouseEntered( MouseEvent mouseEvent )
	{
		getStatus( null, mouseEvent );
	}

	public void mouseExited( MouseEvent mouseEvent )
	{
		getStatus( null, mouseEvent );
	}

	public void mouseMoved( MouseEvent mouseEvent )
	{
		getStatus( null, mouseEvent );
	}

	public void mousePressed( MouseEvent mouseEvent )
	{
		getStatus( null, mouseEvent );
	}

	public void mouseReleased( MouseEvent mouseEvent )
	{
		getStatus( null, mouseEvent );
	}

	public void mouseWheelMoved( int iWheelDelta )
	{
		// The controller must be set. The delta is passed on with the other two arguments fixed at
		// 1.
		if ( canGetLock() )
		{
			try
			{
				controller.scrollWheel( iWheelDelta, 1, 1 );
			}
			finally
			{
				releaseLock();
			}
		}
	}

	public void paint( Graphics g )
	{
		// Painting is skipped entirely when isRepaint is false. The tree lock is taken before the
		// group lock, the layout is checked before the clip rectangle is painted, and the DC is
		// released in its own finally. Any Throwable is swallowed so the paint cycle carries on.
		if( isRepaint() )
		{
		java.awt.Rectangle r = g.getClipBounds();

			synchronized( m_container.getTreeLock() )
			{
				if( canGetLock() )
				{
					try
					{
						view.checkLayout();
						com.f1j.paint.DC dc = getDC( m_container, g, this, false );
						try
						{
							view.paint( dc, r.x, r.y, r.width, r.height );
						}
						finally
						{
							s_jdkAdapter.releaseDC( dc );
						}
					}
					catch(Throwable t)
					{
						// ignore errors thrown in the paint cycle
					}
					finally
					{
						releaseLock();
					}
				}
			}
		}
	}

	public void paint( Graphics g, Component component )
	{
		synchronized( m_container.getTreeLock() )
		{
			if( canGetLock() )
			{
				try
				{
					// Unlike paint(Graphics), this does not check the layout and paints only the
					// given component, not a clip rectangle.
					com.f1j.paint.DC dc = getDC( m_container, g, this, false );
					try
					{
						view.paint( dc, component );
					}
					finally
					{
						s_jdkAdapter.releaseDC( dc );
					}
				}
				catch(Throwable t)
				{
					// ignore errors thrown in the paint cycle
				}
				finally
				{
					releaseLock();
				}
			}
		}
	}

	public void paintSelections( Graphics g )
	{
		if( isRepaint() )
		{
		java.awt.Rectangle r = g.getClipBounds();

			synchronized( m_container.getTreeLock() )
			{
				if( canGetLock() )
				{
					try
					{
						// Follows the same locking and DC release as paint, but draws only the
						// selections within the clip.
						view.checkLayout();
						com.f1j.paint.DC dc = getDC( m_container, g, this, false );
						try
						{
							view.paintSelections( dc, r.x, r.y, r.width, r.height );
						}
						finally
						{
							s_jdkAdapter.releaseDC( dc );
						}
					}
					catch(Throwable t)
					{
						// ignore errors thrown in the paint cycle
					}
					finally
					{
						releaseLock();
					}
				}
			}
		}
	}

	public void refreshCachedBrush( String tag )
	{
		s_jdkAdapter.refreshCachedBrush( tag );
	}

	public void release( com.f1j.paint.DC dc )
	{
		s_jdkAdapter.releaseDC( dc );
	}

	public void remove( Object oComponentOrView, boolean bSynchronous )
	{
		java.awt.Component c = null;
		// Uses the same view-to-container resolution as add.
		if ( oComponentOrView instanceof java.awt.Component )
		{
			c = (java.awt.Component)oComponentOrView;
		}
		else
		{
			View view = (View)oComponentOrView;
			Adapter adapter = (Adapter)view.getAdapter();
			c = adapter.m_container;
		}

		remove( c, bSynchronous );
	}

	public void removeListeners( Object component )
	{
		if( component instanceof java.awt.Component )
			removeListeners( (java.awt.Component)component );
	}

	public void removeListeners( java.awt.Component component )
	{
		m_eventAdapter.removeListeners( component );
	}

	public void requestFocus()
	{
		// No request is made while the adapter already has focus.
		if ( !isFocus() )
			m_container.requestFocus();
	}

	public void repaint( int iX, int iY, int iWidth, int iHeight )
	{
		m_container.repaint( iX, iY, iWidth, iHeight );
	} 

	public void run()
	{
		// Posted to the event thread by updateGUILater. It works only if the pending flag is still
		// set. m_bInInvocationQue is cleared on every path out, so the next updateGUILater can
		// post again.
		synchronized( m_container.getTreeLock() )
		{
			if( canGetLock() )
			{
				try
				{
					if( m_bInInvocationQue )
					{
						// we dont wait more than 100 milliseconds
						// for re-computing a drag operation.
						if(m_bMouseDown && System.currentTimeMillis() - m_iLastMouseDrag >=100 && m_mouseDragEvent != null )
						{
							m_iLastMouseDrag = System.currentTimeMillis();
							getStatus( m_dragDropEvent, m_mouseDragEvent );
						}	

						// update the gui if not disposed
						if(view!=null)
						{	
							view.updateGUI();
						}	
					}
				}
				catch(Throwable t)
				{
					// ignore
				}
				finally
				{
					m_bInInvocationQue = false;
					releaseLock();
				}
			}
			else
			{
				m_bInInvocationQue = false;
			}
		}
	}

	public void setAllowChangeSelection( boolean val )
	{
		m_bAllowChangeSelection = val;
	}

	public void setBounds( int iX, int iY, int iW, int iH )
	{
		m_container.setBounds( iX, iY, iW, iH );
	}

	// we gain activation from our dialog box child
	public void setChildActive( boolean bChildIsActive )
	{
		m_bChildIsActive = bChildIsActive;
	}

	public void setContainer( Container container )
	{
		// if there is a container then get it's repaint manager
		if( container != null )
			m_repaintManager = javax.swing.RepaintManager.currentManager( container );
		if( m_container != container )
		{
			if( m_container != null )
				removeListeners( m_container );

			m_container = container;
			if( m_container != null )
				addListeners( m_container );
		}
	}

	public short setCursor( short eCursor )
	{
		// A requested cursor overrides the mouser's cursor, and -1 hands control back to the
		// mouser. Returns the previous request.
		checkCursors();

		short oldRequestedCursors = m_eRequestedCursor;
		m_eRequestedCursor = eCursor;
		setCursor();
		return oldRequestedCursors;
	}

	public void setVisible( boolean vis )
	{
		m_container.setVisible( vis );
	}

	public void textValueChanged( TextEvent e )
	{
		if( controller != null )
			controller.textValueChanged( (TextArea)e.getSource() );
	}

	public void updateGUILater()
	{
		// If we are not already in the que and it's ok to update then get in the que
		// Otherwise if not ok to update and already in que then next time through we
		// will respond.
		if( !m_bInInvocationQue )
		{
			m_bInInvocationQue = true;
			// if it is ok to update the have the event disposer call run
			if( m_bOkToUpdateGUI  )
				SwingUtilities.invokeLater( this );
		}
	}

	public void updateView()
	{
		// Paint the dirty regions right away.
		m_repaintManager.paintDirtyRegions();
	}
	
	public short 	createCursor( RscBase module, int resId )
	{
	  // Takes the first free slot from 35 upward and grows the table by 8 when it is full. For
	  // example, with only the 35 built-in cursors the first call grows the table to 43 and
	  // returns 35. Slots freed by deleteCursor are reused.
	  checkCursors();  
	  // custom cursors follow the 35 built-in ones
	  short index = 35;
	  for ( ; index < m_cursors.length && m_cursors[ index ] != null; index++ )
	    ;
	  if ( index == m_cursors.length )
	  {
	    Cursor[] bigger = new Cursor[ m_cursors.length + 8 ];
	    System.arraycopy( m_cursors, 0, bigger, 0, m_cursors.length );
	    m_cursors = bigger;
	  }
	  m_cursors[ index ] = RscImageFactory.getCursor( module, resId );
	  return index;
	}	
	
	public void 	deleteCursor( short cursor )
	{
	  // Built-in cursors below 35 cannot be deleted.
	  if ( cursor >= 35 )
	    m_cursors[ cursor ] = null; 
	}
	
	boolean canGetLock()
	{
		// Loops while the adapter is not destroyed. It takes the current group's lock and, if the
		// group was replaced meanwhile, releases it and tries again. A true result means the lock
		// is held, so every caller pairs it with releaseLock.
		while(!destroyed) // spin when destroying group till we get a new one.
		{
			Group group = getGroup();
			if (group == null)
				return false;

			group.getLock();
			if((group ==getGroup()) && !destroyed) // got the lock on the current group
			{
				
				group.useThreadPool();
				
				// update m_bOkToUpdateGUI if we don't know
				if ( !m_bOkToUpdateGUI )
				{
					m_bOkToUpdateGUI = isOkToUpdateGUI();
					// have we received and ignored any events waiting to update the gui
					if( m_bOkToUpdateGUI && m_bInInvocationQue )
					{
						// set it false so that when we call update, it will get back in the que od events.
						m_bInInvocationQue = false;
						updateGUILater();
					}
				}
				// Runs on each successful lock, so a doLayout takes effect at the next locked call
				// even without its runnable.
				checkLayout();
				
				return true;
			}
			group.releaseLock();
		}
		return false;
	}

	// Recomputes the active state and updates the GUI when it changes.
	public void checkActive()
	{
		// The active state is focus OR child active OR the platform flag. updateGUILater is called
		// only when that value changes.
		if( ( m_bFocus | m_bChildIsActive | s_bChildIsAlwaysActive ) != m_bActive )
		{
			m_bActive =  m_bFocus | m_bChildIsActive | s_bChildIsAlwaysActive;
			updateGUILater();
		}
	}

	// Force mouser to be up now
	void makeMouseUp()
	{
		m_bMouseDown = false;
		// Zero in m_iLastMouseDrag means no drag is live. mouseDragged checks this before
		// refreshing the time.
		if( m_iLastMouseDrag != 0 )
			m_iLastMouseDrag = 0;
	}

	private void add( java.awt.Component component, boolean bSynchronous, int aiIndex )
	{
		// Listeners are attached only when bSynchronous is true. An index past the end becomes -1,
		// which Container.add treats as an append; for example, index 5 with 3 children appends.
		if ( bSynchronous )
			addListeners( component );

		if(aiIndex!=-1)
		{
			if(aiIndex>=m_container.getComponentCount())
			{
				aiIndex=-1;
			}	  
		}
		
		m_container.add( component,aiIndex );
	}

	private int CompositeRGB( Color clrFG, Color clrBK, float alpha )
		{
		// Weights the foreground channel by alpha and the background by 1-alpha, adding 0.5 before
		// truncating. For example, red 200 over 100 at 0.25 gives 50+75+0.5 = 125.5, truncated to
		// 125.
		float beta = 1.0f - alpha;
		return Palette.RGB
			( (int)( clrFG.getRed() * alpha + clrBK.getRed() * beta + 0.5 ),
			  (int)( clrFG.getGreen() * alpha + clrBK.getGreen() * beta + 0.5 ),
			  (int)( clrFG.getBlue() * alpha + clrBK.getBlue() * beta + 0.5 ) );
		}

	private int AWT2RGB( Color color )
	{
		// The alpha of the AWT color is dropped.
		return Palette.RGB( color.getRed(), color.getGreen(), color.getBlue() );
	}

	private void checkCursors()
	{
		// Built once per instance. Indexes 0-13 are predefined AWT cursors, 14-34 come from the
		// group's resources, and custom cursors from createCursor start at 35. Indexes 1 and 10
		// share the same AWT cursor, as do 7 and 11.
		if( m_cursors == null )
		{
			Resources resources = Resources.lockAndGetResources( getGroup() );
				
			m_cursors = new Cursor[35];
			m_cursors[0] = Cursor.getDefaultCursor();
			m_cursors[1] = Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR );
			m_cursors[2] = Cursor.getPredefinedCursor( Cursor.NE_RESIZE_CURSOR );
			m_cursors[3] = Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR );
			m_cursors[4] = Cursor.getPredefinedCursor( Cursor.SE_RESIZE_CURSOR );
			m_cursors[5] = Cursor.getPredefinedCursor( Cursor.S_RESIZE_CURSOR );
			m_cursors[6] = Cursor.getPredefinedCursor( Cursor.SW_RESIZE_CURSOR );
			m_cursors[7] = Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR );
			m_cursors[8] = Cursor.getPredefinedCursor( Cursor.NW_RESIZE_CURSOR );
			m_cursors[9] = Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR );
			m_cursors[10] = Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR );
			m_cursors[11] = Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR );
			m_cursors[12] = Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );
			m_cursors[13] = Cursor.getPredefinedCursor( Cursor.TEXT_CURSOR );

			m_cursors[14] =  RscImageFactory.getCursor( resources, Resources.rscMoveCursor );
			m_cursors[15] =  RscImageFactory.getCursor( resources, Resources.rscScrollUpCursor );
			m_cursors[16] =  RscImageFactory.getCursor( resources, Resources.rscScrollDownCursor );
			m_cursors[17] =  RscImageFactory.getCursor( resources, Resources.rscScrollLeftCursor );
			m_cursors[18] =  RscImageFactory.getCursor( resources, Resources.rscScrollRightCursor );
			m_cursors[19] =  RscImageFactory.getCursor( resources, Resources.rscScrollStatCursor );
			m_cursors[20] =  RscImageFactory.getCursor( resources, Resources.rscScrollHStatCursor );
			m_cursors[21] =  RscImageFactory.getCursor( resources, Resources.rscScrollVStatCursor );
			m_cursors[22] =  RscImageFactory.getCursor( resources, Resources.rscSelectGridCursor );
			m_cursors[23] =  RscImageFactory.getCursor( resources, Resources.rscPlaceObjectCursor );
			m_cursors[24] =  RscImageFactory.getCursor( resources, Resources.rscMoveHBoundaryCursor );
			m_cursors[25] =  RscImageFactory.getCursor( resources, Resources.rscMoveVBoundaryCursor );
			m_cursors[26] =  RscImageFactory.getCursor( resources, Resources.rscSelectRowCursor );
			m_cursors[27] =  RscImageFactory.getCursor( resources, Resources.rscSelectColumnCursor );
			m_cursors[28] =  RscImageFactory.getCursor( resources, Resources.rscFillGridCursor );
			m_cursors[29] =  RscImageFactory.getCursor( resources, Resources.rscMoveSelectionCursor );
			m_cursors[30] =  RscImageFactory.getCursor( resources, Resources.rscMoveHSplitterCursor );
			m_cursors[31] =  RscImageFactory.getCursor( resources, Resources.rscMoveVSplitterCursor );
			m_cursors[32] =  RscImageFactory.getCursor( resources, Resources.rscRotateCursor );
			m_cursors[33] =  RscImageFactory.getCursor( resources, Resources.rscRotatingCursor );
			m_cursors[34] =  RscImageFactory.getCursor( resources, Resources.rscUnavailableCursor );
		}
	}

	// Re-lays out the view if the container's size changed since doLayout was called.
	private void checkLayout()
	{
		if( m_bNeedsLayout )
		{
			m_bNeedsLayout = false;
			try
			{
				java.awt.Rectangle gfx = m_container.getBounds();
				// The inherited width and height are compared with the container's bounds. An
				// unchanged size skips the relayout even though the dirty flag has been cleared,
				// and any Throwable is swallowed.
				if( width != gfx.width || height != gfx.height )
				{
					width = gfx.width;
					height = gfx.height;
					invalidateLayout();
					view.checkLayout();
				}
			}
			catch(Throwable t)
			{}	
		}
	}

	private Mouser curMouser()
	{
		return controller.getMouser();
	}

	private Object curDragSource()
	{
		return controller.getDragSource();
	}

	private boolean isOkToUpdateGUI()
	{
		// True only on the event thread, with a showing container of positive size. canGetLock
		// re-checks it only while it is false, so once true it stays true.
		return	   width > 0
				&& height > 0
				&& m_container != null
				&& m_container.isShowing()
				&& SwingUtilities.isEventDispatchThread();
	}

	private boolean mouseDragged()
	{
		boolean bHandled = false;

		// The drag time is refreshed only while a drag is live, which is what run() measures its
		// replay delay against.
		if ( m_iLastMouseDrag != 0 )
			m_iLastMouseDrag = System.currentTimeMillis();

		Object dragSource = curDragSource();
		Mouser mouser = curMouser();

		// Scrolling and the mouser's move run only while selection changes are allowed and either
		// the mouse is down or the mouser wants moves without a button. A drag source that is a
		// Mouser drives the scrolling in place of the current mouser.
		if ( m_bAllowChangeSelection && (m_bMouseDown || mouser.wantMovesWithMouseUp()) )
		{
			view.checkScroll
			( dragSource == null || !( dragSource instanceof Mouser )
		  		? mouser
		  		: (Mouser)dragSource
			  	, m_iMouseX 
			  	, m_iMouseY
		  	);
		  	bHandled = mouser.move();
		}
		return bHandled;
	}

	private void checkMouser( boolean bOldMouseDown )
	{
		if ( controller != null )
			controller.checkMouser(bOldMouseDown);
	}

	private void remove( java.awt.Component component, boolean bRefresh )
	{
		// The bounds are read before removal so that the vacated area is repainted. bRefresh
		// decides whether listeners are detached, and ui Components are destroyed after removal.
		java.awt.Rectangle b = component.getBounds();

		m_container.remove( component );

		if ( bRefresh )
			removeListeners( component );

		m_container.repaint( b.x, b.y, b.width, b.height );

		if ( component instanceof Component )
			getUIComponent( component ).destroy();
	}

	private Cursor currentCursor()
	{
		// -1 means no cursor has been applied, so null is returned.
		return m_eCursor == -1 ? null : m_cursors[ m_eCursor ];
	}

	private void setCursor()
	{
		checkCursors();

		short cursor = m_eRequestedCursor;
		// With no requested cursor, the mouser chooses one.
		if ( cursor == -1 )
			cursor = curMouser().getCursor();

		// The container's cursor is set only on a change. A -1 result is recorded but leaves the
		// container's current cursor in place.
		if ( cursor != m_eCursor && m_container != null )
		{
			m_eCursor = cursor;
			if ( cursor != -1 )
				m_container.setCursor( m_cursors[ cursor ] );
		}
	}

	private boolean wantsMouseEvents( Object object )
	{
		// Anything that is not a TextArea counts as wanting mouse events.
		return !( object instanceof TextArea ) || ((TextArea)object).wantsMouseEvents();
	}


	/**
	 * Routes drag-drop events into this adapter's drag methods while the wrapped target is forced
	 * as the controller's mouser.
	 */
	class DefaultDropTarget implements DropTarget
	{
		com.f1j.mvc.DropTarget m_target;

		DefaultDropTarget( com.f1j.mvc.DropTarget target )
		{
			m_target = target;
		}

		public void addDragDropListener( DragDropListener ddl )
		{
		}

		public void removeDragDropListener( DragDropListener ddl )
		{
		}

		public Cursor processDragDropEvent( DragDropEvent evt )
		{
			try
			{
				controller.beginForcedMouser( m_target );
				switch( evt.getID() )
				{
					case 3: return dragEnter( evt );
					case 4: return dragExit( evt );
					case 2: return dragOver( evt );
					case 1: return drop( evt );
				}
			}
			finally
			{
				// endForcedMouser runs even for an unknown ID, which returns null.
				controller.endForcedMouser();
			}

			return null;
		}

		public Point getLocationOnScreen()
		{
			return getContainer().getLocationOnScreen();
		}
	}

	public void checkController()
	{
		// Re-syncs the mouser and the cursor with the current button state.
		checkMouser( m_bMouseDown );
		setCursor();
	}

	public com.f1j.drawing.ImageAdapter createImageAdapter( ByteBuffer image, EFormat dataFormat )
	{
		return new ImageAdapter(image, dataFormat);
		
	}

	public com.f1j.drawing.ShapeAdapter getShapeAdapter( ShapeImpl impl, Rect rect )
	{
		// For m_eType 1 the key also carries m_eShape. m_tmpShapeKey is a reused probe that is
		// cleared in finally; on a miss a new ShapeAdapter is added, so later equal keys reuse it.
		if ( impl.m_eType == 1 )
			m_tmpShapeKey.set( impl.m_eShape, impl, rect );
		else
			m_tmpShapeKey.set( impl, rect );

		try
		{
			com.f1j.util.Cache shapeAdapterCache = getShapeAdapterCache();
			ShapeAdapter adapter = (ShapeAdapter)shapeAdapterCache.get( m_tmpShapeKey );
			if ( adapter == null )
				shapeAdapterCache.add( adapter = new ShapeAdapter( impl, rect ) );
			return adapter;
		}
		finally
		{
			m_tmpShapeKey.clear();
		}
	}

	public Paint getGradient( Brush brush, int iX, int iY, int iW, int iH )
	{
		// Fill types 4 and 7 give point-to-point gradients that differ only in the final flag.
		// Other types give a solid color with the alpha taken from the RGBA value.
		switch ( brush.msofillType() )
		{
			case 4:
				return Gradient.createPointToPoint( brush.msofillColorAsRGBA(), brush.msofillBackColorAsRGBA(),
													brush.msofillAngle(), brush.msofillFocus(), false );
			case 7:
				return Gradient.createPointToPoint( brush.msofillColorAsRGBA(), brush.msofillBackColorAsRGBA(),
													brush.msofillAngle(), brush.msofillFocus(), true );
			default:
				return new Color( brush.msofillColorAsRGBA(), true );
		}
	}

	/**
	 * Reused as a lookup probe by getShapeAdapter and cleared after each call.
	 */
	private transient ShapeKey m_tmpShapeKey = new ShapeKey();
	/**
	 * Reused as a lookup probe by getAlphaColor; copied into a new color only on a miss.
	 */
	private transient CacheableColor m_colorKey = new CacheableColor();
	
	private transient com.f1j.util.Cache    m_shapeAdapterCache;
	private transient com.f1j.util.Cache    m_colorCache;

	private transient boolean m_bChildIsActive;
	private transient boolean m_bAltDown;
	private transient boolean m_bShiftDown;
	private transient boolean m_bCtrlDown;
	/**
	 * Once true, nothing shown here resets it; canGetLock re-checks it only while it is false.
	 */
	private transient boolean m_bOkToUpdateGUI;
	/**
	 * True from updateGUILater until run finishes. While updates are not allowed, it also marks
	 * that an update is pending.
	 */
	private transient boolean m_bInInvocationQue;
	private transient boolean m_bPopup;
	private transient boolean m_bFocus;
	private transient boolean m_bActive;
	private transient boolean m_bMouseDown;
	private transient boolean m_bNeedsLayout;
	/**
	 * Set back to true on each mouse release. mouseDragged tests it before scrolling.
	 */
	private transient boolean m_bAllowChangeSelection = true;

	private transient int m_iMouseX, m_iMouseY;
	private transient int m_iMouseDownX, m_iMouseDownY;
	private transient int m_iMouseButton;
	private transient int m_iScreenMouseX, m_iScreenMouseY;

	private transient long m_iMouseDownTime;
	/**
	 * Zero means no live drag. It is set on a new press and refreshed by moves and by replays in
	 * run().
	 */
	private transient long m_iLastMouseDrag;

	/**
	 * The cursor currently applied to the container; -1 means none.
	 */
	private transient short m_eCursor = -1;
	private transient short m_eRequestedCursor = -1;

	/**
	 * Milliseconds between updateGUILater calls while the mouse stays down.
	 */
	private static final int kMouseDragDelay = 100;

	private transient Container				m_container;
	private transient DragDropEvent			m_dragDropEvent;
	/**
	 * The synthetic MOUSE_DRAGGED copy that run() replays, together with m_dragDropEvent.
	 */
	private transient InputEvent			m_mouseDragEvent;
	private transient Color					m_awtColors[];
	private transient boolean				m_bInvertedColorScheme = false;
	private transient Cursor				m_cursors[];
	private transient javax.swing.RepaintManager m_repaintManager;
	private transient Component				m_mouseComponent;
	private transient Palette				m_pltRGBs;
	private transient LayoutRunnable		m_layoutRunnable;
	private transient JDKEventAdapter		m_eventAdapter;

	/**
	 * Created with the instance and given this adapter. destroy calls destroy on both caches
	 * without a null check.
	 */
	private transient PenCache				m_penCache = new PenCache( this );

	private transient BrushCache			m_brushCache = new BrushCache( this );
}
