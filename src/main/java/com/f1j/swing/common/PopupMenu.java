/*
 * Implements a popup menu that takes its controller, view and bounds from an Adapter. Destroy,
 * clipped bounds and view data are all no-ops here. isFocus always reports true.
 */
package com.f1j.swing.common;

import com.f1j.mvc.Controller;
import com.f1j.mvc.View;
import com.f1j.paint.Rectangle;
import com.f1j.ui.Component;

import javax.swing.JPopupMenu;

public class PopupMenu extends JPopupMenu implements Component
{
	protected transient Adapter m_adapter;
	protected transient View m_view;
	protected PopupMenu(Adapter base)
	{
		super();
		init(base);
	}

	protected void init(Adapter base)
	{
		setLayout(null);
		// Unlike the panel, init does not call setContainer on the adapter.
		m_adapter = base;
	}

	public Controller getController()
	{
		return m_adapter.getController();
	}

	public View getView()
	{
		return m_adapter.getView();
	}

	public void destroy()
	{
	}

	public void getBounds(Rectangle r)
	{
		m_adapter.getBounds(r);
	}

	public boolean isFocus()
	{
		return true;
	}
	
	public void setBoundsWithClip(int x, int y, int width, int height, int cx, int cy, int cwidth, int cheight)
	{
	}

	public void setViewData(Object _data)
	{
	}

	public Object getViewData()
	{
		return null;
	}
}
