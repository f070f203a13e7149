/*
 * Holds the line style and color of each edge of a rectangle, plus a diagonal, and paints the four
 * edges onto a DC. draw moves the corner up and left by one pixel. It then calls drawHorizontal
 * for the top and bottom edges, and drawVertical for the left and right edges only when bFirst or
 * bLast ask for them. Each of those calls drawSetup first to choose a fill pattern, then sizes the
 * patCopy rectangle in device pixels per point. isWide lets thick or double edges stretch into a
 * neighbour's corner. The diagonal fields are copied, compared and set, but draw does not paint
 * them.
 */
package com.f1j.paint;

import java.io.Serializable;

public class Border implements Serializable
{

	/**
	 * Style fields hold one of the k constants below, and zero means that edge has no line; color
	 * fields are passed through drawSetup to DC.setFill unchanged.
	 */
	public byte m_nLeftStyle;
	public byte m_nBottomStyle;
	public byte m_nTopStyle;
	public byte m_nRightStyle;
	public byte m_nLeftColor;
	public byte m_nBottomColor;
	public byte m_nTopColor;
	public byte m_nRightColor;
	public byte m_nDiagonalStyle;
	public byte m_nDiagonalColor;
	public boolean m_bDiagonalUp;
	public boolean m_bDiagonalDown;
	public static final byte kNone = 0;
	public static final byte kThin = 1;
	public static final byte kMedium = 2;
	public static final byte kDashed = 3;
	public static final byte kDotted = 4;
	public static final byte kThick = 5;
	public static final byte kDouble = 6;
	public static final byte kHair = 7;
	public static final byte kMediumDashed = 8;
	public static final byte kDashDot = 9;
	public static final byte kMediumDashDot = 10;
	public static final byte kDashDotDot = 11;
	public static final byte kMediumDashDotDot = 12;
	public static final byte kSlantedDashDot = 13;
	public static short eNone = 0;
	public static short eSolid = 1;

	public Border()
	{
	}

	/**
	 * Copies all twelve fields one by one, so rcWith must not be null.
	 */
	public void copy(Border rcWith)
	{
		m_nLeftStyle = rcWith.m_nLeftStyle;
		m_nTopStyle = rcWith.m_nTopStyle;
		m_nRightStyle = rcWith.m_nRightStyle;
		m_nBottomStyle = rcWith.m_nBottomStyle;
		m_nLeftColor = rcWith.m_nLeftColor;
		m_nTopColor = rcWith.m_nTopColor;
		m_nRightColor = rcWith.m_nRightColor;
		m_nBottomColor = rcWith.m_nBottomColor;
		m_nDiagonalColor = rcWith.m_nDiagonalColor;
		m_nDiagonalStyle = rcWith.m_nDiagonalStyle;
		m_bDiagonalUp = rcWith.m_bDiagonalUp;
		m_bDiagonalDown = rcWith.m_bDiagonalDown;
	}

	/**
	 * Top and bottom are painted whenever their style is nonzero, but the left edge is painted
	 * only when bFirst is set and the right edge only when bLast is set.
	 */
	public void draw(DC dc, int x, int y, int x2, int y2, boolean bFirst, boolean bLast)
	{
		x--;
		y--;
		if (m_nTopStyle != 0)
			drawHorizontal(dc, true, y, x, x2, m_nTopStyle, m_nTopColor);
		if (bFirst && m_nLeftStyle != 0)
			drawVertical(dc, true, x, y, y2, m_nLeftStyle, m_nLeftColor);
		if (bLast && m_nRightStyle != 0)
			drawVertical(dc, false, x2, y, y2, m_nRightStyle, m_nRightColor);
		if (m_nBottomStyle != 0)
			drawHorizontal(dc, false, y2, x, x2, m_nBottomStyle, m_nBottomColor);
	}

	public void drawHorizontal(DC dc, boolean b, int y, int x1, int x2, int nBorderStyle, int nColor)
	{
		drawSetup(dc, nBorderStyle, nColor, false);
		int nPixelsPerPointX = dc.getPixelsPerPointX();
		int nPixelsPerPointY = dc.getPixelsPerPointY();
		// The width runs from x1 to x2 plus one extra point so the line also covers the corner.
		int nWidth = (x2 - x1) + nPixelsPerPointX;
		// For example, with 2 pixels per point and 1 per half point, (2 - 1) / 2 is 0 in integer
		// division, so x = x1 - 2 + 1 = x1 - 1.
		int x = (x1 - nPixelsPerPointX) + 1 + ((nPixelsPerPointX - dc.getPixelsPerHalfPointX()) / 2);
		int nHeight = nPixelsPerPointY;
		int y1 = (y - nPixelsPerPointY) + 1 + ((nPixelsPerPointY - dc.getPixelsPerHalfPointY()) / 2);
		switch (nBorderStyle)
		{
			case 1:
			case 3:
			case 4:
			case 9:
			case 11:
			case 13:
				dc.patCopy(x, y1, nWidth, nHeight);
				break;

			case 2:
			case 8:
			case 10:
			case 12:
			{
				// Medium-type styles are two points tall and start one point above y1; when the
				// left edge is also medium (style 2), the strip extends one point further left to
				// fill the corner.
				int nLeftX = m_nLeftStyle != 2
						? 0
						: nPixelsPerPointX;
				dc.patCopy(x - nLeftX, y1 - nPixelsPerPointY, nWidth + nLeftX, nPixelsPerPointY * 2);
				break;
			}

			case 5:
			{
				// A thick line is three points tall and extends by one point on each side whose
				// vertical edge is wide.
				int nLeftX = Border.isWide(m_nLeftStyle)
						? nPixelsPerPointX
						: 0;
				int nRightX = Border.isWide(m_nRightStyle)
						? nPixelsPerPointX
						: 0;
				dc.patCopy(x - nLeftX, y1 - nPixelsPerPointY, (nWidth + nLeftX) + nRightX, nPixelsPerPointY * 3);
				break;
			}

			case 6:
			{
				int nLeftX2 = Border.isWide(m_nLeftStyle)
						? dc.getPixelsPerPointX()
						: 0;
				int nRightX = Border.isWide(m_nRightStyle)
						? dc.getPixelsPerPointX()
						: 0;
				// the two outer lines sit on opposite sides of the middle one, direction depends on top/bottom
				int nUpDown2 = b ? nPixelsPerPointY : -nPixelsPerPointY;
				dc.patCopy(x - nLeftX2, y1 - nUpDown2, (nWidth + nLeftX2) + nRightX, nPixelsPerPointY);
				dc.patCopy(x + nLeftX2, y1 + nUpDown2, (nWidth - nLeftX2) - nRightX, nPixelsPerPointY);
				// The middle strip is filled with value 1 after the two outer strips are drawn,
				// which leaves a gap between the two lines.
				dc.fillWithColor(x, y1, nWidth, nPixelsPerPointY, 1);
				break;
			}

			case 7:
				// A hair line is one pixel tall and runs from the adjusted start x to x2.
				dc.patCopy(x, y1, x2 - x, 1);
				break;

			case 0:
		        break;
		}
	}

	public void drawSetup(DC dc, int nBorderStyle, int nColor, boolean bVertical)
	{
		// Dotted, dashed, medium dashed and slanted dash-dot use different pattern numbers for
		// horizontal and vertical edges. Hair uses pattern 2 when getLogPixelsX is at most 120,
		// and every other style falls through to pattern 1.
		int nFill = 1;
		int fillColor = nColor;
		int bkgColor = 1;
		switch (nBorderStyle)
		{
			case 1:
			case 2:
			default:
				nFill = 1;
				break;

			case 4:
				nFill = !bVertical ? 30 : 31;
				break;

			case 3:
			case 8:
				nFill = !bVertical ? 6 : 5;
				break;

			case 7:
				nFill = dc.getLogPixelsX() <= 120 ? 2 : 1;
				break;

			case 13:
				nFill = !bVertical ? 35 : 34;
				break;
		}
		dc.setFill(nFill, fillColor, bkgColor);
	}

	public void drawVertical(DC dc, boolean b, int x, int y1, int y2, int nBorderStyle, int nColor)
	{
		drawSetup(dc, nBorderStyle, nColor, true);
		int nPixelsPerPointX = dc.getPixelsPerPointX();
		int nPixelsPerPointY = dc.getPixelsPerPointY();
		// The height covers y1 through y2 inclusive; unlike the horizontal case, it is not widened
		// by a point.
		int nHeight = (y2 - y1) + 1;
		int x1 = (x - nPixelsPerPointX) + 1 + ((nPixelsPerPointX - dc.getPixelsPerHalfPointX()) / 2);
		int nWidth = nPixelsPerPointX;
		int y = (y1 - nPixelsPerPointY) + 1 + ((nPixelsPerPointY - dc.getPixelsPerHalfPointY()) / 2);
		switch (nBorderStyle)
		{
			case 1:
			case 3:
			case 4:
			case 9:
			case 11:
			case 13:
				dc.patCopy(x1, y, nWidth, nHeight);
				break;

			case 2:
			case 8:
			case 10:
			case 12:
				// A medium vertical line is two points wide and starts one point left and one
				// point up, with its height extended upward by that point.
				dc.patCopy(x1 - nPixelsPerPointX, y - nPixelsPerPointY, nPixelsPerPointX * 2, nHeight + nPixelsPerPointY);
				break;

			case 5:
			{
				// The vertical corner extensions use Y pixels per point, because they stretch the
				// line up and down.
				int nUpX = Border.isWide(m_nTopStyle)
						? nPixelsPerPointY
						: 0;
				int nDownX = Border.isWide(m_nBottomStyle)
						? nPixelsPerPointY
						: 0;
				dc.patCopy(x1 - nPixelsPerPointX, y - nUpX, nPixelsPerPointX * 3, (nHeight + nUpX) + nDownX);
				break;
			}

			case 6:
			{
				int nUpX2 = Border.isWide(m_nTopStyle)
						? nPixelsPerPointY
						: 0;
				int nDownX = Border.isWide(m_nBottomStyle)
						? nPixelsPerPointY
						: 0;
				// the two outer lines sit on opposite sides of the middle one, direction depends on left/right
				int nLeftRight2 = b ? nPixelsPerPointX : -nPixelsPerPointX;
				dc.patCopy(x1 - nLeftRight2, y - nUpX2, nPixelsPerPointX, (nHeight + nUpX2) + nDownX);
				dc.patCopy(x1 + nLeftRight2, y + nUpX2, nPixelsPerPointX, (nHeight - nUpX2) - nDownX);
				dc.fillWithColor(x1, y, nPixelsPerPointX, nHeight, 1);
				break;
			}

			case 7:
				// A hair line is one pixel wide and runs from the adjusted y to y2.
				dc.patCopy(x1, y, 1, y2 - y);
				break;

			case 0:
		        break;
		}
	}

	/**
	 * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is Border; it compares all twelve fields.
	 */
	public boolean equals(Border rcWith)
	{
		return m_nTopStyle == rcWith.m_nTopStyle && m_nTopColor == rcWith.m_nTopColor && m_nLeftStyle == rcWith.m_nLeftStyle && m_nLeftColor == rcWith.m_nLeftColor && m_nBottomStyle == rcWith.m_nBottomStyle && m_nBottomColor == rcWith.m_nBottomColor && m_nRightStyle == rcWith.m_nRightStyle && m_nRightColor == rcWith.m_nRightColor && m_nDiagonalStyle == rcWith.m_nDiagonalStyle && m_nDiagonalColor == rcWith.m_nDiagonalColor && m_bDiagonalUp == rcWith.m_bDiagonalUp && m_bDiagonalDown == rcWith.m_bDiagonalDown;
	}

	public boolean isAnythingToDraw()
	{
		// The OR of the four edge styles is nonzero exactly when at least one edge has a style;
		// the diagonal is ignored.
		return (m_nTopStyle | m_nLeftStyle | m_nRightStyle | m_nBottomStyle) != 0;
	}

	public void set(int nLeftStyle, int nTopStyle, int nRightStyle, int nBottomStyle, int nDiagonalStyle, int nLeftColor, int nTopColor, int nRightColor, int nBottomColor, int nDiagonalColor, boolean bDiagonalUp,
			boolean bDiagonalDown)
	{
		// Each cast keeps only the low 8 bits, so a style of 300 would be stored as 44.
		m_nLeftStyle = (byte)nLeftStyle;
		m_nTopStyle = (byte)nTopStyle;
		m_nRightStyle = (byte)nRightStyle;
		m_nBottomStyle = (byte)nBottomStyle;
		m_nDiagonalStyle = (byte)nDiagonalStyle;
		m_nLeftColor = (byte)nLeftColor;
		m_nTopColor = (byte)nTopColor;
		m_nRightColor = (byte)nRightColor;
		m_nBottomColor = (byte)nBottomColor;
		m_nDiagonalColor = (byte)nDiagonalColor;
		m_bDiagonalUp = bDiagonalUp;
		m_bDiagonalDown = bDiagonalDown;
	}

	/**
	 * Only thick (5) and double (6) count as wide; other edges use this to decide whether to
	 * extend one point into the corner.
	 */
	public static final boolean isWide(int nStyle)
	{
		return nStyle == 5 || nStyle == 6;
	}
}
