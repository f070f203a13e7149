package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.WizardData;

import javax.swing.JTextField;

/**
 * The page of the report range wizard where the name and the location of the range are chosen
 * (in the current sheet or in a new sheet).
 */
class RRWNamePage extends RRWPage
{
	/**
	 * The layout of the page; its name is not in the resource list, the id lies between the
	 * query page and the sort page layouts.
	 */
	private static final int kLayout = 1073742092;

	/**
	 * The delegate owns the name and location controls of the page.
	 */
	private final RRDelegate m_delegate = new RRDelegate(this);

	RRWNamePage(RRWizard owner)
	{
		super(owner, kLayout);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_delegate.initLayout();
	}

	protected void initPage(WizardData data) throws Throwable
	{
		super.initPage(data);
		if (getLocationEditor() != null)
			getLocationEditor().requestFocus();
	}

	public void init() throws Throwable
	{
		super.init();
		// The controls are filled from the wizard's shared name model, which the location page
		// also writes.
		m_delegate.init(getRRData().getNameModel(), true);
	}

	public void set() throws Throwable
	{
		// The edits go back to the same name model, together with the wizard's current query.
		m_delegate.set(getRRData().getNameModel(), getRRData().getDataQuery());
	}

	JTextField getLocationEditor()
	{
		return m_delegate.getLocationEditor();
	}
}
