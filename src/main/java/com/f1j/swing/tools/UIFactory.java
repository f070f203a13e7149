package com.f1j.swing.tools;

import com.f1j.mvc.Controller;
import com.f1j.mvc.UndoableEdit;
import com.f1j.swing.common.Panel;
import com.f1j.ui.UIEvent;
import com.f1j.ui.UIListener;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Base of the factories that give a panel its user interface: they receive its UI events
 * (double clicks, right clicks), show the popup menus and dialogs, and carry out the commands of
 * those menus as the panel's command listener.
 */
public abstract class UIFactory implements UIListener, CommandListener, javax.swing.event.PopupMenuListener
{
	/** The panel this factory serves. */
	protected Panel m_jPanel;

	/** The resources holding the menus and strings of this factory. */
	protected RscBase m_rscImpl;

	private DialogTracker m_dlgTracker;

	public UIFactory(Panel panel)
	{
		// Without resources, doPopupMenu has no menus to build from.
		this(panel, null);
	}

	public UIFactory(Panel panel, RscBase rscImpl)
	{
		m_jPanel = panel;
		m_rscImpl = rscImpl;
	}

	/** Releases the panel; the factory is not used afterwards. */
	public void destroy()
	{
		// Only the dialog tracker is dropped, so showDialog afterwards shows dialogs directly.
		m_dlgTracker = null;
	}

	public Panel getPanel()
	{
		return m_jPanel;
	}

	public RscBase getResources()
	{
		return m_rscImpl;
	}

	public Group getGroup()
	{
		// The panel must have an adapter here. The undo methods below do check for a missing one.
		return m_jPanel.getAdapter().getGroup();
	}

	public void getLock()
	{
		m_jPanel.getLock();
	}

	public void releaseLock()
	{
		m_jPanel.releaseLock();
	}

	public void setDlgTracker(DialogTracker tracker)
	{
		m_dlgTracker = tracker;
	}

	public DialogTracker getDlgTracker()
	{
		return m_dlgTracker;
	}

	// ----- UIListener ------------------------------------------------------------------

	public void actionPerformed(UIEvent event)
	{
	}

	// ----- CommandListener ---------------------------------------------------------------

	public boolean onCommand(int nID, int nIndex, Component sender)
	{
		// The base factory handles no command.
		return false;
	}

	public boolean updateCommandUI(CommandUI commandUI, Component sender)
	{
		return false;
	}

	/** Refreshes the cached state the command states are computed from. */
	public void updateCommandUIInfo() throws Throwable
	{
	}

	public void beforeUpdateCommandUI(int nMenuID)
	{
		// Any failure, including one from getLock, is swallowed so that updating the commands goes
		// on. releaseLock runs only once getLock has returned, even when updateCommandUIInfo
		// throws.
		try
		{
			getLock();
			try
			{
				updateCommandUIInfo();
			}
			finally
			{
				releaseLock();
			}
		}
		catch (Throwable t)
		{
		}
	}

	public void afterUpdateCommandUI(int nMenuID)
	{
	}

	public int getCommandListCount(int nID)
	{
		return 0;
	}

	public RscAccelerator getDynamicAccelerators()
	{
		return null;
	}

	// ----- menus and dialogs ---------------------------------------------------------------

	/** Shows the popup menu of the given layout at a point of the panel. */
	public void doPopupMenu(int nLayoutID, int nTextID, int x, int y)
	{
		MenuResourceManager mgr = new MenuResourceManager(getGroup(), m_rscImpl);
		JPopupMenu popup = mgr.createPopupMenu(this, nLayoutID, nTextID);
		// When the layout gives no menu, nothing is shown and no listener is added.
		if (popup == null)
			return;
		// The factory stops listening when the menu closes, so the menu stops calling the factory
		// once it is closed.
		popup.addPopupMenuListener(this);
		popup.show(m_jPanel, x, y);
	}

	/** Called before a popup menu of the factory opens. */
	public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e)
	{
	}

	/** Called when a popup menu of the factory closes; it stops listening to it. */
	public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e)
	{
		if (e.getSource() instanceof javax.swing.JPopupMenu)
			((javax.swing.JPopupMenu) e.getSource()).removePopupMenuListener(this);
	}

	public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e)
	{
	}

	/**
	 * The undoable edit recording a command, null when the command is not undoable or no edit
	 * is wanted.
	 */
	public UndoableEdit createUndoableEdit(int nCommandID)
	{
		return null;
	}

	/** Shows a dialog, through the dialog tracker when there is one. */
	public void showDialog(Dialog dialog)
	{
		if (m_dlgTracker != null)
			m_dlgTracker.showDialog(dialog);
		else
			dialog.setVisible(true);
	}

	public void showError(Throwable t)
	{
		// A Dialog.SilentException shows no message box.
		if (t instanceof Dialog.SilentException)
			return;
		// Falls back from the localized message to the plain message and then to the class name,
		// so the box never shows an empty text.
		String msg = t.getLocalizedMessage();
		if (msg == null || msg.length() == 0)
			msg = t.getMessage();
		if (msg == null || msg.length() == 0)
			msg = t.getClass().getName();
		showError(msg);
	}

	public void showError(String strMessage)
	{
		// A null title leaves the title to OptionPane.
		OptionPane.showMessageDialog(m_jPanel, strMessage, null, JOptionPane.ERROR_MESSAGE);
	}

	/** Asks a yes or no question; returns the JOptionPane answer. */
	public int showConfirm(String strMessage)
	{
		return OptionPane.showConfirmDialog(m_jPanel, strMessage, null, JOptionPane.YES_NO_OPTION);
	}

	// ----- undo ----------------------------------------------------------------------------

	private Controller getPanelController()
	{
		// Null when the panel has no adapter. The undo methods then do nothing.
		return m_jPanel.getAdapter() == null ? null : m_jPanel.getAdapter().getController();
	}

	public boolean wantsUndoableEdit()
	{
		Controller c = getPanelController();
		return c != null && c.wantsUndoableEdit();
	}

	public void fireUndoableEdit(UndoableEdit edit)
	{
		// A null edit means no edit is wanted, as createUndoableEdit and Wizard.createUndo give.
		if (edit == null)
			return;
		Controller c = getPanelController();
		if (c != null)
			c.fireUndoableEdit(edit);
	}

	/** Forgets the undo history; used after changes that cannot be undone. */
	public void clearUndoableEdits()
	{
		Controller c = getPanelController();
		if (c != null && c.getUndoAdapter() != null)
			c.getUndoAdapter().clearUndoableEdits();
	}

	/**
	 * Carries out a change within an undo edit: the change runs under the lock, then the edit
	 * (made beforehand, null when none is wanted) is recorded.
	 */
	public abstract class UndoableEditWrapper
	{
		/**
		 * The edit is made before the change runs, so it can capture the state as it was before.
		 */
		private final UndoableEdit m_edit;

		public UndoableEditWrapper(UndoableEdit edit)
		{
			m_edit = edit;
		}

		protected abstract void doUndoableEdit() throws F1Exception;

		public void invoke() throws F1Exception
		{
			getLock();
			try
			{
				doUndoableEdit();
			}
			finally
			{
				releaseLock();
			}
			// The edit is recorded only when the change returns normally and only after the lock
			// is released. If doUndoableEdit throws, nothing is recorded.
			fireUndoableEdit(m_edit);
		}
	}
}
