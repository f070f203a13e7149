package com.f1j.ss;

import com.f1j.drawing.ClientTextbox;
import com.f1j.paint.Rect;
import com.f1j.ui.Component;
import com.f1j.ui.MFTextArea;

/**
 * The edit of the text of a drawing's text box: a multi-font editor laid over the text box's
 * text rectangle. Ending the edit with the changes kept writes the editor's text and styles back
 * into the text box.
 */
public class TextboxEditInfo extends EditInfo
{
	private ClientTextbox m_textbox;
	private MFTextArea m_edit;

	TextboxEditInfo(Controller controller)
	{
		super(controller);
	}

	public boolean isCellEdit()
	{
		return false;
	}

	public MFTextArea getMFTextArea()
	{
		return m_edit;
	}

	public boolean isEditing()
	{
		return m_textbox != null;
	}

	/** The component is the editor (or its native part). */
	public boolean isEditing(Component child)
	{
		return m_edit != null && child != null && (child == m_edit || child == m_edit.getNativeComponent()
			|| child == m_edit.getNativeTextArea());
	}

	public boolean isEditing(ClientTextbox textbox)
	{
		return m_textbox != null && m_textbox == textbox;
	}

	/** Opens the editor on the text box's text over the rectangle (in the view's pixels). */
	void startEdit(ClientTextbox textbox, Rect rectPos)
	{
		// A new edit first ends the running one, keeping its changes.
		if (m_textbox != null)
			endEdit(true);
		// a platform that makes no editors edits no text boxes
		if (!canMakeEditors())
			return;
		View view = getView();
		MFTextArea edit = newMFTextArea();
		edit.set(textbox.getMFText());
		edit.setScale(view.getSheetViewInfo().getScale());
		// Set before setEditorBounds, which does nothing while m_edit is null.
		m_edit = edit;
		m_textbox = textbox;
		setEditorBounds(rectPos);
		view.add(edit.getNativeComponent(), true, 3);
		view.setEditInfo(this);
		edit.requestFocus();
		view.updateGUILater();
	}

	void setEditorBounds(Rect rectPos)
	{
		if (m_edit != null && rectPos != null)
			m_edit.setBounds(rectPos.left, rectPos.top, rectPos.getWidth(), rectPos.getHeight());
	}

	/** Closes the editor; bKeepChanges writes its text back into the text box first. */
	void endEdit(boolean bKeepChanges)
	{
		if (m_textbox == null)
			return;
		View view = getView();
		MFTextArea edit = m_edit;
		ClientTextbox textbox = m_textbox;
		// Cleared before teardown, so isEditing turns false at once and an endEdit called
		// meanwhile returns early.
		m_edit = null;
		m_textbox = null;
		if (bKeepChanges)
			edit.get(textbox.getMFText());
		// Focus is asked before the editor leaves the view. The view takes focus back only if the
		// editor had it.
		boolean bFocus = edit.isFocus();
		// Another edit's info on the view is left in place.
		if (view.getEditInfo() == this)
			view.setEditInfo(null);
		view.remove(edit.getNativeComponent(), true);
		edit.removeAllListeners();
		edit.destroy();
		if (bFocus)
			view.requestFocus();
		view.updateGUILater();
	}

	public void requestFocus()
	{
		if (m_edit != null)
			m_edit.requestFocus();
	}
}
