package com.f1j.drawing;

import com.f1j.paint.DC;
import com.f1j.paint.LRect;
import com.f1j.paint.Point;
import com.f1j.paint.Rect;

/**
 * The client's side of painting a drawing: it maps client anchors to logical rectangles and back,
 * gives the areas the shapes are clipped to, snaps to its grid and paints the text of text boxes.
 */
public interface ClientPainter
{
	/**
	 * Whether the point (x, y) lies where the client shows the drawing.
	 */
	public boolean isInDrawingClient(int x, int y);

	/** Fills and returns anchor (or a new one when null) for the logical rectangle. */
	public ClientAnchor getClientAnchor(ClientAnchor anchor, long left, long top, long right, long bottom);

	public ClientAnchor getClientAnchorForEditPaste(ClientAnchor anchor);

	/**
	 * Whether the anchor's shape, with handles of nHandleSize and rotated by fRotation, is in
	 * view.
	 */
	public boolean isInView(ClientAnchor anchor, int nHandleSize, double fRotation);

	/** The logical rectangle of the anchor. */
	public void getRect(ClientAnchor anchor, LRect rect);

	public void getClientRect(Rect rect);

	public void getDrawingClipRect(Rect rect);

	public void getDocBounds(LRect rect);

	/**
	 * The document bounds as a Rect, beside the logical LRect form above.
	 */
	public void getDocBounds(Rect rect);

	public void snapToGrid(Point point);

	public void snapToGrid(Rect rect);

	public void paintTextbox(DC dc, ClientTextbox textbox, Rect rect);
}
