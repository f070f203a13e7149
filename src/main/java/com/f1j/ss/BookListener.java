package com.f1j.ss;

import com.f1j.paint.Palette;
import com.f1j.paint.TextLayout;
import com.f1j.ss.report.ReportRange;
import com.f1j.util.CharBuffer;

/**
 * Told of changes to a book: its modifications (what changed and where), recalculations, a
 * failed validation, a report range that changed, and that the book was (re)initialised. The
 * book also asks its listeners for a palette and a text layout (the first one given is taken).
 */
public interface BookListener
{
	/**
	 * The book takes the first palette a listener gives, so a listener may leave this to the
	 * others.
	 */
	public Palette createPalette();

	public TextLayout createTextLayout();

	public void bookInited();

	/** The book is brought up to date (recalculated when bRecalc); may be interrupted. */
	public void bookUpdate(boolean bRecalc) throws InterruptedException;

	/** A modification of kind what (a bit mask), done how. */
	public void modified(int what, int how);

	/** A modification of kind what over the sheets, rows and columns given. */
	public void modified(int what, int how, int tab1, int row1, int col1, int tab2, int row2, int col2);

	public void reportRangeChanged(ReportRange range);

	/**
	 * Paired with endRecalc, which passes in bCalcOK.
	 */
	public void startRecalc();

	/**
	 * bCalcOK reports whether the recalculation went through.
	 */
	public void endRecalc(boolean bCalcOK);

	/**
	 * A value failed the validation of the cell: the answer so far (eRule) comes in and the
	 * listener's answer goes out, with the message and title it may change.
	 */
	public short validationFailed(Sheet sheet, int row, int col, short eRule, CharBuffer text, CharBuffer title);

	/** The book model the listener belongs to, or null. */
	public Object getBookModel();
}
