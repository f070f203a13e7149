package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.Controller;
import com.f1j.mvc.UndoableEdit;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EventListener;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.JTextComponent;

/**
 * Base of the dialogs. The controls come from a dialog resource of the given resources; the
 * dialog builds them when it is first shown (initLayout), loads their values (init), and applies
 * them when OK or Apply is pressed (set). A DialogDataException thrown by set names the control
 * with the bad value: the dialog shows the message, puts the focus there and stays open.
 */
public abstract class Dialog extends JDialog implements Container, WindowListener, ComponentListener
{
	/** Thrown to stop applying the data without a message; the user was told already. */
	public static class SilentException extends RuntimeException
	{
		/**
		 * Unchecked so it can pass out of set without being declared. handleException and
		 * showError show nothing for it.
		 */
		public SilentException()
		{
		}
	}

	private final Component m_parent;
	private final Adapter m_adapter;
	private final Group m_group;
	private RscBase m_rsc;
	private final int m_nIDLayout;
	private final int m_nIDText;
	private DialogResourceManager m_rscManager;
	private JButton m_btnOK;
	private JButton m_btnCancel;
	private JButton m_btnApply;
	private Insets m_insets;
	private boolean m_bLayoutDone;
	/**
	 * Stays true unless OK succeeds, so closing any other way counts as canceled.
	 */
	private boolean m_bCanceled = true;
	private boolean m_bModified;
	private boolean m_bInited;
	private boolean m_bApplied;
	private boolean m_bParentFocusOnClose = true;
	private boolean m_bUndoDisabled;
	private boolean m_bClosing;
	private boolean m_bSaveLocation;
	private boolean m_bSaveSize;
	private final java.util.Vector m_vctListeners = new java.util.Vector();
	private TestCaseAPI m_testCaseAPI;

	private static final Properties s_props = new Properties();
	private static String s_strPropsFilename;

	static
	{
		try
		{
			// If the property cannot be read, the name stays null and loadProperties and
			// storeProperties do nothing.
			s_strPropsFilename = System.getProperty("user.home") + File.separator + ".f1j"
					+ File.separator + "f1j.dialogs.properties";
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * @param parent the component the dialog belongs to
	 * @param adapter the adapter of the view the dialog works on, or null
	 * @param group the group; null takes the adapter's
	 * @param rsc the resources holding the layout
	 * @param modal whether the dialog is modal
	 * @param nIDLayout the layout id, also the id of the caption
	 * @param nIDText the id of the texts and help
	 */
	public Dialog(Component parent, Adapter adapter, Group group, RscBase rsc, boolean modal,
			int nIDLayout, int nIDText)
	{
		super(getOwnerWindow(parent), modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
		m_parent = parent;
		m_adapter = adapter;
		// A null group falls back to the adapter's, and can still be null. getLock and releaseLock
		// allow that.
		m_group = group != null ? group : (adapter != null ? adapter.getGroup() : null);
		m_rsc = rsc;
		m_nIDLayout = nIDLayout;
		m_nIDText = nIDText;
		// Disposing on close goes with windowClosing, which routes the close box through
		// cancelClicked.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(this);
		if (parent != null && parent.getFont() != null)
			setFont(parent.getFont());
		RscBase tools = com.f1j.stdgui.tools.Resources.getResources(m_group);
		m_btnOK = new JButton(tools.getString(com.f1j.stdgui.tools.Resources.rscOkBtnLabel));
		m_btnCancel = new JButton(tools.getString(com.f1j.stdgui.tools.Resources.rscCancelBtnLabel));
		m_btnApply = new JButton(tools.getString(com.f1j.stdgui.tools.Resources.rscApplyBtnLabel));
		// Apply stays disabled until setModified(true).
		m_btnApply.setEnabled(false);
	}

	public Dialog(Component parent, Adapter adapter, RscBase rsc, boolean modal, int nIDLayout,
			int nIDText)
	{
		this(parent, adapter, null, rsc, modal, nIDLayout, nIDText);
	}

	/** The window a component is in; a window itself is its own. */
	static Window getOwnerWindow(Component c)
	{
		if (c == null)
			return null;
		if (c instanceof Window)
			return (Window) c;
		return SwingUtilities.getWindowAncestor(c);
	}

	// ----- lifecycle ------------------------------------------------------------

	/** Builds the controls from the layout resource. */
	protected void initLayout()
	{
		m_rscManager = new DialogResourceManager(this, m_nIDLayout, m_nIDText);
		m_rscManager.init();
	}

	protected void afterInitLayout()
	{
		JRootPane root = getRootPane();
		// OK becomes the default button only if the layout put it in the dialog.
		if (m_btnOK.getParent() != null)
			root.setDefaultButton(m_btnOK);
		// Escape cancels from any control in the window, not only the focused one.
		root.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				cancelClicked();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/** Loads the values into the controls. */
	public void init() throws Throwable
	{
	}

	/** Applies the values of the controls. */
	public void set() throws Throwable
	{
	}

	protected void enableComponents()
	{
	}

	public void textUpdated()
	{
	}

	protected JComponent getFocusControl()
	{
		return m_rscManager == null ? null : m_rscManager.getFocusControl();
	}

	/** Builds and loads the dialog before it is first shown. */
	protected void prepare()
	{
		if (!m_bLayoutDone)
		{
			// Set before building, so the layout is never built a second time, even if initLayout
			// throws.
			m_bLayoutDone = true;
			initLayout();
			afterInitLayout();
		}
		try
		{
			// m_bInited is set only when init succeeds. After a failure the error is reported and
			// the dialog is shown anyway.
			init();
			m_bInited = true;
		}
		catch (Throwable t)
		{
			handleException(t);
		}
		afterInit();
		enableComponents();
		// Loading values fires document and action events that mark the dialog modified; this
		// resets that and disables Apply.
		setModified(false);
		// Packed before positioning, so centring and the screen clamp use the final size.
		pack();
		setPosition();
		final JComponent focus = getFocusControl();
		if (focus != null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					focus.requestFocus();
				}
			});
	}

	public void show()
	{
		// Values are reloaded each time the dialog opens, not only the first time. The cancel and
		// closing flags are reset for the new session.
		if (!isVisible())
		{
			m_bCanceled = true;
			m_bClosing = false;
			prepare();
		}
		super.show();
	}

	/** Called after the values were loaded, before the dialog shows. */
	protected void afterInit()
	{
	}

	/** Whether the dialog opens where it was closed last time. */
	public void setSaveLocation(boolean b)
	{
		m_bSaveLocation = b;
	}

	/** Whether the dialog opens with the size it had when closed last time. */
	public void setSaveSize(boolean b)
	{
		m_bSaveSize = b;
	}

	/**
	 * Places the dialog: where it was last time when it remembers that, else centred over its
	 * parent.
	 */
	protected void setPosition()
	{
		Rectangle saved = getSavedBounds();
		// The saved size is applied first so the location clamp below uses it.
		if (saved != null && m_bSaveSize)
			setSize(saved.width, saved.height);
		if (saved != null && m_bSaveLocation)
		{
			// Only the saved position is used; the width and height are the current ones, clamped
			// to the screen.
			Rectangle r = new Rectangle(saved.x, saved.y, getWidth(), getHeight());
			checkBounds(r, getScreenBounds());
			setLocation(r.x, r.y);
			return;
		}
		Window owner = getOwner();
		// Centred over the parent if it is showing, else over the owner window, else on the
		// screen.
		if (owner != null && owner.isShowing())
			setLocationRelativeTo(m_parent != null && m_parent.isShowing() ? m_parent : owner);
		else
			setLocationRelativeTo(null);
	}

	public void setTopLeftPosition(int x, int y)
	{
		Rectangle r = new Rectangle(x, y, getWidth(), getHeight());
		checkBounds(r, getScreenBounds());
		setLocation(r.x, r.y);
	}

	/** Fits the dialog to its contents again. */
	public void repack()
	{
		invalidate();
		pack();
	}

	public boolean isInited()
	{
		return m_bInited;
	}

	public boolean wasCanceled()
	{
		return m_bCanceled;
	}

	public boolean isApplied()
	{
		return m_bApplied;
	}

	public void setApplied(boolean bApplied)
	{
		m_bApplied = bApplied;
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	public void setModified(boolean bModified)
	{
		m_bModified = bModified;
		if (m_btnApply != null)
			m_btnApply.setEnabled(bModified);
	}

	public void setParentFocusOnClose(boolean b)
	{
		m_bParentFocusOnClose = b;
	}

	/** Applies the data; false when it could not be applied. */
	protected boolean applyData()
	{
		try
		{
			set();
			setModified(false);
			m_bApplied = true;
			return true;
		}
		catch (Throwable t)
		{
			handleException(t);
			return false;
		}
	}

	/** OK: applies the data and closes. Returns false when the dialog stays open. */
	protected boolean okClicked()
	{
		if (!applyData())
			return false;
		// Only a successful OK clears the canceled flag.
		m_bCanceled = false;
		closeDialog();
		return true;
	}

	/** Apply: applies the data and stays open. */
	protected boolean applyClicked()
	{
		return applyData();
	}

	protected void cancelClicked()
	{
		// Canceling after an Apply does not count as canceled, because changes were already
		// applied.
		m_bCanceled = !m_bApplied;
		closeDialog();
	}

	protected void closeDialog()
	{
		// The close box, Escape and the buttons can all lead here; only the first call saves and
		// disposes until show resets the flag.
		if (m_bClosing)
			return;
		m_bClosing = true;
		// Saved before dispose, because saveProperties records bounds only while the dialog is
		// showing.
		saveProperties();
		dispose();
	}

	// ----- window events ------------------------------------------------------------

	public void windowOpened(WindowEvent e)
	{
	}

	public void componentResized(ComponentEvent e)
	{
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	public void componentShown(ComponentEvent e)
	{
	}

	public void componentHidden(ComponentEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
		cancelClicked();
	}

	public void windowClosed(WindowEvent e)
	{
		if (m_bParentFocusOnClose && m_parent != null)
			m_parent.requestFocus();
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	// ----- control events ---------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		// The dialog's own buttons are recognized by identity. Other controls mark the dialog
		// modified and are passed to the listeners.
		if (src == m_btnOK)
			okClicked();
		else if (src == m_btnCancel)
			cancelClicked();
		else if (src == m_btnApply)
			applyClicked();
		else
		{
			setModified(true);
			fire(e);
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		setModified(true);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		if (!e.getValueIsAdjusting())
			setModified(true);
	}

	public void insertUpdate(DocumentEvent e)
	{
		setModified(true);
		textUpdated();
	}

	public void removeUpdate(DocumentEvent e)
	{
		setModified(true);
		textUpdated();
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

	public void focusGained(FocusEvent e)
	{
		// Temporary focus changes, such as switching windows, do not reselect the text on return.
		if (e.getSource() instanceof javax.swing.JTextField && !e.isTemporary())
			((javax.swing.JTextField) e.getSource()).selectAll();
	}

	public void focusLost(FocusEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			cancelClicked();
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void addListener(EventListener l)
	{
		if (l != null && l != this && !m_vctListeners.contains(l))
			m_vctListeners.addElement(l);
	}

	public void removeListener(EventListener l)
	{
		m_vctListeners.removeElement(l);
	}

	private void fire(ActionEvent e)
	{
		Object[] ls = m_vctListeners.toArray();
		for (int i = 0; i < ls.length; i++)
			if (ls[i] instanceof ActionListener)
				((ActionListener) ls[i]).actionPerformed(e);
	}

	// ----- DialogResourceContainer -------------------------------------------------------

	public Dimension getDlgBaseUnits()
	{
		return DlgUnits.getBaseUnits(getFont());
	}

	public RscBase getResources()
	{
		return m_rsc;
	}

	public void setInsets(Insets insets)
	{
		m_insets = insets;
		// The insets become an empty border on the content pane. getDialogInsets hands out copies.
		if (getContentPane() instanceof JComponent)
			((JComponent) getContentPane()).setBorder(
					javax.swing.BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
	}

	public Insets getDialogInsets()
	{
		return m_insets == null ? new Insets(0, 0, 0, 0) : (Insets) m_insets.clone();
	}

	public JButton getOkButton()
	{
		return m_btnOK;
	}

	public JButton getCancelButton()
	{
		return m_btnCancel;
	}

	public JButton getApplyButton()
	{
		return m_btnApply;
	}

	public JComponent createCustomControl(RscDialog rscControl)
	{
		return new javax.swing.JPanel();
	}

	public EventListener getListener()
	{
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

	// ----- Container -------------------------------------------------------------------

	public Group getGroup()
	{
		return m_group;
	}

	public com.f1j.swing.common.Adapter getAdapter()
	{
		return (com.f1j.swing.common.Adapter) m_adapter;
	}

	public Dialog getDialog()
	{
		return this;
	}

	public Component getParentComponent()
	{
		return m_parent;
	}

	public String getImplString(int id)
	{
		return m_rsc.getString(id);
	}

	public RscBase getToolsResources()
	{
		return com.f1j.stdgui.tools.Resources.getResources(m_group);
	}

	public String getToolsString(int id)
	{
		return getToolsResources().getString(id);
	}

	public void getLock()
	{
		// Without a group there is nothing to lock.
		if (m_group != null)
			m_group.getLock();
	}

	public void releaseLock()
	{
		if (m_group != null)
			m_group.releaseLock();
	}

	// ----- undo ----------------------------------------------------------------------

	protected Controller getController()
	{
		return m_adapter == null ? null : m_adapter.getController();
	}

	/** Stops this dialog from recording undo edits. */
	public void disableUndo()
	{
		m_bUndoDisabled = true;
	}

	public boolean wantsUndoableEdit()
	{
		if (m_bUndoDisabled)
			return false;
		Controller c = getController();
		// Edits are wanted only when undo is enabled here and the adapter's controller wants them.
		return c != null && c.wantsUndoableEdit();
	}

	public void fireUndoableEdit(UndoableEdit edit)
	{
		// A null edit is skipped, so callers can pass the edit they got when none was wanted.
		if (edit == null || m_bUndoDisabled)
			return;
		Controller c = getController();
		if (c != null)
			c.fireUndoableEdit(edit);
	}

	/**
	 * Carries out a change within an undo edit: the change runs under the lock, then the edit
	 * (made beforehand, null when none is wanted) is recorded.
	 */
	public abstract class UndoableEditWrapper
	{
		private final UndoableEdit m_edit;

		public UndoableEditWrapper(UndoableEdit edit)
		{
			m_edit = edit;
		}

		protected abstract void doUndoableEdit() throws F1Exception;

		public void invoke() throws F1Exception
		{
			// The lock is released even if the change throws. The edit is recorded only after a
			// change that completed, outside the lock.
			getLock();
			try
			{
				doUndoableEdit();
			}
			finally
			{
				releaseLock();
			}
			fireUndoableEdit(m_edit);
		}
	}

	// ----- errors and messages -------------------------------------------------------------

	public DialogDataException createDialogDataException()
	{
		DialogDataException e = new DialogDataException();
		e.setGroup(m_group);
		return e;
	}

	public void throwDialogDataException(JComponent c) throws DialogDataException
	{
		DialogDataException e = new DialogDataException(c, com.f1j.stdgui.tools.Resources.class, com.f1j.stdgui.tools.Resources.rscErrInvalidValue);
		e.setGroup(m_group);
		throw e;
	}

	public void throwDialogDataException(JComponent c, Class rscClass, int nRscID)
		throws DialogDataException
	{
		DialogDataException e = new DialogDataException(c, rscClass, nRscID);
		e.setGroup(m_group);
		throw e;
	}

	public void throwSilentException()
	{
		throw new SilentException();
	}

	/** Throws an exception with the message of the given resource string of this dialog. */
	public void throwRscException(int nRscID) throws DialogDataException
	{
		throw new DialogDataException(null, getImplString(nRscID));
	}

	/**
	 * Reports a failure: nothing for a silent one, the message and the focus on the control for
	 * bad data, else the error message.
	 */
	public void handleException(Throwable t)
	{
		if (t instanceof SilentException)
			return;
		if (t instanceof DialogDataException)
		{
			DialogDataException dde = (DialogDataException) t;
			// An empty message shows no box, but the control still gets the focus.
			String msg = dde.getMessage(m_group);
			if (msg != null && msg.length() > 0)
				showError(msg);
			JComponent c = dde.getComponent();
			if (c != null)
			{
				// Subclasses can make the control visible here before it takes the focus.
				showComponent(c);
				c.requestFocus();
				if (c instanceof JTextComponent)
					((JTextComponent) c).selectAll();
			}
			return;
		}
		showError(t);
	}

	/** Makes the control visible to the user before it gets the focus. */
	protected void showComponent(JComponent c)
	{
	}

	public void showError(Throwable t)
	{
		if (t instanceof SilentException)
			return;
		if (t instanceof DialogDataException)
		{
			// Bad-data errors go through handleException so the control gets the focus.
			// handleException sends only other types back here, so there is no loop.
			handleException(t);
			return;
		}
		// The localized message, then the plain message, then the class name, so the box is never
		// empty.
		String msg = t.getLocalizedMessage();
		if (msg == null || msg.length() == 0)
			msg = t.getMessage();
		if (msg == null || msg.length() == 0)
			msg = t.getClass().getName();
		showError(msg);
	}

	public void showError(String strMessage)
	{
		OptionPane.showMessageDialog(this, strMessage, getTitle(), JOptionPane.ERROR_MESSAGE);
	}

	public void showMessage(String strMessage)
	{
		OptionPane.showMessageDialog(this, strMessage, getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Breaks a long message into lines of at most 80 characters (at spaces where possible), so
	 * message boxes showing it stay narrow.
	 */
	public static String formatErrorMessage(String strMessage)
	{
		if (strMessage == null)
			return "";
		final int kWidth = 80;
		StringBuffer out = new StringBuffer(strMessage.length() + 16);
		// A limit of -1 keeps trailing empty lines, so "a\n" stays two lines.
		String[] lines = strMessage.split("\n", -1);
		for (int l = 0; l < lines.length; l++)
		{
			if (l > 0)
				out.append('\n');
			String line = lines[l];
			while (line.length() > kWidth)
			{
				// Breaks at the last space at or before index 80. With no such space, or only one
				// at the start, it cuts hard at 80: a 100 character word gives 80 and then 20.
				// trim drops the space at the break.
				int cut = line.lastIndexOf(' ', kWidth);
				if (cut <= 0)
					cut = kWidth;
				out.append(line.substring(0, cut)).append('\n');
				line = line.substring(cut).trim();
			}
			out.append(line);
		}
		return out.toString();
	}

	/** Asks a yes or no question; returns the JOptionPane answer. */
	public int showConfirm(String strMessage)
	{
		return showConfirm(strMessage, JOptionPane.YES_NO_OPTION);
	}

	/** Asks the user; returns the JOptionPane answer. */
	public int showConfirm(String strMessage, int nOptionType)
	{
		return OptionPane.showConfirmDialog(this, strMessage, getTitle(), nOptionType);
	}

	// ----- control access -----------------------------------------------------------------

	public JComponent getCtl(int id)
	{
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

	public JComboBox getJComboBox(int id)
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

	// ----- static helpers --------------------------------------------------------------------

	/** The text field a combo box edits through, or null. */
	public static javax.swing.JTextField getJTextField(JComboBox combo)
	{
		Component c = combo.getEditor() == null ? null : combo.getEditor().getEditorComponent();
		return c instanceof javax.swing.JTextField ? (javax.swing.JTextField) c : null;
	}

	public static int text2Int(javax.swing.JTextField tf) throws F1Exception
	{
		try
		{
			// Surrounding spaces are allowed.
			return Integer.parseInt(tf.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new F1Exception((short) 2);
		}
	}

	public static double text2Double(javax.swing.JTextField tf) throws F1Exception
	{
		String s = tf.getText().trim();
		// The locale's decimal separator is read as a point, e.g. "1,5" gives 1.5 where the
		// separator is a comma.
		char sep = new java.text.DecimalFormatSymbols().getDecimalSeparator();
		if (sep != '.')
			s = s.replace(sep, '.');
		try
		{
			return Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			throw new F1Exception((short) 2);
		}
	}

	/** Enables or disables a component and everything in it. */
	public static void enablePanel(Component c, boolean bEnable)
	{
		if (c == null)
			return;
		c.setEnabled(bEnable);
		if (c instanceof java.awt.Container)
		{
			java.awt.Container cont = (java.awt.Container) c;
			for (int i = 0; i < cont.getComponentCount(); i++)
				enablePanel(cont.getComponent(i), bEnable);
		}
	}

	/** Enables or disables a control together with its label. */
	public static void enableControls(Component label, Component ctl, boolean bEnable)
	{
		if (label != null)
			label.setEnabled(bEnable);
		if (ctl != null)
			enablePanel(ctl, bEnable);
	}

	/** Moves and shrinks r so that it lies on the screen rectangle. */
	public static void checkBounds(Rectangle r, Rectangle screen)
	{
		// The rectangle is shrunk first, then moved back past the right and bottom edges, then the
		// left and top. When it is too big, the top-left wins. On a 1024x768 screen, 300x200 at
		// (900, 700) moves to (724, 568).
		if (r.width > screen.width)
			r.width = screen.width;
		if (r.height > screen.height)
			r.height = screen.height;
		if (r.x + r.width > screen.x + screen.width)
			r.x = screen.x + screen.width - r.width;
		if (r.y + r.height > screen.y + screen.height)
			r.y = screen.y + screen.height - r.height;
		if (r.x < screen.x)
			r.x = screen.x;
		if (r.y < screen.y)
			r.y = screen.y;
	}

	static Rectangle getScreenBounds()
	{
		// Without a display, a 1024x768 screen is assumed.
		if (GraphicsEnvironment.isHeadless())
			return new Rectangle(0, 0, 1024, 768);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		return new Rectangle(0, 0, d.width, d.height);
	}

	/** Finds the component of the given name within root. */
	static Component findNamed(Component root, String name)
	{
		if (root == null || name == null)
			return null;
		// Depth first: the root is checked first, then children in order, and the first match
		// wins.
		if (name.equals(root.getName()))
			return root;
		if (root instanceof java.awt.Container)
		{
			java.awt.Container c = (java.awt.Container) root;
			for (int i = 0; i < c.getComponentCount(); i++)
			{
				Component found = findNamed(c.getComponent(i), name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void setText(Component c, String text)
	{
		if (c instanceof JTextComponent)
			((JTextComponent) c).setText(text);
		else if (c instanceof JComboBox)
		{
			JComboBox combo = (JComboBox) c;
			// An editable combo box also gets the text in its editor, so a value missing from the
			// list still shows.
			if (combo.isEditable())
				combo.getEditor().setItem(text);
			combo.setSelectedItem(text);
		}
		else if (c instanceof AbstractButton)
			((AbstractButton) c).setSelected(Boolean.valueOf(text).booleanValue());
		else if (c instanceof ScrollText)
			((ScrollText) c).setText(text);
		else if (c instanceof NumberWheel)
			((NumberWheel) c).setText(text);
	}

	static String getText(Component c)
	{
		if (c instanceof JTextComponent)
			return ((JTextComponent) c).getText();
		if (c instanceof JComboBox)
		{
			Object o = ((JComboBox) c).getSelectedItem();
			return o == null ? null : o.toString();
		}
		if (c instanceof AbstractButton)
			return String.valueOf(((AbstractButton) c).isSelected());
		if (c instanceof ScrollText)
			return ((ScrollText) c).getText();
		if (c instanceof NumberWheel)
			return ((NumberWheel) c).getText();
		return null;
	}

	// ----- remembered properties ---------------------------------------------------------------

	private String getPropertyKey(String key)
	{
		// Keys carry the class name, so each dialog class has its own entries, e.g. "<class
		// name>.bounds".
		return getClass().getName() + "." + key;
	}

	public String getProperty(String key)
	{
		return s_props.getProperty(getPropertyKey(key));
	}

	public void setProperty(String key, String value)
	{
		if (value == null)
			s_props.remove(getPropertyKey(key));
		else
			s_props.setProperty(getPropertyKey(key), value);
	}

	private Rectangle getSavedBounds()
	{
		String s = getProperty("bounds");
		if (s == null)
			return null;
		// Stored as "x,y,width,height"; any other shape is ignored.
		String[] parts = s.split(",");
		if (parts.length != 4)
			return null;
		try
		{
			return new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
					Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** Remembers where the dialog was, for the next time it opens. */
	protected void saveProperties()
	{
		if (isShowing() && (m_bSaveLocation || m_bSaveSize))
		{
			Rectangle r = getBounds();
			setProperty("bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
		}
	}

	/** Reads the remembered dialog properties; a missing file leaves them empty. */
	public static void loadProperties() throws F1Exception, IOException
	{
		if (s_strPropsFilename == null)
			return;
		File f = new File(s_strPropsFilename);
		if (!f.exists())
			return;
		// All dialogs share these properties; loading adds to or replaces entries already in
		// memory.
		FileInputStream in = new FileInputStream(f);
		try
		{
			s_props.load(in);
		}
		finally
		{
			in.close();
		}
	}

	/** Writes the remembered dialog properties. */
	public static void storeProperties() throws F1Exception, IOException
	{
		if (s_strPropsFilename == null)
			return;
		File f = new File(s_strPropsFilename);
		// Creates the folder on first save.
		if (f.getParentFile() != null && !f.getParentFile().exists())
			f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try
		{
			s_props.store(out, null);
		}
		finally
		{
			out.close();
		}
	}

	// ----- test access -------------------------------------------------------------------------

	protected TestCaseAPI createTestCaseAPI()
	{
		return new TestCaseAPIImpl();
	}

	public TestCaseAPI getTestCaseAPI()
	{
		if (m_testCaseAPI == null)
			m_testCaseAPI = createTestCaseAPI();
		return m_testCaseAPI;
	}

	/** Test access to the named controls of this dialog. */
	public class TestCaseAPIImpl implements TestCaseAPI
	{
		public TestCaseAPIImpl()
		{
		}

		public void setItemText(String name, String strVal)
		{
			Dialog.setText(findNamed(getContentPane(), name), strVal);
		}

		public String getItemText(String name)
		{
			return Dialog.getText(findNamed(getContentPane(), name));
		}

		public void clickOK()
		{
			okClicked();
		}

		public void clickCancel()
		{
			cancelClicked();
		}
	}
}
