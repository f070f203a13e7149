package com.f1j.swing.tools;

import com.f1j.util.RscBase;

/**
 * A page of a tab dialog. It is laid out when the dialog is built, loaded the first time it is
 * selected, and applied by the dialog's OK or Apply when it was loaded.
 */
public abstract class Tab extends ContainerImpl
{
	public Tab(Container parent, RscBase rsc)
	{
		super(parent, rsc);
	}

	public Tab(Container parent, RscBase rsc, int nIDLayout, int nIDText)
	{
		super(parent, rsc, nIDLayout, nIDText);
	}

	public Tab(Container parent, RscBase rsc, int nID)
	{
		super(parent, rsc, nID);
	}

	/** The tab dialog this tab is in, or null when it is in another kind of dialog. */
	protected TabDialog getTabDialog()
	{
		Dialog d = getDialog();
		return d instanceof TabDialog ? (TabDialog) d : null;
	}

	/**
	 * Loads the tab's values, reporting a failure; returns whether it succeeded.
	 */
	public boolean initTab()
	{
		try
		{
			init();
			// A tab is marked loaded only after init succeeds, so setTab skips a tab whose load
			// failed.
			setInited(true);
			return true;
		}
		catch (Throwable t)
		{
			handleException(t);
			return false;
		}
	}

	/**
	 * Applies the tab when it was loaded and changed.
	 */
	protected void setTab() throws Throwable
	{
		if (isInited() && isModified())
		{
			set();
			// The flag is cleared only after set succeeded, so a tab that threw is applied again
			// next time.
			setModified(false);
		}
	}
}
