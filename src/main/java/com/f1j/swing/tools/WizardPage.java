package com.f1j.swing.tools;

import com.f1j.util.RscBase;

/**
 * A page of a wizard. It is loaded each time it is shown (initPage), gives its data to the
 * wizard when the user goes on (advance) or back (retreat), and by default moves to the next or
 * the previous page.
 */
public abstract class WizardPage extends ContainerImpl
{
	private final Wizard m_wizard;

	public WizardPage(Wizard wizard, RscBase rsc, int nIDLayout, int nIDText)
	{
		super(wizard, rsc, nIDLayout, nIDText);
		m_wizard = wizard;
	}

	public Wizard getWizard()
	{
		return m_wizard;
	}

	public WizardData getWizardData()
	{
		return m_wizard.getWizardData();
	}

	/**
	 * Shows the page: lays it out and loads its values the first time (and again after
	 * reInitPage). Subclasses extending this see isFirstTimeInit() true while the page is loaded.
	 */
	protected void initPage(WizardData data) throws Throwable
	{
		// The page is laid out each time it is shown. Its values are loaded only the first time,
		// or again after reInitPage.
		layoutContainer();
		if (!isInited())
		{
			// Set before init so that init sees isFirstTimeInit as true.
			m_bPageFirstInit = true;
			init();
			setInited(true);
		}
		else
			m_bPageFirstInit = false;
		enableComponents();
	}

	/** Whether the page is being loaded (first shown, or shown after reInitPage). */
	public boolean isFirstTimeInit()
	{
		return m_bPageFirstInit;
	}

	/**
	 * True until the first initPage.
	 */
	private boolean m_bPageFirstInit = true;

	/** Called once the page is shown (e.g. to start editing a table of the page). */
	protected void afterInitPage()
	{
	}

	/** Marks the page to be loaded again next time it is shown. */
	public void reInitPage()
	{
		// The next initPage calls init again.
		setInited(false);
	}

	/** Applies the page's data; false keeps the wizard on the page. */
	protected boolean advance() throws Throwable
	{
		set();
		return true;
	}

	/** Called when the user goes back; false keeps the wizard on the page. */
	protected boolean retreat() throws Throwable
	{
		return true;
	}

	/** Next: applies the page and moves to the following page. */
	public boolean onNext() throws Throwable
	{
		if (!advance())
			return false;
		WizardData data = getWizardData();
		// Null slots are skipped. For example, at index 1 with 4 slots and slot 2 null, the wizard
		// moves to 3 and Next turns off, since 4 is not below 4.
		int next = data.getCurrentIndex() + 1;
		while (next < data.getWizardPageCount() && data.getWizardPage(next) == null)
			next++;
		// With no later page, the index stays and true is still returned, so the same page is
		// shown and loaded again.
		if (next < data.getWizardPageCount())
		{
			data.setCurrentIndex(next);
			data.setBack(true);
			// Next stays on whenever any slot follows, even a null one.
			data.setNext(next + 1 < data.getWizardPageCount());
		}
		return true;
	}

	/** Back: moves to the previous page. */
	public boolean onBack() throws Throwable
	{
		if (!retreat())
			return false;
		WizardData data = getWizardData();
		int prev = data.getCurrentIndex() - 1;
		while (prev >= 0 && data.getWizardPage(prev) == null)
			prev--;
		if (prev >= 0)
		{
			data.setCurrentIndex(prev);
			// Back turns off only at slot 0.
			data.setBack(prev > 0);
			data.setNext(true);
		}
		return true;
	}

	/** Enables or disables Back. */
	public void setBackButton(boolean b)
	{
		getWizardData().setBack(b);
		// updateButtons refreshes the buttons at once.
		getWizard().updateButtons();
	}

	/** Enables or disables Next. */
	public void setNextButton(boolean b)
	{
		getWizardData().setNext(b);
		getWizard().updateButtons();
	}

	/** Enables or disables Finish. */
	public void setFinishButton(boolean b)
	{
		getWizardData().setFinish(b);
		getWizard().updateButtons();
	}

	/** Enables or disables Cancel. */
	public void setCancelButton(boolean b)
	{
		getWizardData().setCancel(b);
		getWizard().updateButtons();
	}
}
