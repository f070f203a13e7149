package com.f1j.swing.ui.chart;

import com.f1j.chart.NumberFormat;
import com.f1j.ss.Book;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.NumberFormatChooser;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * Tab of the number format of the selected chart element; the format may follow the number
 * format of the source data.
 */
class TabNumber extends Tab
{
	/** The number of format categories of the chooser. */
	private static final int kCategories = 9;

	private NumberFormatChooser m_formatChooser;

	TabNumber(TabDialog dialog)
	{
		super(dialog, Resources.rscTabNumber);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.ctlNumberFormatChooser)
			return m_formatChooser = createNumberFormatChooser(this, NumberFormatChooser.kShowAll,
					getAllFormats());
		return super.createCustomControl(rsc);
	}

	/**
	 * The formats of each category: those of the book when the chart is in a book, else none.
	 */
	private Object[] getAllFormats()
	{
		Object[] formats = new Object[kCategories];
		Object panel = getTabDialog().getPanel();
		// Every category gets the book's formats when the dialog's panel is a JBook; otherwise it
		// gets an empty array.
		for (int i = 0; i < kCategories; i++)
		{
			if (panel instanceof JBook)
			{
				Book book = ((JBook) panel).getBook();
				// i is the category index, 0 to 8, and the formats follow the basic locale info of
				// the book's group.
				formats[i] = book.getValueFormats(i, book.getGroup().getBasicLocaleInfo());
			}
			else
				formats[i] = new String[0];
		}
		return formats;
	}

	public void init() throws Throwable
	{
		NumberFormat number = getFormat().number();
		// The text format is loaded first and the link flag after it.
		m_formatChooser.numberFormatToTextFormat(number);
		m_formatChooser.setLinked(number.isLinkedToDataSource());
	}

	public void set() throws Throwable
	{
		NumberFormat number = getFormat().number();
		// The chooser's text replaces the number format even when it is linked; the link flag is
		// written after.
		m_formatChooser.textFormatToNumberFormat(number);
		number.setLinkedToDataSource(m_formatChooser.isLinked());
	}
}
