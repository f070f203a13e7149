package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.Book;
import com.f1j.ss.pivot.BaseFieldSettings;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.NumberFormatChooser;
import com.f1j.util.NumberFormat;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * The number format of the values of a pivot field. The format chosen is kept in the field
 * settings given; the dialog of the field settings applies it with the other settings.
 */
public class NumberFormatDlg extends Dialog
{
	private static final long serialVersionUID = 1L;

	/** The number of format categories of the chooser. */
	private static final int kCategories = 9;
	/** The chooser shows every category but the general one. */
	private static final int kChooserFlags = 65534;

	private final BaseFieldSettings m_settings;
	private NumberFormatChooser m_chooser;

	public NumberFormatDlg(JBook jbook, BaseFieldSettings settings)
	{
		super(jbook, true, Resources.rscNumberFormatDlg);
		m_settings = settings;
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.ctlNumberFormatChooser)
			return m_chooser = createNumberFormatChooser(this, kChooserFlags, getAllFormats());
		return super.createCustomControl(rsc);
	}

	private Object[] getAllFormats()
	{
		Book book = getJBook().getBook();
		Object[] formats = new Object[kCategories];
		for (int i = 0; i < kCategories; i++)
			formats[i] = book.getValueFormats(i, book.getGroup().getBasicLocaleInfo());
		return formats;
	}

	public void init() throws Throwable
	{
		NumberFormat nf = m_settings.getNumberFormat();
		// With no number format in the settings, the chooser keeps its own default.
		if (m_chooser != null && nf != null)
			m_chooser.numberFormatToTextFormat(nf);
	}

	public void set() throws Throwable
	{
		if (m_chooser == null)
			return;
		NumberFormat nf = m_settings.getNumberFormat();
		// With no number format in the settings, the choice is dropped.
		if (nf == null)
			return;
		// The chooser writes into the settings' own format object, which is then stored back.
		m_chooser.textFormatToNumberFormat(nf);
		m_settings.setNumberFormat(nf);
	}
}
