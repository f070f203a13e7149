package com.f1j.swing.engine.ss;

import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModel;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.Helpers;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.JTextField;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

/**
 * A text field for a formula or a cell reference of a book. Its text is parsed with the book's
 * calculation engine, in the context of the active cell, with the given parse flags.
 */
public class RefEdit extends JTextField
{
	/**
	 * Supplies the book, the sheet and the active cell used as the parse context.
	 */
	private final BookModel m_book;
	private final int m_nFlags;

	public RefEdit(BookModel book, int nFlags)
	{
		this(book, nFlags, 20);
	}

	public RefEdit(BookModel book, int nFlags, int nColumns)
	{
		super(nColumns);
		m_book = book;
		m_nFlags = nFlags;
	}

	public BookModel getBookModel()
	{
		return m_book;
	}

	public boolean isEmpty()
	{
		// Whitespace-only text counts as empty, so getFormula gives null for it.
		return getText().trim().length() == 0;
	}

	/** Parses the text; an empty field gives null. */
	public CalcFormula getFormula() throws F1Exception
	{
		if (isEmpty())
			return null;
		// The book stays locked while the engine parses; finally releases the lock even when
		// parsing throws.
		BookImpl book = (BookImpl) m_book.getBook();
		book.getLock();
		try
		{
			// The trimmed text is parsed relative to the model's active row and column, so
			// relative references depend on the active cell.
			return book.getCalcEngine().parse(getText().trim(), book, (SheetImpl) book.getSheet(m_book.getSheet()), m_book.getActiveRow(),
					m_book.getActiveCol(), m_nFlags, null,
					book.getGroup().getBasicLocaleInfo(536870912));
		}
		finally
		{
			book.releaseLock();
		}
	}

	/** Shows a formula; null empties the field. */
	public void setFormula(CalcFormula formula)
	{
		if (formula == null)
		{
			setText("");
			return;
		}
		BookImpl book = (BookImpl) m_book.getBook();
		book.getLock();
		try
		{
			// The formula is written back relative to the same active cell it would be parsed
			// against.
			setText(book.getCalcEngine().unparse(formula, book, null, m_book.getActiveRow(),
					m_book.getActiveCol(), book.getGroup().getBasicLocaleInfo(536870912)).toString());
		}
		finally
		{
			book.releaseLock();
		}
	}

	/** Shows the reference of a range of the active sheet. */
	public void setFormulaToRange(TArea area)
	{
		CharBuffer ref = new CharBuffer();
		Helpers.formatRCNr(area.getRow1(), area.getCol1(), true, true, ref);
		// A single cell gives one reference; any larger range gives two corner references joined
		// by ':'.
		if (area.getRow1() != area.getRow2() || area.getCol1() != area.getCol2())
		{
			ref.append(':');
			Helpers.formatRCNr(area.getRow2(), area.getCol2(), true, true, ref);
		}
		setText(ref.toString());
	}

	/** Returns the text once it parses; else throws an exception naming this field. */
	public String getFormulaString() throws DialogDataException
	{
		try
		{
			// Parsed only as a check; the result is dropped and the untrimmed text returned.
			getFormula();
		}
		catch (F1Exception e)
		{
			// The parse error is wrapped with this field as its source.
			throw new DialogDataException(this, e);
		}
		return getText();
	}
}
