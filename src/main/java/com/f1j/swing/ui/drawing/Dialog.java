/*
 * Base for drawing dialogs bound to a DrawingClient. The constructors chain into one that gives
 * the superclass the client's adapter and the drawing resources, and then keeps the client and its
 * drawing. On creation and each window activation, the dialog tells the client that a child is
 * active, under the dialog's lock. Once the window closes, both references are cleared, so later
 * activations do nothing.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.DrawingModel;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.engine.drawing.DrawingClient;

import java.awt.Component;
import java.awt.event.WindowEvent;

public abstract class Dialog extends com.f1j.swing.tools.Dialog
{
	// ---------------------------------------------------------------------------
	public Dialog( DrawingClient client, boolean bMultiTab, int nId )
	{
		// With no component given, the client's own component is used.
		this( client.getComponent(), client, bMultiTab, nId );
	}

	// ---------------------------------------------------------------------------
	public Dialog( Component component, DrawingClient client, boolean bMultiTab, int nId )
	{
		// With one id given, it serves as both the tab id and the default tab id.
		this( component, client, bMultiTab, nId, nId );
	}

	// ---------------------------------------------------------------------------
	public Dialog( DrawingClient client, boolean bMultiTab, int nTabId, int nDefTabId )
	{
		this( client.getComponent(), client, bMultiTab, nTabId, nDefTabId );
	}

	// ---------------------------------------------------------------------------
	public Dialog( Component component, DrawingClient client, boolean bMultiTab, int nTabId, int nDefTabId )
	{
		super( component, client.getAdapter(), 
			Resources.lockAndGetResources( client.getAdapter().getGroup() ),
			bMultiTab, nTabId, nDefTabId );
		m_client = client;
		m_dg = client.getDrawingDrawing();
		
		// Called only after m_client is set; with a null client it would do nothing.
		childIsActive();
	}
	
	// ---------------------------------------------------------------------------
	public void windowActivated( WindowEvent e )
	{
		childIsActive();
	}
	
	// ---------------------------------------------------------------------------
	public void windowClosed( WindowEvent e )
	{
		super.windowClosed( e );
		// Cleared so that a window-activated event after closing no longer reaches the client.
		m_client = null;
		m_dg = null;
	}
	
	// ---------------------------------------------------------------------------
	private void childIsActive()
	{
		// The null check covers activation after windowClosed has cleared the client.
		if ( m_client != null )
		{
			getLock();
			try
			{
				m_client.childIsActive();
			}
			finally
			{
				releaseLock();
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	public DrawingClient m_client;
	public DrawingModel m_dg;

}
