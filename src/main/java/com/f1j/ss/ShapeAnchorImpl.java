package com.f1j.ss;

/**
 * A worksheet shape anchor taken from a ClientAnchorImpl: row fractions are in 1/256 and column
 * fractions in 1/1024 of the row or column, as PosRange keeps them.
 */
public class ShapeAnchorImpl extends ShapeAnchor
{
	private double m_left;
	private double m_top;
	private double m_right;
	private double m_bottom;
	private EPlacement m_placement;
	private final SheetImpl m_sheet;

	public ShapeAnchorImpl(ClientAnchorImpl anchor, SheetImpl sheet)
	{
		m_sheet = sheet;
		// Without a client anchor every edge stays 0 and the shape moves and sizes with its cells.
		if (anchor == null)
		{
			m_placement = eMoveAndSize;
			return;
		}
		// The mask reads each stored offset as an unsigned 16-bit value, so it is never negative.
		m_left = anchor.getCol1() + (anchor.m_nC1 & 0xffff) / PosRange.kColUnits;
		m_top = anchor.getRow1() + (anchor.m_nR1 & 0xffff) / PosRange.kRowUnits;
		m_right = anchor.getCol2() + (anchor.m_nC2 & 0xffff) / PosRange.kColUnits;
		m_bottom = anchor.getRow2() + (anchor.m_nR2 & 0xffff) / PosRange.kRowUnits;
		// Don't-move wins over don't-size: a shape that must not move is free floating whatever
		// its size flag says.
		m_placement = anchor.m_bDontMove ? eFreeFloating : anchor.m_bDontSize ? eMove : eMoveAndSize;
	}

	public SheetImpl getSheet()
	{
		return m_sheet;
	}

	public double getLeft()
	{
		return m_left;
	}

	public double getTop()
	{
		return m_top;
	}

	public double getRight()
	{
		return m_right;
	}

	public double getBottom()
	{
		return m_bottom;
	}

	public void setPosition(double left, double top, double right, double bottom)
	{
		m_left = left;
		m_top = top;
		m_right = right;
		m_bottom = bottom;
	}

	public EPlacement getPlacementStyle()
	{
		return m_placement;
	}

	public void setPlacementStyle(EPlacement placement)
	{
		// null falls back to eMoveAndSize, the same placement a missing anchor gives.
		m_placement = placement == null ? eMoveAndSize : placement;
	}

	/**
	 * Writes this anchor into anchor (edges and placement flags).
	 */
	public void copyTo(ClientAnchorImpl anchor)
	{
		anchor.set(m_left, m_top, m_right, m_bottom);
		anchor.m_bDontMove = m_placement == eFreeFloating;
		// Every placement but eMoveAndSize keeps the size. eMove sets only don't-size;
		// eFreeFloating sets both flags.
		anchor.m_bDontSize = m_placement != eMoveAndSize;
	}
}
