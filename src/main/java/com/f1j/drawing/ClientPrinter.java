package com.f1j.drawing;

import com.f1j.paint.Rect;

/**
 * The client's side of printing a drawing.
 */
public interface ClientPrinter
{
	/**
	 * The painter that maps anchors while printing.
	 */
	public ClientPainter getClientPainter();

	public Rect getPrintClipRect();

	public Rect getPrintRect();
}
