package com.f1j.drawing;

import com.f1j.paint.Point;
import com.f1j.paint.Rect;

/**
 * Paints the shapes of the active drawing in one pane of a view. It keeps a shape view for each
 * top-level shape, in z-order (the first at the back), and brings the list up to date with the
 * drawing before it paints or hit-tests.
 */
public class Painter
{
	public View m_view;
	/** The DC while painting, else null. */
	public DC m_dc;
	final int m_nPane;
	/** The client printing the drawing, or null when the painter paints a pane of the view. */
	private final ClientPrinter m_printer;
	/** The shape views made so far, not validated (invalidating them lays nothing out). */
	ShapeView m_svFirst;
	private final Rect m_clipRect = new Rect();

	Painter(View view, int nPane)
	{
		m_view = view;
		m_nPane = nPane;
		m_printer = null;
	}

	/** A painter that prints the drawing through the client's printer (pane 0, nothing selected). */
	Painter(View view, ClientPrinter printer)
	{
		m_view = view;
		m_nPane = 0;
		m_printer = printer;
	}

	public int getPane()
	{
		return m_nPane;
	}

	public ClientPainter getClientPainter()
	{
		return m_printer != null ? m_printer.getClientPainter() : m_view.getClientPainter(m_nPane);
	}

	/** The area of the pane shapes are drawn in. */
	public Rect getClipRect()
	{
		if (m_printer != null)
		{
			m_clipRect.copy(m_printer.getPrintClipRect());
			return m_clipRect;
		}
		ClientPainter cp = getClientPainter();
		// Without a client painter, the rectangle from the last call is returned unchanged.
		if (cp != null)
			cp.getDrawingClipRect(m_clipRect);
		return m_clipRect;
	}

	/** The view of the backmost top-level shape; the rest follow through getNextPainter. */
	public ShapeView getFirstShapeView()
	{
		validate();
		return m_svFirst;
	}

	/** Makes the shape views match the top-level shapes of the active drawing. */
	void validate()
	{
		DrawingImpl dg = m_view.getActiveDrawing();
		ShapeView prev = null;
		int n = dg == null ? 0 : dg.getShapeCount();
		for (int i = 0; i < n; i++)
		{
			ShapeImpl sp = dg.getShapeImpl(i);
			ShapeView sv = ShapeView.findInPainterList(m_svFirst, sp);
			if (sv == null)
			{
				sv = m_view.newShapeView(sp);
				// A printout shows nothing as selected.
				sv.init(sp, m_printer == null && m_view.isSelected(sp), this, null);
			}
			else
				m_svFirst = sv.removeFromPainterList(m_svFirst);
			m_svFirst = sv.addToPainterList(m_svFirst, prev);
			prev = sv;
		}
		// views of shapes no longer in the drawing go
		ShapeView rest = (prev == null) ? m_svFirst : prev.getNextPainter();
		while (rest != null)
		{
			// The next view is read before the list is changed by the removal.
			ShapeView next = rest.getNextPainter();
			m_svFirst = rest.removeFromPainterList(m_svFirst);
			m_view.release(rest);
			rest = next;
		}
		// Views are laid out only once the list is complete.
		for (ShapeView sv = m_svFirst; sv != null; sv = sv.getNextPainter())
			sv.validateView();
	}

	/** Drops the shape views. */
	void clear()
	{
		while (m_svFirst != null)
		{
			ShapeView sv = m_svFirst;
			m_svFirst = sv.removeFromPainterList(m_svFirst);
			m_view.release(sv);
		}
	}

	/** Paints the shapes back to front on the DC, within the pane. */
	public void paint(DC dc)
	{
		// m_dc is cleared in the outer finally, so it is null outside paint even when a shape
		// throws.
		m_dc = dc;
		try
		{
			validate();
			dc.saveClip(getClipRect());
			try
			{
				for (ShapeView sv = m_svFirst; sv != null; sv = sv.getNextPainter())
				{
					// a printout leaves out the shapes the client does not print
					ClientData cd = sv.getShape().m_cd;
					if (m_printer != null && cd != null && !cd.isPrint())
						continue;
					sv.getShapePainter().paint(dc, sv);
				}
			}
			finally
			{
				// This always pairs with saveClip, even when a shape fails to paint.
				dc.restoreClip();
			}
		}
		finally
		{
			m_dc = null;
		}
	}

	/** The frontmost shape view under the point, or null. */
	public ShapeView hit(int x, int y)
	{
		ShapeView found = null;
		for (ShapeView sv = getFirstShapeView(); sv != null; sv = sv.getNextPainter())
			if (sv.hit(x, y))
				found = sv;
		return found;
	}

	/** Draws the outline of the view scaled by the factors, as its sizer is dragged. */
	public void invertScaleOutline(DC dc, ShapeView sv, short eCursor, double[] scale)
	{
		// The sizer is four places on in a ring of eight: logical cursor 1 picks sizer 5, and
		// cursor 5 picks sizer 1. Sizer 0 is never picked.
		Point sizer = sv.getSizers()[((sv.getLogicalCursor(eCursor) + 3) % 8) + 1];
		sv.invertScaleOutline(dc, eCursor, scale, sizer);
	}
}
