package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.f1j.stdgui.tools.Resources;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A warning with a box to not show it again. The answer is 0 when the user cancels, 1 when the
 * user goes on, and 2 when the user goes on and wants no more warnings.
 */
public class WarningDlg extends Dialog
{
	private final String m_strMessage;
	private final int m_nFlags;
	private JCheckBox m_chkNoMore;
	/**
	 * Stays 0 unless set runs, so cancelling answers 0.
	 */
	private int m_nResult;

	protected WarningDlg(Component parent, Adapter adapter, String strMessage, int nFlags)
	{
		super(parent, adapter, Resources.getResources(adapter.getGroup()), true,
				Resources.rscWarningDlg, Resources.rscWarningDlg);
		m_strMessage = strMessage;
		m_nFlags = nFlags;
	}

	/** Shows the warning and returns the answer. */
	public static int showWarningDlg(Component parent, Adapter adapter, String strMessage, int nFlags)
	{
		WarningDlg dlg = new WarningDlg(parent, adapter, strMessage, nFlags);
		dlg.setVisible(true);
		// The answer is read right after setVisible, so this relies on setVisible returning only
		// once the dialog has closed.
		return dlg.m_nResult;
	}

	public int getFlags()
	{
		return m_nFlags;
	}

	protected void initLayout()
	{
		super.initLayout();
		getLabel(Resources.lblWarning).setText(m_strMessage);
		m_chkNoMore = getJCheckBox(Resources.cbxWarning);
	}

	protected JComponent getFocusControl()
	{
		return getOkButton();
	}

	public void set() throws Throwable
	{
		// 2 when the no-more box is checked, otherwise 1.
		m_nResult = m_chkNoMore.isSelected() ? 2 : 1;
	}
}
