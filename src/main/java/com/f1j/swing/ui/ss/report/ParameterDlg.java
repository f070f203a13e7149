package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * The report parameters of a book: their names, types and default values, edited in the
 * parameter panel.
 */
public class ParameterDlg extends Dialog
{
	private static final long serialVersionUID = 1L;

	private ParameterPanel m_panel;

	public ParameterDlg(JBook jBook)
	{
		super(jBook, Resources.rscParameterDlg);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.ctlParamPanel)
		{
			// The panel exists only if the dialog resource has the ctlParamPanel control; init and
			// set skip it otherwise.
			m_panel = new ParameterPanel(this, getJBook());
			return m_panel;
		}
		return super.createCustomControl(rsc);
	}

	public void init() throws Throwable
	{
		super.init();
		if (m_panel != null)
			m_panel.init();
	}

	public void set() throws Throwable
	{
		// The dialog's own fields are set first, then the panel writes the parameters to the book.
		super.set();
		if (m_panel != null)
			m_panel.set(getJBook());
	}
}
