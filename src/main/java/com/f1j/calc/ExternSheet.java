package com.f1j.calc;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * ExternSheet is one element of the array of ExternSheet's in a SupBook object.
 * Actually it also stores the indexes of sheets in this book to avoid all the
 * messing around with NOSHEETEXTERN* and MISSINGSHEETEXTERN*.
 */
public class ExternSheet extends HitIndexObj
{
	/**
	 * Sheet indexes of 0 or more are sheets; eNoSheet refers to the book itself and eMissingSheet
	 * to a missing sheet.
	 */
	SupBook m_supBook;
	short m_iSupSheet1;
	short m_iSupSheet2;

	static final short eNoSheet = -2;
	static final short eMissingSheet = -1;

	/**
	 * Returns an empty ExternSheet; copy fills it.
	 */
	public Mutable newInstance(CopyInfo ci)
	{
		return new ExternSheet();
	}

	/**
	 * Equality only: the same SupBook object and the same sheet range return 0, anything else 1.
	 */
	public int compare(Const item)
	{
		ExternSheet es;

		es = (ExternSheet)item;
		return m_supBook == es.m_supBook
			&& m_iSupSheet1 == es.m_iSupSheet1
			&& m_iSupSheet2 == es.m_iSupSheet2
			? 0
			: 1;
	}

	public void copy(Const item, CopyInfo ci)
	{
		ExternSheet es;

		es = (ExternSheet)item;
		// The SupBook is shared, not cloned.
		m_supBook = es.m_supBook;
		m_iSupSheet1 = es.m_iSupSheet1;
		m_iSupSheet2 = es.m_iSupSheet2;
	}

	public void checkHit()
	{
		setHit(m_supBook.isHit(m_iSupSheet1, m_iSupSheet2));
	}

	public void setUsedIndexFlag()
	{
		super.setUsedIndexFlag();
		if (m_iSupSheet1 >= 0)
		{
			m_supBook.getSupSheet(m_iSupSheet1).setUsedIndexFlag();
			// The second sheet is flagged only when the range spans more than one sheet.
			if (m_iSupSheet2 > m_iSupSheet1)
				m_supBook.getSupSheet(m_iSupSheet2).setUsedIndexFlag();
		}
		else
		{
			// A missing sheet marks nothing here; it sets the engine flag instead.
			if (m_iSupSheet1 == eNoSheet)
				m_supBook.setUsedIndexFlag();
			else
				m_supBook.m_calcEngine.m_bNeedMissingSheetEXTERNSHEET = true;
		}
	}

	ExternSheet()
	{
	}

	ExternSheet(SupBook supBook, int iSupSheet1, int iSupSheet2)
	{
		m_supBook = supBook;
		m_iSupSheet1 = (short)iSupSheet1;
		m_iSupSheet2 = (short)iSupSheet2;
	}
}
