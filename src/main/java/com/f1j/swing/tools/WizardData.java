package com.f1j.swing.tools;

/**
 * The pages of a wizard, the page shown, and which of the Back, Next, Finish and Cancel buttons
 * are enabled. Pages move through the wizard by setting the current index.
 */
public class WizardData
{
	/**
	 * The page count is the array length, null slots included.
	 */
	private WizardPage[] m_pages = new WizardPage[0];
	private int m_nCurrent;
	private boolean m_bBack;
	/**
	 * Initially Back is off, and Next, Finish and Cancel are on.
	 */
	private boolean m_bNext = true;
	private boolean m_bFinish = true;
	private boolean m_bCancel = true;

	public WizardData()
	{
	}

	/** Makes room for the given number of pages. */
	public void initWizardPages(int nPages)
	{
		// Drops any pages already inserted and leaves every slot null.
		m_pages = new WizardPage[nPages];
	}

	public void insertWizardPage(int index, WizardPage page)
	{
		// Grows to index + 1 slots when needed, and the slots in between stay null. For example, 3
		// slots and an insert at 5 give 6 slots, with 3 and 4 null.
		if (index >= m_pages.length)
		{
			WizardPage[] pages = new WizardPage[index + 1];
			System.arraycopy(m_pages, 0, pages, 0, m_pages.length);
			m_pages = pages;
		}
		m_pages[index] = page;
	}

	public WizardPage getWizardPage(int index)
	{
		// An index out of range gives null instead of throwing.
		return index < 0 || index >= m_pages.length ? null : m_pages[index];
	}

	public int getWizardPageCount()
	{
		return m_pages.length;
	}

	public WizardPage getCurrentPage()
	{
		return getWizardPage(m_nCurrent);
	}

	public int getCurrentIndex()
	{
		return m_nCurrent;
	}

	public void setCurrentIndex(int index)
	{
		// The index is not checked. One out of range makes getCurrentPage return null, and
		// switchPage then does nothing.
		m_nCurrent = index;
	}

	/** Sets which buttons are enabled: Cancel, Back, Next and Finish. */
	public void setWizButtons(boolean bCancel, boolean bBack, boolean bNext, boolean bFinish)
	{
		m_bCancel = bCancel;
		m_bBack = bBack;
		m_bNext = bNext;
		m_bFinish = bFinish;
	}

	public void setBack(boolean b)
	{
		m_bBack = b;
	}

	public void setNext(boolean b)
	{
		m_bNext = b;
	}

	public void setFinish(boolean b)
	{
		m_bFinish = b;
	}

	public void setCancel(boolean b)
	{
		m_bCancel = b;
	}

	public boolean isBack()
	{
		return m_bBack;
	}

	public boolean isNext()
	{
		return m_bNext;
	}

	public boolean isFinish()
	{
		return m_bFinish;
	}

	public boolean isCancel()
	{
		return m_bCancel;
	}

	private boolean m_bFinishing;

	/** Whether Finish is being applied (the page shown is applied as the last one). */
	public boolean isFinishing()
	{
		return m_bFinishing;
	}

	public void setFinishing(boolean b)
	{
		m_bFinishing = b;
	}
}
