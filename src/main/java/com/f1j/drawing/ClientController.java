package com.f1j.drawing;

import com.f1j.paint.Rect;

/**
 * The client's controller as the drawing layer sees it: editing the text of text boxes.
 */
public interface ClientController
{
	/** Whether the text box is being edited. */
	public boolean isEditTextbox(ClientTextbox textbox);

	public void setEditTextboxBounds(Rect rc);

	/** Starts editing the text box in the rectangle. */
	public void startEditTextbox(ClientTextbox textbox, Rect rc);

	/**
	 * Ends editing the text box; bSave says whether the edit is kept.
	 */
	public void endEditTextbox(boolean bSave);
}
