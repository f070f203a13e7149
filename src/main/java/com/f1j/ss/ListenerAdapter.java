package com.f1j.ss;

import com.f1j.paint.Palette;
import com.f1j.paint.TextLayout;
import com.f1j.ss.report.ReportRange;
import com.f1j.util.CharBuffer;

/**
 * Empty implementation of the book, view and controller listener interfaces; subclasses override
 * only the events they need. The answers default to letting the program go on: no veto of an
 * edit, no claim on a clicked hyperlink, the validation result passed along unchanged, and no
 * palette or text layout of its own.
 */
public class ListenerAdapter implements BookListener, ViewListener, ControllerListener
{
	// BookListener

	public Palette createPalette()
	{
		return null;
	}

	public TextLayout createTextLayout()
	{
		return null;
	}

	public void bookInited()
	{
	}

	public void bookUpdate(boolean bRecalc) throws InterruptedException
	{
	}

	public void modified(int what, int how)
	{
	}

	public void modified(int what, int how, int tab1, int row1, int col1, int tab2, int row2, int col2)
	{
	}

	public void reportRangeChanged(ReportRange range)
	{
	}

	public void startRecalc()
	{
	}

	public void endRecalc(boolean bCalcOK)
	{
	}

	public short validationFailed(Sheet sheet, int row, int col, short action, CharBuffer msg, CharBuffer title)
	{
		return action;
	}

	/** The book model the listener speaks for, or null. */
	public Object getBookModel()
	{
		return null;
	}

	// ViewListener

	public void viewUpdate()
	{
	}

	public void selectionChanged()
	{
	}

	public void viewChanged()
	{
	}

	public void modified()
	{
	}

	// ControllerListener

	public boolean startEdit(CharBuffer text, boolean bCancel)
	{
		return bCancel;
	}

	public boolean endEdit(CharBuffer text, boolean bCancel)
	{
		return bCancel;
	}

	public void cancelEdit()
	{
	}

	public boolean hyperlinkClicked(String link, int linkType)
	{
		return false;
	}
}
