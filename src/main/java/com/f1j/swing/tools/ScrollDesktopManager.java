/*
 * Desktop manager that maximizes internal frames to the scroll pane's visible rectangle and tracks
 * the active frame itself, deselecting the previous one when another is activated.
 */
package com.f1j.swing.tools;

import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.DefaultDesktopManager;
import javax.swing.JInternalFrame;

/**
	Desktop manager that maximizes frames to the visible area of a scrollable desktop pane.
 */
public class ScrollDesktopManager extends DefaultDesktopManager {
	public ScrollDesktopManager(ScrollableDesktopPane desktop)
	{
		m_scrollDesktopPane=desktop;
	}
	public void maximizeFrame(JInternalFrame f)
	{
		Rectangle rect;
		rect=m_scrollDesktopPane.getScrollPaneRectangle();
		// Saving the current bounds first lets a later restore return the frame to its size before
		// maximizing.
		f.setNormalBounds(f.getBounds());
		setBoundsForFrame(f, rect.x,rect.y,rect.width,rect.height);
		try{
					// A veto of the selection is ignored; the frame stays maximized either way.
					f.setSelected(true);
				}catch(PropertyVetoException av)
				{
				}
		removeIconFor(f);
	}

	public void activateFrame(JInternalFrame f)
	{
		// Ignore frames that are neither shown nor iconified
		if (f.getParent()==null && f.getDesktopIcon().getParent()==null) return;
		if (m_currentFrame==null)
		{
			m_currentFrame=f;
		} else if (m_currentFrame!=f)
		{
			if (m_currentFrame.isSelected())
				try{m_currentFrame.setSelected(false);}catch(PropertyVetoException av){}
			m_currentFrame=f;
		}
		if (f.getDesktopPane()!=null) f.getDesktopPane().setSelectedFrame(f);
		f.moveToFront();
	};

	public void deactivateFrame(JInternalFrame f)
	{
		// Cleared only when the deactivated frame is the tracked one, so deactivating another
		// frame leaves the current one in place.
		if (m_currentFrame==f) m_currentFrame=null;
		if (f.getDesktopPane()!=null && f.getDesktopPane().getSelectedFrame()==f)
			f.getDesktopPane().setSelectedFrame(null);
	}

	protected JInternalFrame m_currentFrame=null;
	private ScrollableDesktopPane m_scrollDesktopPane;
}
