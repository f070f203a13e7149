package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.UndoableEdit;
import com.f1j.util.RscDialog;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A dialog that leads through pages with Back, Next and Finish. The pages and the buttons' state
 * are kept in the wizard data; Finish applies the page shown and then the wizard (set) as one
 * undo edit.
 */
public abstract class Wizard extends Dialog
{
	private static final int kPagesID = com.f1j.stdgui.tools.Resources.ctlTabPane;
	private static final int kBackID = com.f1j.stdgui.tools.Resources.ctlBack;
	private static final int kNextID = com.f1j.stdgui.tools.Resources.ctlNext;
	private static final int kFinishID = com.f1j.stdgui.tools.Resources.ctlFinish;

	/**
	 * There is one card for each page that is not null, named by the page's index.
	 */
	private final JPanel m_pnlPages = new JPanel(new CardLayout());
	private WizardData m_data;
	private JButton m_btnBack;
	private JButton m_btnNext;
	private JButton m_btnFinish;
	private boolean m_bDynamicSize;

	public Wizard(Component parent, Adapter adapter)
	{
		super(parent, adapter, null, com.f1j.stdgui.tools.Resources.getResources(adapter.getGroup()),
				true, com.f1j.stdgui.tools.Resources.rscTabWizardDialog, com.f1j.stdgui.tools.Resources.rscTabWizardDialog);
	}

	/** Creates the pages and the state of the wizard. */
	protected abstract WizardData createWizardData();

	public WizardData getWizardData()
	{
		// Created on first use and kept from then on, so every caller shares one set of pages.
		if (m_data == null)
			m_data = createWizardData();
		return m_data;
	}

	/** Whether the wizard fits its size to each page. */
	public void setDynamicSize(boolean b)
	{
		m_bDynamicSize = b;
	}

	/** The undo edit Finish records; none by default. */
	protected UndoableEdit createUndo()
	{
		return null;
	}

	public JComponent createCustomControl(RscDialog rscControl)
	{
		// The pages panel takes the place of the layout's tab pane control.
		if (rscControl.m_nID == kPagesID)
			return m_pnlPages;
		return super.createCustomControl(rscControl);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_btnBack = getJButton(kBackID);
		m_btnNext = getJButton(kNextID);
		m_btnFinish = getJButton(kFinishID);
		WizardData data = getWizardData();
		for (int i = 0; i < data.getWizardPageCount(); i++)
		{
			WizardPage page = data.getWizardPage(i);
			// A null slot gets no card. onNext and onBack skip such slots.
			if (page != null)
			{
				page.layoutContainer();
				m_pnlPages.add(page, Integer.toString(i));
			}
		}
	}

	public void init() throws Throwable
	{
		switchPage(false);
	}

	/**
	 * Shows the current page of the wizard data; unless an error is being shown there, the page
	 * is loaded first.
	 */
	public void switchPage(boolean bError)
	{
		WizardData data = getWizardData();
		WizardPage page = data.getCurrentPage();
		if (page == null)
			return;
		// When showing an error, the page keeps the values the user left, so it is not loaded
		// again.
		if (!bError)
		{
			try
			{
				page.initPage(data);
			}
			catch (Throwable t)
			{
				// A failure to load the page is reported, and the page is still shown.
				handleException(t);
			}
		}
		((CardLayout) m_pnlPages.getLayout()).show(m_pnlPages, Integer.toString(data.getCurrentIndex()));
		updateButtons();
		// The size follows the page only once the dialog is on screen; before that the initial
		// layout sizes it.
		if (m_bDynamicSize && isShowing())
			repack();
		JComponent focus = page.getFocusControl();
		if (focus != null)
			focus.requestFocus();
		// Runs last, once the page is shown and focus has been asked for.
		page.afterInitPage();
	}

	/** Enables the buttons as the wizard data says. */
	public void updateButtons()
	{
		WizardData data = getWizardData();
		if (m_btnBack != null)
			m_btnBack.setEnabled(data.isBack());
		if (m_btnNext != null)
			m_btnNext.setEnabled(data.isNext());
		if (m_btnFinish != null)
			m_btnFinish.setEnabled(data.isFinish());
		// Unlike the other buttons, the Cancel button is expected to always exist.
		getCancelButton().setEnabled(data.isCancel());
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		WizardPage page = getWizardData().getCurrentPage();
		try
		{
			if (src == m_btnNext && page != null)
			{
				// The page moves the current index itself. The page switches only when it returns
				// true, and an exception keeps the wizard on the page.
				if (page.onNext())
					switchPage(false);
				return;
			}
			if (src == m_btnBack && page != null)
			{
				if (page.onBack())
					switchPage(false);
				return;
			}
		}
		catch (Throwable t)
		{
			handleException(t);
			return;
		}
		if (src == m_btnFinish)
		{
			// The flag holds only for the length of okClicked and is cleared even when it throws,
			// so pages can tell Finish from Next.
			getWizardData().setFinishing(true);
			try
			{
				okClicked();
			}
			finally
			{
				getWizardData().setFinishing(false);
			}
			return;
		}
		super.actionPerformed(e);
	}

	/** Applies the page shown and then the wizard, as one undo edit. */
	protected boolean applyData()
	{
		// The edit is made before anything is applied, and only when the controller wants edits.
		UndoableEdit edit = wantsUndoableEdit() ? createUndo() : null;
		WizardPage page = getWizardData().getCurrentPage();
		try
		{
			// If the page refuses or fails, the wizard's own data is not applied and no edit is
			// recorded.
			if (page != null && !page.advance())
				return false;
		}
		catch (Throwable t)
		{
			handleException(t);
			return false;
		}
		if (!super.applyData())
			return false;
		// The edit is recorded only when both the page and the wizard applied.
		fireUndoableEdit(edit);
		return true;
	}
}
