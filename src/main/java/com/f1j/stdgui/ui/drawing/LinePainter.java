package com.f1j.stdgui.ui.drawing;

import com.f1j.drawing.LineFormat;
import com.f1j.paint.DC;
import com.f1j.paint.PaletteConstants;

/**
 * Draws the samples of the line pickers: a horizontal line in a dash style, with an arrowhead of
 * a style and size at its beginning (left) or end (right).
 */
final class LinePainter
{
	/** The dash styles offered, in the order of the pickers. */
	static final LineFormat.EDashStyle[] s_dashes = { LineFormat.eSolid, LineFormat.eRoundDot, LineFormat.eDash,
			LineFormat.eDashDot, LineFormat.eLongDash, LineFormat.eLongDashDot, LineFormat.eLongDashDotDot };

	/** The arrowhead styles, in the order of the pickers. */
	static final LineFormat.EArrowheadStyle[] s_arrows = { LineFormat.eArrowheadNone, LineFormat.eArrowheadSolid,
			LineFormat.eArrowheadStealth, LineFormat.eArrowheadDiamond, LineFormat.eArrowheadOval,
			LineFormat.eArrowheadOpen };

	static final LineFormat.EArrowheadLength[] s_lengths = { LineFormat.eArrowheadLengthShort,
			LineFormat.eArrowheadLengthMedium, LineFormat.eArrowheadLengthLong };

	static final LineFormat.EArrowheadWidth[] s_widths = { LineFormat.eArrowheadWidthNarrow,
			LineFormat.eArrowheadWidthMedium, LineFormat.eArrowheadWidthWide };

	private LinePainter()
	{
	}

	/** The on/off run lengths (pixels) of a dash style; null for a solid line. */
	private static int[] getDashPattern(LineFormat.EDashStyle style)
	{
		// A null style counts as value 0 and is drawn solid, like any value not listed.
		switch (style == null ? 0 : style.getValue())
		{
		// Runs alternate on and off, starting on. Dash dot is 4 on, 2 off, 1 on, 2 off, so it
		// repeats every 9 pixels.
		case 2: return new int[] { 1, 1 };                 // dots
		case 6: return new int[] { 4, 2 };                 // dash
		case 7: return new int[] { 8, 2 };                 // long dash
		case 8: return new int[] { 4, 2, 1, 2 };           // dash dot
		case 9: return new int[] { 8, 2, 1, 2 };           // long dash dot
		case 10: return new int[] { 8, 2, 1, 2, 1, 2 };    // long dash dot dot
		default: return null;
		}
	}

	/** A horizontal line from x1 to x2 at y in a dash style. */
	static void drawLine(DC dc, LineFormat.EDashStyle style, int x1, int x2, int y)
	{
		dc.setPen(PaletteConstants.kBlack);
		int[] pattern = getDashPattern(style);
		if (pattern == null)
		{
			dc.line(x1, y, x2, y);
			return;
		}
		int x = x1;
		// Every pattern has an even length and only positive runs. So the index wraps onto an "on"
		// run, and x always advances until it reaches x2.
		for (int i = 0; x < x2; i = (i + 1) % pattern.length)
		{
			int len = pattern[i];
			if (i % 2 == 0)
				dc.line(x, y, Math.min(x2, x + len), y);
			x += len;
		}
	}

	/**
	 * An arrowhead with its tip at (x, y), pointing left (bLeft) or right; length and width are
	 * the indices 0..2 of the sizes.
	 */
	static void drawArrow(DC dc, LineFormat.EArrowheadStyle style, int x, int y, boolean bLeft, int length, int width)
	{
		// Value 0 is no arrowhead, so nothing is drawn.
		int v = style == null ? 0 : style.getValue();
		if (v == 0)
			return;
		// Indices are clamped to 0..2. That gives lengths of 4, 7 or 10 pixels and half-widths of
		// 2, 4 or 6.
		int len = 4 + 3 * Math.max(0, Math.min(2, length));
		int half = 2 + 2 * Math.max(0, Math.min(2, width));
		// For bLeft the body extends to the right of the tip, so the head points left.
		int dir = bLeft ? 1 : -1;
		int back = x + dir * len;
		dc.setPen(PaletteConstants.kBlack);
		dc.setFill(PaletteConstants.kBlack);
		switch (v)
		{
		case 1: // solid triangle
			dc.fillPolygon(new int[] { x, back, back }, new int[] { y, y - half, y + half }, 3);
			break;
		case 2: // stealth: a triangle with a notch
			// The notch is at two thirds of the length, using integer division. For example, a
			// length of 7 puts it 4 pixels from the tip.
			dc.fillPolygon(new int[] { x, back, x + dir * len * 2 / 3, back }, new int[] { y, y - half, y, y + half }, 4);
			break;
		case 3: // diamond
			dc.fillPolygon(new int[] { x, x + dir * len / 2, back, x + dir * len / 2 },
					new int[] { y, y - half, y, y + half }, 4);
			break;
		case 4: // oval
			// The bounding box starts at whichever of the tip and back lies further left.
			dc.oval(Math.min(x, back), y - half, len, 2 * half);
			break;
		// Any value above 4 is drawn as the open style.
		default: // open: two strokes
			dc.line(x, y, back, y - half);
			dc.line(x, y, back, y + half);
		}
	}

	/**
	 * Matches by getValue rather than identity, so equal-valued constants match. Every element
	 * must be a com.f1j.util.Enum. A null value gives -1.
	 */
	static int indexOf(Object[] values, com.f1j.util.Enum value)
	{
		if (value != null)
			for (int i = 0; i < values.length; i++)
				if (((com.f1j.util.Enum) values[i]).getValue() == value.getValue())
					return i;
		return -1;
	}
}
