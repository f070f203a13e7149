package com.f1j.drawing;

import com.f1j.paint.Point;
import com.f1j.paint.Rect;
import com.f1j.paint.Transform;

/**
 * Paints one kind of shape in its shape view: the outline of the AutoShape kinds (rectangle,
 * oval, line, text box), the text of text boxes, and the handles. Subclasses paint their content
 * (paintContent) over it.
 */
public class ShapePainter
{
	protected final View m_view;

	ShapePainter(View view)
	{
		m_view = view;
	}

	/** Paints the shape of the view. */
	void paint(DC dc, ShapeView sv)
	{
		// the box on the sheet: a shape in a group has its box mapped through the group's
		// coordinate space onto the group's box (ShapeView.adjustTransformForGroup)
		Rect rc = sv.getClientPainterRect();
		ShapeImpl sp = sv.getShape();
		Transform old = null;
		// Without flip or rotation, the shape is painted in the DC's own coordinates and no
		// transform is set.
		if (sv.getTransform() != null && (sv.isFlipH() || sv.isFlipV() || sv.getRotation() != 0))
		{
			Transform t = sv.getTransform(), c = m_view.getAdapter().createTransform();
			// A shape in a group gets a transform built on its mapped box rc, in place of the
			// view's own transform.
			if (!sp.isTopLevel())
				ShapeView.initTransform(t = m_view.getAdapter().createTransform(), rc.left, rc.top, rc.getWidth(), rc.getHeight(), sv.isFlipH(), sv.isFlipV(), sv.getRotation());
			// the shape's flip and rotation go on top of the DC's transform, which keeps the
			// offset of a partial repaint and the DC's origins
			c.copy(dc.getTransform());
			c.concatenate(t);
			// The old transform is put back in the finally block, even when painting throws.
			old = dc.setTransform(c);
		}
		try
		{
			// Children concatenate onto the DC transform, which now holds the group's, so a
			// flipped group flips its shapes too.
			if (sv.isGroupView())
			{
				// a group paints its shapes in turn, back to front
				for (ShapeView c = ((GroupShapeView) sv).getFirstShapeView(); c != null; c = c.getNextPainter())
					c.getShapePainter().paint(dc, c);
			}
			else if (sp.m_eType == 2 && sv.getView() != null)
			{
				// a form control paints itself in its box, in the box's coordinates
				dc.offsetViewportOrg(rc.left, rc.top);
				try
				{
					sv.getView().paint(dc, 0, 0, rc.getWidth(), rc.getHeight());
				}
				finally
				{
					// Restored in finally, so a failing control leaves the origin as it was.
					dc.offsetViewportOrg(-rc.left, -rc.top);
				}
			}
			else
			{
				// the shape's fill (443 visible, 385 color) and line (508 visible, 448 color, 459
				// width in EMUs); what is painted after the shape keeps the DC's fill and pen
				com.f1j.paint.Brush brush = new com.f1j.paint.Brush();
				brush.copy(dc.getCurrentBrush());
				com.f1j.paint.Pen pen = new com.f1j.paint.Pen();
				pen.copy((com.f1j.paint.Pen) dc.getCurrentPen());
				GroupClient gc = sp.getDrawingGroup().getClient();
				int fill = sp.getInt((short) 385), line = sp.getInt((short) 448);
				dc.setFill(sp.getBool((short) 443) ? 1 : 0, Helpers.getPaintColor(gc, fill, fill), 0);
				// The EMU width divided by 635 gives twips: 12700 EMUs (1 point) gives 20, and
				// 9525 gives 15. Integer division drops any remainder.
				dc.setPen(sp.getBool((short) 508) ? 1 : 255, sp.getInt((short) 459) / 635, Helpers.getPaintColor(gc, line, line));
				paintShape(dc, rc, sp.m_eType, sp.m_eShape, true);
				dc.setFill(brush);
				dc.setPen(pen);
			}
			paintContent(dc, sv);
			// Painted inside the transform, so the text flips and rotates with the shape.
			if (sp.hasClientTextbox())
				sv.getPainter().getClientPainter().paintTextbox(dc, sp.m_ct, sv.m_rcTextRect);
		}
		finally
		{
			if (old != null)
				dc.setTransform(old);
		}
		// Painted after the transform is restored, so the handles stay upright on the unrotated
		// box.
		if (sv.isSelected())
			paintHandles(dc, sv);
	}

	/** The content of the shape over its outline; nothing for AutoShapes. */
	void paintContent(DC dc, ShapeView shapeView)
	{
	}

	/** Draws the outline of an AutoShape kind in the box; bFill fills it with the current fill. */
	protected void paintShape(DC dc, Rect rc, short eType, short eShape, boolean bFill)
	{
		int x = rc.left, y = rc.top, w = rc.getWidth(), h = rc.getHeight();
		// Only type 1 picks an outline by eShape; every other type is drawn as a rectangle.
		if (eType == 1)
		{
			switch (eShape)
			{
				case 1:		// oval
					if (bFill)
						dc.fillOval(x, y, w, h);
					dc.frameOval(x, y, w, h);
					return;
				case 2:		// line
					// A line runs from the top left corner to the bottom right one and is never
					// filled.
					dc.line(x, y, rc.right, rc.bottom);
					return;
				default:	// rectangle, text box
					break;
			}
		}
		if (bFill)
			dc.fillRect(x, y, w, h);
		dc.frameRect(x, y, w, h);
	}

	/**
	 * Draws the outline of the box in XOR mode, through the transform when one is given, as a
	 * shape is moved, sized or rotated.
	 */
	public void invertOutline(DC dc, int x, int y, int w, int h, short eType, short eShape, boolean bXor, Transform transform)
	{
		if (bXor)
			dc.setXORMode();
		Transform old = (transform != null) ? dc.setTransform(transform) : null;
		try
		{
			Rect rc = new Rect(x, y, x + w, y + h);
			// The outline is never filled, so in XOR mode only the outline is inverted.
			paintShape(dc, rc, eType, eShape, false);
		}
		finally
		{
			if (transform != null)
				dc.setTransform(old);
			if (bXor)
				dc.setPaintMode();
		}
	}

	/**
	 * Puts the eight sizers of the view on its box: 1 bottom middle, on clockwise, 8 bottom right
	 * (ShapeView.calcScale and SizeMouser.restrictMovement number them so).
	 */
	void initHandles(ShapeView sv)
	{
		Rect rc = sv.getRC();
		Point[] s = sv.getSizers();
		// Midpoints round down: left 0 and right 5 give 2.
		int xm = (rc.left + rc.right) / 2, ym = (rc.top + rc.bottom) / 2;
		s[1].set(xm, rc.bottom);
		s[2].set(rc.left, rc.bottom);
		s[3].set(rc.left, ym);
		s[4].set(rc.left, rc.top);
		s[5].set(xm, rc.top);
		s[6].set(rc.right, rc.top);
		s[7].set(rc.right, ym);
		s[8].set(rc.right, rc.bottom);
	}

	/** Whether the box is wide enough for the middle handles of the top and bottom sides. */
	boolean isMidHandleHorz(Rect rc)
	{
		// Handles are 7 units wide. A width of 21 holds only the two corners; from 22 on, the
		// middle ones show.
		return rc.getWidth() > 21;
	}

	/** Whether the box is tall enough for the middle handles of the left and right sides. */
	boolean isMidHandleVert(Rect rc)
	{
		return rc.getHeight() > 21;
	}

	/** The box the client paints the text of a text box in: the shape's box less the margins. */
	void getClientTextRect(DC dc, ShapeView sv)
	{
		Rect rc = sv.getClientPainterRect();
		// 144 twips (a tenth of an inch) at the sides and 72 twips at top and bottom.
		int mx = dc.twips2DeviceX(144), my = dc.twips2DeviceY(72);
		sv.m_rcTextRect.set(rc.left + mx, rc.top + my, rc.right - mx, rc.bottom - my);
		// A box too small for the margins uses the whole box.
		if (sv.m_rcTextRect.isEmpty())
			sv.m_rcTextRect.copy(rc);
	}

	/** Draws the sizers of a selected shape as small squares. */
	protected void paintHandles(DC dc, ShapeView sv)
	{
		Point[] s = sv.getSizers();
		Rect rc = sv.getRC();
		// The sizers are numbered 1 to 8, so slot 0 is never drawn.
		for (int i = 1; i < 9; i++)
		{
			if (((i == 1 || i == 5) && !isMidHandleHorz(rc)) || ((i == 3 || i == 7) && !isMidHandleVert(rc)))
				continue;
			// A 7 by 7 square centered on the sizer, from x - 3 to x + 3.
			dc.fillRect(s[i].x - 3, s[i].y - 3, 7, 7);
		}
	}
}
