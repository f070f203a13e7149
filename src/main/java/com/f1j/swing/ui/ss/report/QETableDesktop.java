package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ScrollableDesktopPane;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JInternalFrame;

/**
 * Desktop for <br>
 * QueryEditor
 *
 */
class QETableDesktop extends ScrollableDesktopPane
{
	/**
	 * Scratch copy of the frames shown, refreshed on every paint; it is only valid during that
	 * call.
	 */
	JInternalFrame []jifs;

	/**
	 *	ctor.
	 *
	 */
	public QETableDesktop(QETablePane tablePane){
		super(tablePane);
		m_qeTablePane = tablePane;
		addKeyListener(tablePane);

		tablePane.getEditor();
		setBackground(QEDesignPanel.getBackgroundColor());
	}

	/**
	 * Handle the mouse events
	 * @param	e the MouseEvent
	 */
	protected void processMouseEvent(MouseEvent e){
		// Popup triggers go to the pane so it can hit-test relation lines; every other mouse event
		// takes the normal desktop path.
		if (e.isPopupTrigger())
			m_qeTablePane.rawMouseEvent(e);
		else
			super.processMouseEvent(e);
	}


	/**
	 * do the drawing (including lines)
	 * @param	g the graphics
	 */
	public void paint(Graphics g)
	{
		super.paint(g);

		// paint lines on top
		g.setColor(Color.black);

		// Frames are fetched anew each paint, so frames added or removed since the last repaint
		// are picked up.
		jifs = getAllFrames();
		if (jifs == null)
			return;

		// find all the invisible intersects
		Rectangle rect = m_qeTablePane.getViewport().getViewRect();
		// Clip to the visible view minus every frame's bounds, so relation lines are drawn only on
		// the bare desktop and never over a frame.
		Area a = new Area(rect);
		for (int n = 0; n < jifs.length; n++)
		{
			rect = jifs[n].getBounds();
			a.subtract(new Area(rect));
		}

		// only want to paint the areas that are visible
		g.setClip(a);

		// loop through the frames, and draw their relations
		for (int n = 0; n < jifs.length; n++)
		{
			// Every frame on this desktop must be a QEInternalFrame or this cast throws.
			QEInternalFrame leftFrame = (QEInternalFrame)jifs[n];
			Rectangle leftRect = leftFrame.getBounds();

			// go through each relation on this frame
			for (int i = 0; i < leftFrame.getRelationCount(); i++)
			{
				// two endpoints (left & right)
				QERelation rel = leftFrame.getRelation(i);
				QEInternalFrame rightFrame = rel.m_rightFrame;
				Rectangle rightRect = rightFrame.getBounds();
				int leftYPos = leftFrame.calcYOffset(rel.m_leftOffset);
				int rightYPos = rightFrame.calcYOffset(rel.m_rightOffset);

				// Lines always run from the right edge of the leftmost frame to the left edge of
				// the other, whichever side owns the relation.
				if (leftRect.x < rightRect.x)
					// draw the line going to the right
					drawLines(g, rel, leftRect.x + leftRect.width, leftRect.y + leftYPos, rightRect.x, rightRect.y + rightYPos);
				else
					// draw the line going to the left
					drawLines(g, rel, rightRect.x + rightRect.width, rightRect.y + rightYPos, leftRect.x, leftRect.y + leftYPos);
			}
		}
	} // paint

	/**
	 * do the drawing (including lines)
	 * @param	g the graphics
	 * @param	offset1, offset2 the start and end points
	 */
	private void drawLines(Graphics g, QERelation rel, int offset1, int start,
						   int offset2, int end)
	{
		int thck = 1;
		// The selected relation is drawn 3 pixels thick, all others 1.
		if (rel.equals(m_qeTablePane.getSelectedRelationship()))
			thck = 3;

		// draw the line between the two columns
		drawLine(g, offset1, start, offset1 + QETablePane.LINE_OFFSET, start, thck);
		// Three segments: a LINE_OFFSET stub out of each frame joined by a slanted middle segment,
		// e.g. offset1=100, offset2=300 gives stubs 100-120 and 280-300.
		drawLine(g, offset1 + QETablePane.LINE_OFFSET, start, offset2 - QETablePane.LINE_OFFSET, end, thck);
		drawLine(g, offset2 - QETablePane.LINE_OFFSET, end, offset2, end, thck);

		// draw the arrows, depending on the relation type

		if (rel.m_type == 1)
		{
			// draw a right arrow
			if (thck == 1)
			{
				xpts[0] = offset2;
				xpts[1] = offset2 - 7;
				xpts[2] = offset2 - 7;
				ypts[0] = end;
				ypts[1] = end - 4;
				ypts[2] = end + 4;
			}
			else
			{
				xpts[0] = offset2;
				xpts[1] = offset2 - 10;
				xpts[2] = offset2 - 10;
				ypts[0] = end;
				ypts[1] = end - 6;
				ypts[2] = end + 6;

			}
			g.fillPolygon(xpts, ypts, 3);
		}

		else if (rel.m_type == 2)
		{
			// draw left arrow
			if (thck == 1)
			{
				xpts[0] = offset1;
				xpts[1] = offset1 + 7;
				xpts[2] = offset1 + 7;
				ypts[0] = start;
				ypts[1] = start - 4;
				ypts[2] = start + 4;
			}
			else
			{
				xpts[0] = offset1;
				xpts[1] = offset1 + 10;
				xpts[2] = offset1 + 10;
				ypts[0] = start;
				ypts[1] = start - 6;
				ypts[2] = start + 6;

			}
			g.fillPolygon(xpts, ypts, 3);
		}

		else
		{
			// draw little circles at ends
			if (thck == 1)
			{
				g.fillOval(offset1, start - 3, 6, 6);
				g.fillOval(offset2 - 6, end - 3, 6, 6);
			}
			else
			{
				g.fillOval(offset1, start - 4, 8, 8);
				g.fillOval(offset2 - 8, end - 4, 8, 8);
			}
		}

		// Stores the drawn endpoints so the pane's hit test matches exactly what was painted; hit
		// testing is stale until the next paint.
		rel.setLocation(offset1, start, offset2, end);
	}



	/**
	 * draw a line between the passed points, with thickness.
	 * @param	g the graphics.
	 * @param	x1, y1, x2, y2 are the points.
	 * @param	thck is the thickness.
	 */
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int thck)
	{
		if (thck == 1)
			g.drawLine(x1, y1, x2, y2);
		else
		{
			// Thick lines are filled quadrilaterals offset halfThck perpendicular to the line; for
			// thck 3 that is 1.5 pixels each side.
			double halfThck = (double)thck / (double)2;

			// calculate the direction
			double xdiff = (double)( x2 - x1);
			double ydiff = (double)( y2 - y1);

			// calculate the angle (from 0)
			double ang;
			// Vertical lines would divide by zero in the slope, so they take a fixed angle
			// instead.
			if ( x1 == x2) //check for division by zero
				ang = java.lang.Math.PI;
			else
				ang = Math.atan( ydiff / xdiff) + (java.lang.Math.PI/2);

			// calculate the offset from the center (hypotenuse)
			int xOff = (int)( halfThck * java.lang.Math.cos( ang));
			int yOff = (int)( halfThck * java.lang.Math.sin( ang));

			int xpoints[] = {x1 - xOff, x2 - xOff + 1, x2 + xOff + 1, x1 + xOff};
			int ypoints[] = {y1 - yOff, y2 - yOff, y2 + yOff + 1, y1 + yOff + 1};
			g.fillPolygon( xpoints, ypoints, 4);
		}
	}

    private QETablePane m_qeTablePane = null;
    /**
     * Shared arrow point buffers reused on every draw; they are not safe for concurrent painting.
     */
    private int []xpts = new int[3];
    private int []ypts = new int[3];
} // QETableDesktop
