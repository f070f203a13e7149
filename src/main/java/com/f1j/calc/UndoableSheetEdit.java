/*
 * Limits the undo snapshot to a sheet range: each supporting book is marked with whether it is
 * this book and with the edit's range, then external sheets and formulas are hit as in the base
 * class.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.RangeImpl;

public class UndoableSheetEdit extends UndoableEdit
{
	
	public UndoableSheetEdit(BookImpl book, RangeImpl range)
	{
		super(book, range);
	}

    protected void hitFormulas(CalcEngine calcEngine)
    {
        // mark all external supporting books as used/unused
        int idx = calcEngine.m_supBooks.getSize();
        while (idx-- > 0)
        {
            SupBook supBook = calcEngine.getSupBook(idx);
            supBook.setHit(supBook.m_book == m_book, m_range);
        }
        
        hitExternSheets(calcEngine);

        super.hitFormulas(calcEngine);
    }
}
