package com.f1j.ss;

import com.f1j.drawing.ClientAnchor;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The anchor of a shape on a worksheet: the cells it lies on, each edge a row or column plus a
 * fraction of it (1/256 of a row, 1/1024 of a column, see PosRange), and how it follows the cells
 * when they change. m_bDontMove keeps the shape where it is on the page, m_bDontSize keeps its
 * size; with neither flag it moves and sizes with its cells.
 */
public class ClientAnchorImpl extends PosRange implements ClientAnchor
{
	public boolean m_bDontMove;
	public boolean m_bDontSize;

	/**
	 * The place of the anchor in the stored units of the sheet's rows (twips) and columns,
	 * recorded by prepareForFixup before row heights or column widths change and read back by
	 * fixup.
	 */
	private transient long m_nFixupLeft;
	private transient long m_nFixupTop;
	private transient long m_nFixupWidth;
	private transient long m_nFixupHeight;
	private transient boolean m_bFixupPrepared;

	public ClientAnchorImpl()
	{
	}

	public Mutable newInstance(CopyInfo info)
	{
		return new ClientAnchorImpl();
	}

	public void copy(Const c, CopyInfo info)
	{
		super.copy(c, info);
		ClientAnchorImpl src = (ClientAnchorImpl) c;
		m_bDontMove = src.m_bDontMove;
		m_bDontSize = src.m_bDontSize;
	}

	/**
	 * Grows the anchor so that it also covers anchor, edge by edge with the fractions.
	 */
	public void union(ClientAnchor anchor)
	{
		union(this, (PosRange) anchor);
	}

	/**
	 * Moves the bottom right corner by the given number of rows and columns.
	 */
	public void addSize(int nRows, int nCols)
	{
		setRow2(getRow2() + nRows);
		setCol2(getCol2() + nCols);
	}

	/**
	 * The crop methods cut an edge back to a row or column; an edge that moves loses its
	 * fraction, so it lies on the border of the new row or column.
	 */
	public void cropTop(int nRow)
	{
		if (nRow != getRow1())
		{
			setRow1(nRow);
			// For example a top at row 4 plus 128/256 cropped to row 6 lies on row 6's top border.
			m_nR1 = 0;
		}
	}

	public void cropLeft(int nCol)
	{
		if (nCol != getCol1())
		{
			setCol1(nCol);
			m_nC1 = 0;
		}
	}

	public void cropBottom(int nRow)
	{
		if (nRow != getRow2())
		{
			setRow2(nRow);
			m_nR2 = 0;
		}
	}

	public void cropRight(int nCol)
	{
		if (nCol != getCol2())
		{
			setCol2(nCol);
			m_nC2 = 0;
		}
	}

	/**
	 * Records where the anchor lies before the row heights or column widths of sheet change. An
	 * anchor that moves and sizes with its cells needs nothing, as it stays on the same cells.
	 */
	void prepareForFixup(SheetImpl sheet)
	{
		// Also tells fixup the recorded values are current; fixup clears it.
		m_bFixupPrepared = m_bDontMove || m_bDontSize;
		if (!m_bFixupPrepared)
			return;
		m_nFixupLeft = getPos(sheet.m_colInfo, getCol1(), m_nC1, kColUnits);
		m_nFixupTop = getPos(sheet.m_rowInfo, getRow1(), m_nR1, kRowUnits);
		// Width and height are kept, not the far corner, so fixup can place the corner from a new
		// start.
		m_nFixupWidth = getPos(sheet.m_colInfo, getCol2(), m_nC2, kColUnits) - m_nFixupLeft;
		m_nFixupHeight = getPos(sheet.m_rowInfo, getRow2(), m_nR2, kRowUnits) - m_nFixupTop;
	}

	/**
	 * After the rows or columns have changed: an anchor that does not move keeps its place and
	 * size, one that moves but does not size keeps its top left cell and its size.
	 */
	void fixup(SheetImpl sheet)
	{
		if (!m_bFixupPrepared)
			return;
		m_bFixupPrepared = false;
		long left = m_nFixupLeft;
		long top = m_nFixupTop;
		if (m_bDontMove)
		{
			// The same distance from the sheet's start maps to whatever cell now holds it.
			setLeftFromInt(getFromPos(sheet.m_colInfo, left, kColUnits));
			setTopFromInt(getFromPos(sheet.m_rowInfo, top, kRowUnits));
		}
		else
		{
			// Moves with its cells: the start is recomputed from its unchanged top left cell.
			left = getPos(sheet.m_colInfo, getCol1(), m_nC1, kColUnits);
			top = getPos(sheet.m_rowInfo, getRow1(), m_nR1, kRowUnits);
		}
		// Start plus the old size, so the size is kept in both cases.
		setRightFromInt(getFromPos(sheet.m_colInfo, left + m_nFixupWidth, kColUnits));
		setBottomFromInt(getFromPos(sheet.m_rowInfo, top + m_nFixupHeight, kRowUnits));
	}

	/**
	 * The position of row or column rc plus the fraction frac of it (in 1/units), counted from the
	 * start of the sheet in the list's stored units. Hidden rows and columns have size 0.
	 */
	static long getPos(RCInfoList list, int rc, short frac, double units)
	{
		long pos = 0;
		RCInfoItem item = list.getFirstItem();
		for (; item != null && item.getLastRC() < rc; item = item.getNext())
			pos += (long) (item.getLastRC() - item.getFirstRC() + 1) * item.getSize();
		if (item == null)
			return pos;
		pos += (long) (rc - item.getFirstRC()) * item.getSize();
		// For example rc 12 in a run from 10 of size 300, frac 128, units 256: 2 * 300 + 150 = 750
		// added.
		return pos + Math.round(item.getSize() * (frac & 0xffff) / units);
	}

	/**
	 * The inverse of getPos: the row or column holding pos, with the fraction in its low 16
	 * bits, packed like PosRange.getTopAsInt.
	 */
	static int getFromPos(RCInfoList list, long pos, double units)
	{
		if (pos < 0)
			pos = 0;
		RCInfoItem item = list.getFirstItem();
		for (; item != null; item = item.getNext())
		{
			long runSize = (long) (item.getLastRC() - item.getFirstRC() + 1) * item.getSize();
			if (pos < runSize || item.getNext() == null)
			{
				int size = item.getSize();
				// A hidden run has no size to divide by: its first row or column.
				if (size == 0)
					return item.getFirstRC() << 16;
				int rc = item.getFirstRC() + (int) (pos / size);
				if (rc > item.getLastRC())
					return item.getLastRC() << 16;
				// Capped at units - 1 so rounding cannot reach the next row or column: a remainder
				// 999 of 1000 at units 256 rounds to 256, kept 255.
				int frac = (int) Math.min(units - 1, Math.round((pos % size) * units / size));
				// Row 12 with fraction 128 packs to 0xC0080.
				return rc << 16 | frac & 0xffff;
			}
			pos -= runSize;
		}
		return 0;
	}
}
