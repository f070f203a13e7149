/*
 * Modal preferences dialog with six tabs and a hidden Apply button; it remembers the front tab
 * across instances and consults the regional tab before accepting OK.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;

class PreferencesDlg extends TabDialog
{
	// the tab currently put in front of others
	private static int  m_iDefaultIndex     = 0;
	/**
	 * Kept in a field so that okClicked can ask it for its restart warning.
	 */
	private TabRegionalPref 	m_RegionalTab 		   = null;
		
	public
	PreferencesDlg (Designer designer)
	{
		super (designer, true, Resources.rscPreferencesDlg);

		addTab(new TabGeneralPref (this));
		addTab(new TabChartPref (this));
		addTab(new TabDataPref (this));
		m_RegionalTab = new TabRegionalPref (this); 
		addTab(m_RegionalTab);
		addTab(new TabCompatibilityPref(this));
		addTab(new TabHelpPref(this));
	}

	protected void
	initLayout()
	{
		super.initLayout();
		getApplyButton().setVisible (false);
	}
	

	protected int
	getDefaultIndex()
	{
		// The value is static, so the tab brought to the front in one dialog is reused by the next
		// dialog opened.
		return m_iDefaultIndex;
	}


	protected void
	setDefaultIndex (
		int iDefaultIndex)
	{
		m_iDefaultIndex = iDefaultIndex;
	}

    protected boolean
    okClicked()
    {
	   // A result of -1 from the restart warning keeps the dialog open without calling the base OK
	   // handling; any other result continues normally.
	   if ((m_RegionalTab != null) && (m_RegionalTab.showRestartWarning() == -1))
	   		return false;
	   return super.okClicked();
    }

}
