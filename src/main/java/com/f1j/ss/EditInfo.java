package com.f1j.ss;

import com.f1j.mvc.Adapter;
import com.f1j.ui.MFTextArea;
import com.f1j.ui.MFTextAreaIF;

/**
 * An edit open in a sheet's view: the edit of a cell's entry (CellEditInfo) or of a drawing's
 * text box (TextboxEditInfo). The view holds the edit under way (View.getEditInfo), whose text
 * area the clipboard commands and the font commands act on.
 * <p>
 * The text areas of the edits are the platform's: its adapter makes them through the
 * EditorFactory it implements.
 */
public abstract class EditInfo
{
	/** Makes the platform's text areas of the edits and of the edit bar. */
	public interface EditorFactory
	{
		/** A new multi-font text editor, not yet added to a window. */
		public MFTextAreaIF createMFTextArea();

		/** A new one-line text field, not yet added to a window. */
		public com.f1j.ui.TextArea createTextField();

		/** The adapter of a new window for the view (the edit bar) inside the adapter's window. */
		public Adapter createAdapter(com.f1j.mvc.View view);
	}

	protected final Controller m_controller;

	protected EditInfo(Controller controller)
	{
		m_controller = controller;
	}

	/** The factory of the adapter's platform; an adapter that makes no editors has none. */
	static EditorFactory getEditorFactory(Adapter adapter)
	{
		if (adapter instanceof EditorFactory)
			return (EditorFactory) adapter;
		throw new UnsupportedOperationException("the adapter makes no text editors");
	}

	/** Whether the controller's platform makes text editors. */
	boolean canMakeEditors()
	{
		return m_controller.getAdapter() instanceof EditorFactory;
	}

	/** A new multi-font text area on a platform editor of the controller's adapter. */
	MFTextArea newMFTextArea()
	{
		Adapter adapter = m_controller.getAdapter();
		return new MFTextArea(adapter, getEditorFactory(adapter).createMFTextArea(), null);
	}

	public Controller getController()
	{
		return m_controller;
	}

	/** The view the edit was started in. */
	public View getView()
	{
		return m_controller.getSSView();
	}

	/** True for the edit of a cell, false for that of a text box. */
	public abstract boolean isCellEdit();

	/** The multi-font text area of the edit, or null. */
	public abstract MFTextArea getMFTextArea();

	/** Gives the focus to the edit's text area. */
	public abstract void requestFocus();
}
