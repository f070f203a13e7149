package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.UndoableEdit;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * A dialog of tabs. Each tab is loaded when it is first selected; OK and Apply apply every tab
 * that was loaded and changed, then call afterSetTabs, within one undo edit. A tab that throws
 * while applying is brought to front with the failing control focused.
 */
public abstract class TabDialog extends Dialog
{
	private final JTabbedPane m_tabbedPane = new JTabbedPane();
	private final Vector m_vctTabs = new Vector();
	private String m_strTitle;
	private int m_nErrorTab = -1;
	private int m_nDefaultTabIndex = -1;
	private int m_nCurrentTab = -1;
	private boolean m_bSwitching;

	public TabDialog(Component parent, Adapter adapter, Group group, boolean modal, String strTitle)
	{
		// With no group, the adapter's group picks the resources, so the adapter must then be
		// non-null.
		super(parent, adapter, group, com.f1j.stdgui.tools.Resources.getResources(
				group != null ? group : adapter.getGroup()), modal, com.f1j.stdgui.tools.Resources.rscTabDialog, com.f1j.stdgui.tools.Resources.rscTabDialog);
		initTitle(strTitle);
	}

	public TabDialog(Component parent, Adapter adapter, boolean modal, String strTitle)
	{
		this(parent, adapter, null, modal, strTitle);
	}

	public TabDialog(Component parent, Adapter adapter, boolean modal, String strTitle, boolean bResizable)
	{
		this(parent, adapter, null, modal, strTitle);
		setResizable(bResizable);
	}

	/**
	 * A tab dialog whose title comes from the given resources.
	 */
	public TabDialog(Component parent, Adapter adapter, boolean modal, RscBase rsc, int nIDTitle,
			int nIDDialog, int nIDHelp)
	{
		this(parent, adapter, null, modal, rsc, nIDTitle, nIDDialog, nIDHelp);
	}

	public TabDialog(Component parent, Adapter adapter, Group group, boolean modal, RscBase rsc,
			int nIDTitle, int nIDDialog, int nIDHelp)
	{
		this(parent, adapter, group, modal, rsc.getString(nIDTitle));
	}

	private void initTitle(String strTitle)
	{
		m_strTitle = strTitle;
		if (strTitle != null)
			setTitle(strTitle);
		// The dialog hears the pane's selection changes in stateChanged.
		m_tabbedPane.addChangeListener(this);
	}

	public JTabbedPane getTabbedPane()
	{
		return m_tabbedPane;
	}

	public JComponent createCustomControl(RscDialog rscControl)
	{
		if (rscControl.m_nID == com.f1j.stdgui.tools.Resources.ctlTabPane)
			return m_tabbedPane;
		return super.createCustomControl(rscControl);
	}

	// ----- tabs ----------------------------------------------------------------------

	public void addTab(Tab tab)
	{
		m_vctTabs.addElement(tab);
		// Before the layout is built, tabs are only recorded; initLayout inserts them in this
		// order.
		if (isLayoutBuilt())
			insertTab(tab);
	}

	private void insertTab(Tab tab)
	{
		tab.layoutContainer();
		String title = tab.getTitle();
		m_tabbedPane.addTab(title == null ? "" : title, tab);
	}

	public void removeTab(Tab tab)
	{
		m_vctTabs.removeElement(tab);
		m_tabbedPane.remove(tab);
	}

	/** Returns the position of the tab, or -1. */
	public int findTab(Tab tab)
	{
		return m_vctTabs.indexOf(tab);
	}

	public Tab getTab(int index)
	{
		return (Tab) m_vctTabs.elementAt(index);
	}

	public int getTabCount()
	{
		return m_vctTabs.size();
	}

	/** Enables or disables the page of a tab (a disabled page cannot be chosen). */
	public void enableTab(Tab tab, boolean bEnable)
	{
		int i = m_tabbedPane.indexOfComponent(tab);
		if (i >= 0)
			m_tabbedPane.setEnabledAt(i, bEnable);
	}

	public Tab getSelectedTab()
	{
		Component c = m_tabbedPane.getSelectedComponent();
		return c instanceof Tab ? (Tab) c : null;
	}

	/** Marks every tab to be loaded again when it is next selected. */
	protected void markAllTabsForInit()
	{
		for (int i = 0; i < m_vctTabs.size(); i++)
			getTab(i).setInited(false);
	}

	public void setTabsModified(boolean bModified)
	{
		for (int i = 0; i < m_vctTabs.size(); i++)
			getTab(i).setModified(bModified);
		setModified(bModified);
	}

	/** The tab shown when an error occurs while applying; -1 for the tab that failed. */
	public void setErrorTab(int index)
	{
		m_nErrorTab = index;
	}

	public void setDefaultTabIndex(int index)
	{
		m_nDefaultTabIndex = index;
	}

	/** The tab selected when the dialog opens; subclasses may remember it between openings. */
	protected int getDefaultIndex()
	{
		return m_nDefaultTabIndex < 0 ? 0 : m_nDefaultTabIndex;
	}

	protected void setDefaultIndex(int index)
	{
		m_nDefaultTabIndex = index;
	}

	// ----- lifecycle ------------------------------------------------------------------

	private boolean m_bLayoutBuilt;

	private boolean isLayoutBuilt()
	{
		return m_bLayoutBuilt;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_bLayoutBuilt = true;
		if (m_strTitle != null)
			setTitle(m_strTitle);
		// Inserting into the pane selects the first tab and fires a change. The flag keeps
		// stateChanged from loading that tab before init.
		m_bSwitching = true;
		try
		{
			for (int i = 0; i < m_vctTabs.size(); i++)
				insertTab(getTab(i));
		}
		finally
		{
			m_bSwitching = false;
		}
	}

	/** Selects and loads the default tab. */
	public void init() throws Throwable
	{
		if (m_vctTabs.isEmpty())
			return;
		// An explicit default index wins, and getDefaultIndex, which subclasses may override, is
		// asked only otherwise. An index out of range falls back to the first tab.
		int index = m_nDefaultTabIndex >= 0 ? m_nDefaultTabIndex : getDefaultIndex();
		if (index < 0 || index >= m_vctTabs.size())
			index = 0;
		// The tab is selected with the flag set so stateChanged does not load it; it is loaded
		// once below.
		m_bSwitching = true;
		try
		{
			m_tabbedPane.setSelectedIndex(index);
		}
		finally
		{
			m_bSwitching = false;
		}
		m_nCurrentTab = index;
		getTab(index).becomingActive();
	}

	protected javax.swing.JComponent getFocusControl()
	{
		Tab tab = getSelectedTab();
		return tab != null ? tab.getFocusControl() : super.getFocusControl();
	}

	/** Switching tabs: the old tab must agree to be left and the new one must load. */
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource() != m_tabbedPane)
		{
			// The dialog also hears other controls' change events, and those go to the base
			// dialog.
			super.stateChanged(e);
			return;
		}
		if (m_bSwitching)
			return;
		int newIndex = m_tabbedPane.getSelectedIndex();
		if (newIndex == m_nCurrentTab || newIndex < 0)
			return;
		m_bSwitching = true;
		try
		{
			Tab old = m_nCurrentTab >= 0 && m_nCurrentTab < m_vctTabs.size() ? getTab(m_nCurrentTab) : null;
			// A tab that refuses to be left is selected again, and the flag swallows the event of
			// that reselection.
			if (old != null && !old.becomingInActive())
			{
				m_tabbedPane.setSelectedIndex(m_nCurrentTab);
				return;
			}
			Tab tab = (Tab) m_tabbedPane.getComponentAt(newIndex);
			// When the new tab fails to load, the selection goes back to the old one. With no old
			// tab, the new tab stays selected.
			if (!tab.becomingActive() && old != null)
			{
				m_tabbedPane.setSelectedIndex(m_nCurrentTab);
				return;
			}
			// m_nCurrentTab is a position in m_vctTabs. It matches the pane index because tabs
			// enter the pane in vector order.
			m_nCurrentTab = m_vctTabs.indexOf(tab);
			setDefaultIndex(m_nCurrentTab);
		}
		finally
		{
			m_bSwitching = false;
		}
	}

	/** Creates the undo edit that covers applying the tabs; none by default. */
	protected UndoableEdit createUndoableEdit() throws F1Exception
	{
		return null;
	}

	/** Called after all tabs were applied. */
	protected void afterSetTabs()
	{
	}

	public void set() throws Throwable
	{
		Tab current = getSelectedTab();
		// Checked first, so nothing is applied when the current tab will not be left.
		if (current != null && !current.becomingInActive())
			throw new SilentException();
		// The edit is made before any tab applies its values and is fired only after all tabs and
		// afterSetTabs succeed; when a tab throws, it is never fired.
		UndoableEdit edit = wantsUndoableEdit() ? createUndoableEdit() : null;
		for (int i = 0; i < m_vctTabs.size(); i++)
		{
			Tab tab = getTab(i);
			try
			{
				tab.setTab();
			}
			catch (Throwable t)
			{
				// selectTab ignores an out-of-range index, leaving the selection as it is.
				int index = m_nErrorTab >= 0 ? m_nErrorTab : i;
				selectTab(index);
				throw t;
			}
		}
		afterSetTabs();
		fireUndoableEdit(edit);
	}

	private void selectTab(int index)
	{
		if (index < 0 || index >= m_vctTabs.size())
			return;
		// The flag skips the leave and load checks, so the tab is shown as it is, without loading.
		m_bSwitching = true;
		try
		{
			m_tabbedPane.setSelectedComponent(getTab(index));
			m_nCurrentTab = index;
		}
		finally
		{
			m_bSwitching = false;
		}
	}

	/** Brings the tab holding the control to front. */
	protected void showComponent(JComponent c)
	{
		for (int i = 0; i < m_vctTabs.size(); i++)
			if (javax.swing.SwingUtilities.isDescendingFrom(c, getTab(i)))
			{
				if (m_tabbedPane.getSelectedComponent() != getTab(i))
					selectTab(i);
				return;
			}
	}

	public void windowClosed(WindowEvent e)
	{
		for (int i = 0; i < m_vctTabs.size(); i++)
			getTab(i).windowClosed();
		super.windowClosed(e);
	}

	// ----- test access ------------------------------------------------------------------

	protected TestCaseAPI createTestCaseAPI()
	{
		return new TestCaseAPIImpl();
	}

	/** Test access that can also switch tabs. */
	public class TestCaseAPIImpl extends Dialog.TestCaseAPIImpl
	{
		public TestCaseAPIImpl()
		{
		}

		public void switchTab(int index)
		{
			// Without the flag set, this runs the same checks as a user click.
			m_tabbedPane.setSelectedIndex(index);
		}

		public Tab getTab(int index)
		{
			return TabDialog.this.getTab(index);
		}
	}
}
