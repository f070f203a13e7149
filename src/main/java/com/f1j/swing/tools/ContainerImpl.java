package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel inside a dialog whose controls come from a dialog resource: a tab of a tab dialog, a
 * wizard page or a chooser. The layout is built by initLayout, the values are loaded by init and
 * applied by set. The panel listens to its own controls and passes their events on to the
 * listeners its parent registered.
 */
public abstract class ContainerImpl extends javax.swing.JPanel implements Container
{
	private final Container m_parent;
	private RscBase m_rsc;
	private int m_nIDLayout;
	private int m_nIDText;
	private DialogResourceManager m_rscManager;
	private Insets m_insets;
	private String m_strTitle;
	private boolean m_bLayoutDone;
	private boolean m_bModified;
	private boolean m_bInited;
	private boolean m_bActiveInited;
	private boolean m_bFirstTimeInit = true;
	private final Vector m_vctListeners = new Vector();
	private TestCaseAPI m_testCaseAPI;

	public ContainerImpl(Container parent, RscBase rsc)
	{
		// Minus one for both ids means no layout resource; getTitle then reads no caption from the
		// resources.
		this(parent, rsc, -1, -1);
	}

	public ContainerImpl(Container parent, RscBase rsc, int nID)
	{
		// One id serves as both the layout and the text and help id.
		this(parent, rsc, nID, nID);
	}

	public ContainerImpl(Container parent, RscBase rsc, int nIDLayout, int nIDText)
	{
		m_parent = parent;
		m_rsc = rsc;
		m_nIDLayout = nIDLayout;
		m_nIDText = nIDText;
		// Dialog base units come from the font (getDlgBaseUnits), so the layout scales like the
		// parent's. A non-component parent leaves the font null, and AWT then takes the font of
		// the enclosing container.
		setFont(parent instanceof java.awt.Component ? ((java.awt.Component) parent).getFont() : null);
	}

	/** Sets the ids of the layout and of its texts. */
	public void setResources(int nIDLayout, int nIDText)
	{
		m_nIDLayout = nIDLayout;
		m_nIDText = nIDText;
	}

	public int getLayoutID()
	{
		return m_nIDLayout;
	}

	public int getHelpID()
	{
		return m_nIDText;
	}

	public Container getParentContainer()
	{
		return m_parent;
	}

	// ----- lifecycle ------------------------------------------------------

	/** Builds the controls from the layout resource. */
	protected void initLayout()
	{
		// The controls are created and attached to this panel. Their events come back through
		// getListener, which is this panel.
		m_rscManager = new DialogResourceManager(this, m_nIDLayout, m_nIDText);
		m_rscManager.init(new Insets(0, 0, 0, 0));
		m_bLayoutDone = true;
	}

	/** Builds the layout once. */
	public void layoutContainer()
	{
		if (!m_bLayoutDone)
		{
			// afterInitLayout runs only after initLayout, so overrides can rely on every control
			// existing. The guard makes both run at most once.
			initLayout();
			afterInitLayout();
			m_bLayoutDone = true;
		}
	}

	public boolean isLayoutDone()
	{
		return m_bLayoutDone;
	}

	protected void afterInitLayout()
	{
	}

	/** Loads the values into the controls. */
	public void init() throws Throwable
	{
	}

	/** Applies the values of the controls. */
	public void set() throws Throwable
	{
	}

	/** Enables the controls that depend on others. */
	protected void enableComponents()
	{
	}

	/** Called when the text of a control changed. */
	public void textUpdated()
	{
	}

	protected JComponent getFocusControl()
	{
		return m_rscManager == null ? null : m_rscManager.getFocusControl();
	}

	/**
	 * Loads the container the first time it is shown, or again once it was marked for it.
	 * Returns false when loading failed.
	 */
	protected boolean becomingActive()
	{
		layoutContainer();
		// Values are loaded on the first activation and again after setInited(false) or
		// setActiveInited(false).
		if (!m_bInited || !m_bActiveInited)
		{
			try
			{
				init();
			}
			catch (Throwable t)
			{
				// The flags are left unset, so a failed load is tried again the next time the
				// container becomes active.
				handleException(t);
				return false;
			}
			m_bInited = true;
			m_bActiveInited = true;
			// Cleared only after a successful load, so isFirstTimeInit stays true through failed
			// attempts.
			m_bFirstTimeInit = false;
			// Runs after the values are in, so controls that depend on others are enabled to match
			// the loaded values.
			enableComponents();
		}
		// Focus is requested on every activation, even when nothing was reloaded.
		JComponent focus = getFocusControl();
		if (focus != null)
			focus.requestFocus();
		return true;
	}

	/** Returns whether the container may be left. */
	protected boolean becomingInActive()
	{
		return checkBecomingInActive();
	}

	protected boolean checkBecomingInActive()
	{
		return true;
	}

	/** Called when the dialog closes. */
	protected void windowClosed()
	{
	}

	public boolean isInited()
	{
		return m_bInited;
	}

	public void setInited(boolean b)
	{
		m_bInited = b;
		// Clearing inited also forces a reload on the next activation. Setting it true leaves the
		// active flag alone.
		if (!b)
			m_bActiveInited = false;
	}

	/** Marks the values to be loaded again the next time the container becomes active. */
	public void setActiveInited(boolean b)
	{
		m_bActiveInited = b;
	}

	public boolean isActiveInited()
	{
		return m_bActiveInited;
	}

	/** True until the container has been loaded once. */
	public boolean isFirstTimeInit()
	{
		return m_bFirstTimeInit;
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	public void setModified(boolean bModified)
	{
		m_bModified = bModified;
		// Only true travels up: clearing this panel's flag never clears the parent's. The this
		// check stops a container that is its own parent from recursing forever.
		if (bModified && m_parent != null && m_parent != this)
			m_parent.setModified(true);
	}

	// ----- DialogResourceContainer ----------------------------------------

	public Dimension getDlgBaseUnits()
	{
		return DlgUnits.getBaseUnits(getFont());
	}

	public RscBase getResources()
	{
		return m_rsc;
	}

	public void setResources(RscBase rsc)
	{
		m_rsc = rsc;
	}

	public void setInsets(Insets insets)
	{
		m_insets = insets;
	}

	public Insets getInsets()
	{
		Insets in = super.getInsets();
		// The extra insets are added on top of the border's insets rather than replacing them.
		if (m_insets != null)
		{
			in.top += m_insets.top;
			in.left += m_insets.left;
			in.bottom += m_insets.bottom;
			in.right += m_insets.right;
		}
		return in;
	}

	public String getTitle()
	{
		// The caption is the layout id's string, read once and cached. A title set with setTitle
		// takes precedence, and a cached null is looked up again.
		if (m_strTitle == null && m_rsc != null && m_nIDLayout != -1)
			m_strTitle = m_rsc.getString(m_nIDLayout);
		return m_strTitle;
	}

	public void setTitle(String strTitle)
	{
		m_strTitle = strTitle;
		java.awt.Container p = getParent();
		// Inside a tabbed pane the tab text follows the title; a null title shows as an empty tab.
		if (p instanceof JTabbedPane)
		{
			int i = ((JTabbedPane) p).indexOfComponent(this);
			if (i >= 0)
				((JTabbedPane) p).setTitleAt(i, strTitle == null ? "" : strTitle);
		}
	}

	public JButton getOkButton()
	{
		return getDialog().getOkButton();
	}

	public JButton getCancelButton()
	{
		return getDialog().getCancelButton();
	}

	public JButton getApplyButton()
	{
		return getDialog().getApplyButton();
	}

	/** Controls of type custom are made here; subclasses make theirs and call this for others. */
	public JComponent createCustomControl(RscDialog rscControl)
	{
		// Any custom control the subclass does not handle becomes an empty panel.
		return new javax.swing.JPanel();
	}

	public java.awt.Container getContentPane()
	{
		return this;
	}

	public EventListener getListener()
	{
		// Controls built from the layout report to this panel, which is why it implements the
		// control listener methods below.
		return this;
	}

	public DialogResourceManager getResourceManager()
	{
		return m_rscManager;
	}

	protected GridManager createGridManager()
	{
		return new GridManager();
	}

	// ----- Container --------------------------------------------------------

	public Group getGroup()
	{
		// Group, adapter and dialog always come from the parent, so these need a non-null parent.
		return m_parent.getGroup();
	}

	public com.f1j.swing.common.Adapter getAdapter()
	{
		// The parent's adapter must be a com.f1j.swing.common.Adapter, or this cast throws.
		return (com.f1j.swing.common.Adapter) m_parent.getAdapter();
	}

	public Dialog getDialog()
	{
		return m_parent.getDialog();
	}

	public String getImplString(int id)
	{
		return m_rsc.getString(id);
	}

	public RscBase getToolsResources()
	{
		return com.f1j.stdgui.tools.Resources.getResources(getGroup());
	}

	public String getToolsString(int id)
	{
		return getToolsResources().getString(id);
	}

	public void getLock()
	{
		getGroup().getLock();
	}

	public void releaseLock()
	{
		getGroup().releaseLock();
	}

	public void handleException(Throwable t)
	{
		getDialog().handleException(t);
	}

	public void showError(Throwable t)
	{
		getDialog().showError(t);
	}

	public void showError(String strMessage)
	{
		getDialog().showError(strMessage);
	}

	/** Asks a yes or no question in the dialog; returns the JOptionPane answer. */
	public int showConfirm(String strMessage)
	{
		Dialog dlg = getDialog();
		// Without a dialog, a plain confirm box with an empty title is shown over this panel.
		if (dlg != null)
			return dlg.showConfirm(strMessage);
		return OptionPane.showConfirmDialog(this, strMessage, "", javax.swing.JOptionPane.YES_NO_OPTION);
	}

	/** Splits a resource string of several items into the items. */
	public static String[] tokenize(String s)
	{
		return DialogResourceManager.tokenize(s);
	}

	public void showMessage(String strMessage)
	{
		getDialog().showMessage(strMessage);
	}

	public DialogDataException createDialogDataException()
	{
		DialogDataException e = new DialogDataException();
		e.setGroup(getGroup());
		return e;
	}

	public void throwDialogDataException(JComponent c) throws DialogDataException
	{
		DialogDataException e = new DialogDataException(c, com.f1j.stdgui.tools.Resources.class, com.f1j.stdgui.tools.Resources.rscErrInvalidValue);
		e.setGroup(getGroup());
		throw e;
	}

	public void throwDialogDataException(JComponent c, Class rscClass, int nRscID)
		throws DialogDataException
	{
		DialogDataException e = new DialogDataException(c, rscClass, nRscID);
		e.setGroup(getGroup());
		throw e;
	}

	public void throwSilentException() throws Dialog.SilentException
	{
		throw new Dialog.SilentException();
	}

	/** Creates a font chooser that shows the parts of a font the flags select. */
	public FontChooser createFontChooser(Container parent, int nFlags)
	{
		return new FontChooser(parent, nFlags);
	}

	/** Creates a number format chooser offering the given formats. */
	public NumberFormatChooser createNumberFormatChooser(Container parent, int nFlags, Object[] formats)
	{
		return new NumberFormatChooser(parent, nFlags, formats);
	}

	public ScrollListCheckBox createScrollListCheckBox(int nVisibleRows)
	{
		return new ScrollListCheckBox(nVisibleRows);
	}

	public static int text2Int(javax.swing.JTextField tf) throws F1Exception
	{
		return Dialog.text2Int(tf);
	}

	public static double text2Double(javax.swing.JTextField tf) throws F1Exception
	{
		return Dialog.text2Double(tf);
	}

	/** Enables or disables a panel and everything in it. */
	public static void enablePanel(java.awt.Component c, boolean bEnable)
	{
		Dialog.enablePanel(c, bEnable);
	}

	/** Enables or disables a control together with its label. */
	public static void enableControls(java.awt.Component label, java.awt.Component ctl, boolean bEnable)
	{
		Dialog.enableControls(label, ctl, bEnable);
	}

	/** Shows or hides a control together with its label. */
	public static void showControls(java.awt.Component ctl, java.awt.Component label, boolean bShow)
	{
		if (ctl != null)
			ctl.setVisible(bShow);
		if (label != null)
			label.setVisible(bShow);
	}

	// ----- control access -----------------------------------------------------

	public JComponent getCtl(int id)
	{
		// The control getters need the layout built first; before initLayout the manager is null.
		return m_rscManager.getCtl(id);
	}

	public JComponent getCtrl(int id)
	{
		return m_rscManager.getCtl(id);
	}

	public JButton getJButton(int id)
	{
		return m_rscManager.getJButton(id);
	}

	public CheckBox getJCheckBox(int id)
	{
		return m_rscManager.getJCheckBox(id);
	}

	public CheckBox getCheckBox(int id)
	{
		return m_rscManager.getCheckBox(id);
	}

	public javax.swing.JComboBox getJComboBox(int id)
	{
		return m_rscManager.getJComboBox(id);
	}

	public Label getLabel(int id)
	{
		return m_rscManager.getLabel(id);
	}

	public javax.swing.JPanel getJPanel(int id)
	{
		return m_rscManager.getJPanel(id);
	}

	public Panel getPanel(int id)
	{
		return m_rscManager.getPanel(id);
	}

	public JRadioButton getJRadioButton(int id)
	{
		return m_rscManager.getJRadioButton(id);
	}

	public javax.swing.JSlider getJSlider(int id)
	{
		return m_rscManager.getJSlider(id);
	}

	public javax.swing.JTextField getJTextField(int id)
	{
		return m_rscManager.getJTextField(id);
	}

	public JTextFieldList getJTextFieldList(int id)
	{
		return m_rscManager.getJTextFieldList(id);
	}

	public NumberWheel getNumberWheel(int id)
	{
		return m_rscManager.getNumberWheel(id);
	}

	public ScrollList getScrollList(int id)
	{
		return m_rscManager.getScrollList(id);
	}

	public ScrollText getScrollText(int id)
	{
		return m_rscManager.getScrollText(id);
	}

	public TitleFrame getTitleFrame(int id)
	{
		return m_rscManager.getTitleFrame(id);
	}

	public TitlePanel getTitlePanel(int id)
	{
		return m_rscManager.getTitlePanel(id);
	}

	public LineCtl getLine(int id)
	{
		return m_rscManager.getLine(id);
	}

	// ----- listeners ------------------------------------------------------------

	public void addListener(EventListener l)
	{
		// Null, this panel and duplicates are ignored. Excluding this panel keeps forwarded events
		// from coming back into it.
		if (l != null && l != this && !m_vctListeners.contains(l))
			m_vctListeners.addElement(l);
	}

	public void removeListener(EventListener l)
	{
		m_vctListeners.removeElement(l);
	}

	private Object[] listeners()
	{
		// Dispatch works on a copy, so a listener may add or remove listeners while an event is
		// being passed on.
		return m_vctListeners.toArray();
	}

	public void actionPerformed(ActionEvent e)
	{
		// The panel is marked modified and dependent controls are enabled before the listeners
		// run, so they see the updated state.
		setModified(true);
		enableComponents();
		Object[] ls = listeners();
		for (int i = 0; i < ls.length; i++)
			if (ls[i] instanceof ActionListener)
				((ActionListener) ls[i]).actionPerformed(e);
	}

	public void stateChanged(ChangeEvent e)
	{
		// Unlike the action and selection events, a change event does not call enableComponents.
		setModified(true);
		Object[] ls = listeners();
		for (int i = 0; i < ls.length; i++)
			if (ls[i] instanceof ChangeListener)
				((ChangeListener) ls[i]).stateChanged(e);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate selections, such as while the mouse is being dragged, are skipped; only the
		// final one counts.
		if (e.getValueIsAdjusting())
			return;
		setModified(true);
		enableComponents();
		Object[] ls = listeners();
		for (int i = 0; i < ls.length; i++)
			if (ls[i] instanceof ListSelectionListener)
				((ListSelectionListener) ls[i]).valueChanged(e);
	}

	public void insertUpdate(DocumentEvent e)
	{
		documentChanged(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		documentChanged(e);
	}

	/**
	 * Attribute changes leave the text as it is, so they neither mark the panel modified nor reach
	 * the listeners.
	 */
	public void changedUpdate(DocumentEvent e)
	{
	}

	private void documentChanged(DocumentEvent e)
	{
		setModified(true);
		textUpdated();
		Object[] ls = listeners();
		for (int i = 0; i < ls.length; i++)
			if (ls[i] instanceof DocumentListener)
			{
				// Only insertUpdate and removeUpdate lead here, so any type other than INSERT is a
				// removal.
				if (e.getType() == DocumentEvent.EventType.INSERT)
					((DocumentListener) ls[i]).insertUpdate(e);
				else
					((DocumentListener) ls[i]).removeUpdate(e);
			}
	}

	public void focusGained(FocusEvent e)
	{
	}

	public void focusLost(FocusEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	// ----- test access ------------------------------------------------------------

	protected TestCaseAPI createTestCaseAPI()
	{
		return new TestCaseAPIImpl();
	}

	public TestCaseAPI getTestCaseAPI()
	{
		// Created on first use and then reused.
		if (m_testCaseAPI == null)
			m_testCaseAPI = createTestCaseAPI();
		return m_testCaseAPI;
	}

	/** Test access to the named controls of this container. */
	public class TestCaseAPIImpl implements TestCaseAPI
	{
		public TestCaseAPIImpl()
		{
		}

		public void setItemText(String name, String strVal)
		{
			// Looks the control up by its component name anywhere inside this panel.
			Dialog.setText(Dialog.findNamed(ContainerImpl.this, name), strVal);
		}

		public String getItemText(String name)
		{
			return Dialog.getText(Dialog.findNamed(ContainerImpl.this, name));
		}
	}
}
