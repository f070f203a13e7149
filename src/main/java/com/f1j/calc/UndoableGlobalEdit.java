/*
 * Limits the undo snapshot to a whole book: only the supporting book for this book is marked hit,
 * then external sheets and formulas are hit as in the base class.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;

public class UndoableGlobalEdit extends UndoableEdit
{
	
	public UndoableGlobalEdit(BookImpl book)
	{
		super(book);
	}

    protected void hitFormulas(CalcEngine calcEngine)
    {
        // mark the supporting books of this book as used/unused
        int idx = calcEngine.m_supBooks.getSize();
        while (idx-- > 0)
        {
            SupBook supBook = calcEngine.getSupBook(idx);
            supBook.setHit(supBook.m_book == m_book);
        }
        
        hitExternSheets(calcEngine);
        
	    super.hitFormulas(calcEngine);
    }	
}
