package com.f1j.ss;

/**
 * Walks the cells that exist on every sheet of a book: sheet by sheet, and on each sheet row by
 * row and left to right. After getFirst or getNext returns true, m_cell is the cell at m_nRow,
 * m_nCol of the sheet m_nSheet.
 */
public class BookIteratorSheets extends BookIterator
{
	private final BookImpl m_book;
	public int m_nSheet;

	public BookIteratorSheets(BookImpl book)
	{
		m_book = book;
	}

	public boolean getFirst()
	{
		for (m_nSheet = 0; m_nSheet < m_book.getSheetCount(); m_nSheet++)
		{
			initSheet();
			if (super.getFirst())
				return true;
		}
		m_cell = null;
		return false;
	}

	public boolean getNext()
	{
		// Once every sheet has been walked, further calls keep returning false without touching
		// the base walk.
		if (m_nSheet >= m_book.getSheetCount())
			return false;
		if (super.getNext())
			return true;
		while (++m_nSheet < m_book.getSheetCount())
		{
			initSheet();
			if (super.getFirst())
				return true;
		}
		m_cell = null;
		return false;
	}

	/** Starts on the whole of the sheet m_nSheet. */
	private void initSheet()
	{
		SheetImpl sheet = m_book.getSheetImpl(m_nSheet);
		// The Integer.MAX_VALUE bounds are clipped by the base walk to the sheet's row count and
		// to each row's size.
		init(sheet, 0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
}
