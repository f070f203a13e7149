package com.f1j.swing.tools;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list whose selected items can be dragged and onto which data can be dropped. Subclasses
 * override onStartDrag to choose what is transferred, and dropTo (or drop) to take dropped data.
 */
public class DNDList extends JList implements DropTargetListener, Autoscroll, DNDManager.Client
{
	private static final long serialVersionUID = 1L;

	/**
	 * Pixels at the top and bottom of the visible area where a drag scrolls the list.
	 */
	private static final int kAutoscrollMargin = 12;

	/** Drag and drop of the list. */
	protected DNDManager m_dndManager;

	public DNDList(boolean bDrag, boolean bDrop)
	{
		this(new DefaultListModel(), bDrag, bDrop);
	}

	public DNDList(Vector items, boolean bDrag, boolean bDrop)
	{
		super(items);
		init(bDrag, bDrop);
	}

	public DNDList(Object[] items, boolean bDrag, boolean bDrop)
	{
		super(items);
		init(bDrag, bDrop);
	}

	public DNDList(ListModel model, boolean bDrag, boolean bDrop)
	{
		super(model);
		init(bDrag, bDrop);
	}

	private void init(boolean bDrag, boolean bDrop)
	{
		// The list is its own client and drop listener. With bDrop false no drop target is
		// created, so nothing can be dropped.
		m_dndManager = new DNDManager(this, this, bDrag, bDrop ? this : null);
	}

	public DNDManager getDNDManager()
	{
		return m_dndManager;
	}

	// ------------------------------------------------------------------ drag

	public void dragStarted(DragGestureEvent e)
	{
		Object[] sel = getSelectedValues();
		// A drag with nothing selected selects the row under the pointer first. A drag starting
		// below the last row does nothing.
		if (sel == null || sel.length == 0)
		{
			int i = locationToIndex(e.getDragOrigin());
			if (i < 0)
				return;
			setSelectedIndex(i);
			sel = getSelectedValues();
		}
		onStartDrag(sel, e);
	}

	/**
	 * Starts a drag of the selected values (an Object[]); by default they are transferred as
	 * text, one line each.
	 */
	public void onStartDrag(Object selectedValues, DragGestureEvent e)
	{
		// Callers pass an Object[]. Values are joined with newlines and no trailing one, e.g. "a"
		// and "b" give "a\nb".
		Object[] values = (Object[]) selectedValues;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				sb.append('\n');
			sb.append(String.valueOf(values[i]));
		}
		m_dndManager.startDrag(e, new StringSelection(sb.toString()));
	}

	public void dragEnded(boolean bDropped, int nAction)
	{
		// Called only when the drop succeeded; a canceled or rejected drag leaves the list alone.
		if (bDropped)
			dragFrom();
	}

	/** Called when data dragged from the list was dropped somewhere. */
	public void dragFrom()
	{
	}

	// ------------------------------------------------------------------ drop

	/** Takes the data dropped on the list. */
	public void dropTo(Object data)
	{
	}

	public void dragEnter(DropTargetDragEvent e)
	{
		dragOver(e);
	}

	public void dragOver(DropTargetDragEvent e)
	{
		if (m_dndManager.isSupported(e.getCurrentDataFlavors()))
			e.acceptDrag(e.getDropAction());
		else
			e.rejectDrag();
	}

	public void dropActionChanged(DropTargetDragEvent e)
	{
		dragOver(e);
	}

	public void dragExit(DropTargetEvent e)
	{
	}

	public void drop(DropTargetDropEvent e)
	{
		try
		{
			if (!m_dndManager.isSupported(e.getCurrentDataFlavors()))
			{
				e.rejectDrop();
				return;
			}
			e.acceptDrop(e.getDropAction());
			dropTo(m_dndManager.getData(e.getTransferable()));
			e.getDropTargetContext().dropComplete(true);
		}
		catch (Exception ex)
		{
			e.getDropTargetContext().dropComplete(false);
		}
	}

	// ------------------------------------------------------------------ autoscroll

	public Insets getAutoscrollInsets()
	{
		Rectangle r = getVisibleRect();
		Insets in = getInsets();
		// Each inset is a distance from the list's edge to the autoscroll zone. For example,
		// visible y 100 and height 200 in a list 1000 high with zero insets give a top of 112 and
		// a bottom of 1000 - 100 - 200 + 12 = 712. Left and right get no margin, so only vertical
		// scrolling happens.
		return new Insets(r.y + kAutoscrollMargin + in.top, r.x + in.left,
				getHeight() - r.y - r.height + kAutoscrollMargin + in.bottom, getWidth() - r.x - r.width + in.right);
	}

	public void autoscroll(Point p)
	{
		int row = locationToIndex(p);
		if (row < 0)
			return;
		Rectangle r = getVisibleRect();
		// A pointer in the top margin scrolls up one row; anywhere else scrolls down one.
		int target = p.y < r.y + kAutoscrollMargin ? row - 1 : row + 1;
		// Nothing scrolls past the first or last row.
		if (target >= 0 && target < getModel().getSize())
			ensureIndexIsVisible(target);
	}
}
