/*
 * A popup picker for the arrowhead style at the begin or end of a line. The closed control is a
 * Renderer and the popup is a Picker. Each is a panel that builds its stdgui implementation object
 * the first time it is needed, from the shared line format and end flag. The line format's group
 * lock is held while that object is built and the popup is measured. Unlike the length picker,
 * enabling here depends only on the line being visible and the style property being in use.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.LineFormat;
import com.f1j.stdgui.ui.drawing.ArrowStylePickerImpl;
import com.f1j.stdgui.ui.drawing.ArrowStyleRendererImpl;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.PopupPicker;
import com.f1j.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class ArrowStylePicker extends PopupPicker
{
	// ---------------------------------------------------------------------------
	ArrowStylePicker( LineFormat lineFormat, boolean bBeginFormat )
	{
		super();
		m_lineFormat = lineFormat;
		m_bBeginFormat = bBeginFormat;
	}
	
	// ---------------------------------------------------------------------------
	public Panel createPicker( Adapter adapter )
	{
		return new Picker( this, adapter );
	}

	// ---------------------------------------------------------------------------
	public Component createRenderer( Adapter adapter )
	{
		return new Renderer( this, adapter );
	}

	// ---------------------------------------------------------------------------
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// Only the width is fixed, at 100; the height still comes from the superclass.
		d.width = 100;
		return d;
	}
	
	// ---------------------------------------------------------------------------
	public Dimension getMinimumSize()
	{
		// Returning the preferred size for the minimum and maximum too keeps the control at one
		// size in any layout.
		return getPreferredSize();
	}
	
	// ---------------------------------------------------------------------------
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}
	
	// ---------------------------------------------------------------------------
	void checkUsed()
	{
		boolean b = m_lineFormat.isVisible();
		if ( b )
		{
			// Checks the begin or end style property, whichever m_bBeginFormat selects; no other
			// arrowhead property is checked.
			b = m_lineFormat.isUsed( m_bBeginFormat ? 
				LineFormat.eBeginArrowheadStyle : LineFormat.eEndArrowheadStyle );
		}
		setEnabled( b );
	}
	
	// ---------------------------------------------------------------------------
	Group getGroup()
	{
		// Gives the inner panels the lock they hold around building and sizing.
		return m_lineFormat.getGroup();
	}
	
	// ---------------------------------------------------------------------------
	static class Picker extends Panel
	{
		// -----------------------------------------------------------------------
		Picker( ArrowStylePicker owner, Adapter adapter )
		{
			super( adapter );
			m_owner = owner;
			// The adapter must know its container before the implementation object is built on it.
			adapter.setContainer( this );
		}

		// -----------------------------------------------------------------------
		public void checkPicker()
		{
			m_owner.getGroup().getLock();
			try
			{
				// Only the first call builds the picker; later calls within this panel reuse it.
				if ( m_picker == null )
				{
					m_picker = new ArrowStylePickerImpl( 
						adapter, m_owner.m_lineFormat, m_owner.m_bBeginFormat );
				}
			}
			finally
			{
				m_owner.getGroup().releaseLock();
			}
		}
		
		// -----------------------------------------------------------------------
		public void setVisible( boolean b )
		{
			if ( b )
			{
				m_owner.getGroup().getLock();
				try
				{
					// Makes sure the picker exists before the panel becomes visible; hiding the
					// panel needs no picker.
					checkPicker();
				}
				finally
				{
					m_owner.getGroup().releaseLock();
				}
			}
			super.setVisible( b );
		}

		// -----------------------------------------------------------------------
		public Dimension getPreferredSize()
		{
			m_owner.getGroup().getLock();
			try
			{
				checkPicker();
				// The preferred size is read from the implementation's view under the group lock,
				// after checkPicker has built it.
				Dimension d = new Dimension(
					m_picker.m_view.getPreferredWidth(),
					m_picker.m_view.getPreferredHeight() );
				return d;
			}
			finally
			{
				m_owner.getGroup().releaseLock();
			}
		}
		
		// -----------------------------------------------------------------------
		public Dimension getMinimumSize()
		{
			// The popup keeps to the view's preferred size for its minimum and maximum too.
			return getPreferredSize();
		}
		
		// -----------------------------------------------------------------------
		public Dimension getMaximumSize()
		{
			return getPreferredSize();
		}
		
		// -----------------------------------------------------------------------
		
		ArrowStylePickerImpl m_picker;
		/**
		 * Supplies the line format, the end flag and the group lock.
		 */
		private final ArrowStylePicker m_owner;
	}
	
	// ---------------------------------------------------------------------------
	static class Renderer extends Panel
	{
		// -----------------------------------------------------------------------
		Renderer( ArrowStylePicker owner, Adapter adapter )
		{
			super( adapter );
			m_owner = owner;
			adapter.setContainer( this );
		}

		// -----------------------------------------------------------------------
		public void checkRenderer()
		{
			m_owner.getGroup().getLock();
			try
			{
				// Built lazily, once per renderer panel.
				if ( m_renderer == null )
				{
					m_renderer = new ArrowStyleRendererImpl( 
						adapter, m_owner.m_lineFormat, m_owner.m_bBeginFormat );
				}
			}
			finally
			{
				m_owner.getGroup().releaseLock();
			}
		}
		
		// -----------------------------------------------------------------------
		public void doLayout()
		{
			// Both layout and painting make sure the renderer object exists before the superclass
			// draws.
			checkRenderer();
			super.doLayout();
		}

		// -----------------------------------------------------------------------
		public void paint( Graphics g )
		{
			checkRenderer();
			super.paint( g );
		}
		
		// -----------------------------------------------------------------------
		ArrowStyleRendererImpl m_renderer;
		private final ArrowStylePicker m_owner;
	}
	
	// -----------------------------------------------------------------------

	LineFormat m_lineFormat;
	/**
	 * Selects the begin arrowhead when true and the end arrowhead when false.
	 */
	boolean m_bBeginFormat;
}
