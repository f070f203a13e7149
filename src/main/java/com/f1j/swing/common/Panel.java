/*
 * Implements a Swing panel that hands layout, painting, tooltips, locking and teardown to an
 * Adapter, which init links back to the panel through setContainer. A subclass may use the
 * protected no-argument constructor, but must then call constructLate before anything else touches
 * the adapter. Painting runs only on the event dispatch thread, under the AWT tree lock and the
 * adapter's lock, and only while the adapter reports that repainting is on. Focus changes are
 * recorded as events pass through. Drag-and-drop events go to a listener array, which picks the
 * cursor.
 */
package com.f1j.swing.common;

import com.f1j.mvc.Controller;
import com.f1j.mvc.UndoableEditListener;
import com.f1j.mvc.View;
import com.f1j.paint.Rectangle;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class Panel extends JPanel implements com.f1j.ui.Panel, DropTarget
{

	/**
	 * Null until init runs; only some methods check for null before delegating.
	 */
	protected transient Adapter adapter;
	protected transient View view;
	private transient boolean hasFocus;
	public static final long serialVersionUID = 1L;

	public Panel(Adapter adapter)
	{
		super();
		constructLate(adapter);
	}

	protected Panel()
	{
	}

	/**
	 * Registering with the tooltip manager makes Swing call getToolTipText; the default preferred
	 * size is 288 by 216 pixels.
	 */
	protected void constructLate(Adapter adapter)
	{
		init(adapter);
		ToolTipManager.sharedInstance().registerComponent(this);
		this.setPreferredSize(new Dimension(288, 216));
	}

	/**
	 * One shared zero-inset instance is returned by every panel.
	 */
	private static Insets insets = new Insets(0, 0, 0, 0);
	@Override
	public Insets getInsets()
	{
		return insets;
	}

	public void getLock()
	{
		adapter.getLock();
	}

	public void releaseLock()
	{
		adapter.releaseLock();
	}

	public void rewindLock(int unwindCount)
	{
		getView().rewindLock(unwindCount);
	}

	/**
	 * The count returned here is what rewindLock expects back; both go through the view, not the
	 * adapter.
	 */
	public int unwindLock()
	{
		return getView().unwindLock();
	}

	public void destroy()
	{
		if (adapter != null)
			adapter.destroy();
	}

	public boolean isDestroyed()
	{
		return (adapter != null) ? adapter.isDestroyed() : false;
	}

	public void childIsActive()
	{
	}

	@Override
	public void doLayout()
	{
		// The adapter positions content first, then the standard Swing pass runs.
		if (adapter != null)
			adapter.doLayout();
		super.doLayout();
	}

	public UndoableEditListener findUndoableEditListener()
	{
		return findUndoableEditListener(this);
	}

	/**
	 * Returns null unless the enclosing frame itself implements UndoableEditListener.
	 */
	public static UndoableEditListener findUndoableEditListener(Component c)
	{
		JFrame parentFrame = getParentFrame(c);
		if (parentFrame != null && parentFrame instanceof UndoableEditListener)
		{
			return (UndoableEditListener) parentFrame;
		}
		return null;
	}

	/**
	 * Climbs parents to the nearest JFrame; with none, a new unattached JFrame is returned, so the
	 * result is never null.
	 */
	public static JFrame getParentFrame(Component c)
	{
		while (c != null && !(c instanceof JFrame))
		{
			c = c.getParent();
		}

		return (c != null)
			? (JFrame) c
			: new JFrame();
	}

	public com.f1j.mvc.Adapter getAdapter()
	{
		return adapter;
	}

	public void getBounds(Rectangle bounds)
	{
		java.awt.Rectangle jbounds = getBounds();
		bounds.setBounds(jbounds.x, jbounds.y, jbounds.width, jbounds.height);
	}

	public Controller getController()
	{
		return adapter.getController();
	}

	public View getView()
	{
		return adapter.getView();
	}

	public boolean isFocus()
	{
		return hasFocus;
	}

	@Override
	public void paint(Graphics g)
	{
		// Off the event thread nothing is drawn; a repaint is queued instead.
		if (!SwingUtilities.isEventDispatchThread())
		{
			repaint();
		}
		else
		{synchronized (getTreeLock()) {

			if (!isDestroyed())
			{
				// The tree lock is taken before the adapter lock, and the finally releases the
				// adapter lock even if painting throws.
				getLock();
				try
				{
					if (adapter.isRepaint())
					{
						// Layout is settled first. Children then paint over the adapter's content,
						// and selections paint over both. A graphics with no clip (an offscreen
						// image's) is clipped to the panel, as the adapter paints its clip.
						if (g.getClipBounds() == null)
							g.setClip(0, 0, getWidth(), getHeight());
						validate();
						adapter.paint(g);
						super.paintChildren(g);
						adapter.paintSelections(g);
					}
				}
				finally
				{
					releaseLock();
				}
			}
		}}
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height)
	{
		// Requests are dropped with no adapter or while the adapter suppresses repainting.
		if (adapter != null && adapter.isRepaint())
		{
			Adapter ad = adapter;
			super.repaint(tm, x, y, width, height);
		}
	}
	
	public void setBoundsWithClip(int x, int y, int width, int height, int cx, int cy, int cwidth, int cheight)
	{
		// The clip arguments are ignored; only the bounds are applied.
		setBounds(x, y, width, height);
	}

	@Override
	public String getToolTipText()
	{
		return (adapter == null)
			? null
			: adapter.getToolTipText();
	}

	public String getToolTipText(MouseEvent e)
	{
		return adapter.getToolTipText(e);
	}

	@Override
	public void update(Graphics g)
	{
		// Skips the default background clear and paints directly.
		paint(g);
	}

	@Override
	protected void processEvent(AWTEvent e)
	{
		// Focus is recorded before dispatch, so listeners already see the new isFocus value.
		switch (e.getID())
		{
		case FocusEvent.FOCUS_GAINED:
			this.hasFocus = true;
			break;
		case FocusEvent.FOCUS_LOST:
			this.hasFocus = false;
			break;
		default:
		}

		super.processEvent(e);
	}

	@Override
	public boolean isManagingFocus()
	{
		return true;
	}

	private transient Object m_objData;

	public void setViewData(Object _data)
	{
		m_objData = _data;
	}

	public Object getViewData()
	{
		return m_objData;
	}

	protected void init(Adapter adapter)
	{
		// With no layout manager, the adapter places children.
		setLayout(null);
		this.adapter = adapter;
		adapter.setContainer(this);
	}
	
	private DragDropListenerArray m_dragDropListeners = new DragDropListenerArray();
	
	public void addDragDropListener(DragDropListener l) {
		m_dragDropListeners.add(l);
	}
	
	public void removeDragDropListener(DragDropListener l) {
		m_dragDropListeners.remove(l);
	}

	/**
	 * Returns the cursor chosen by the listener array for this event.
	 */
	public Cursor processDragDropEvent(DragDropEvent ddEvent) {
		return m_dragDropListeners.fireEvent(ddEvent);
	}
}
