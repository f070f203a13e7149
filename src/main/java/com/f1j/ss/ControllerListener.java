package com.f1j.ss;

import com.f1j.util.CharBuffer;

/**
 * Told of the edits a controller starts and ends and of the hyperlinks clicked in its view.
 */
public interface ControllerListener
{
	/**
	 * An edit starts with the text in the buffer, which the listener may change. Returning true
	 * vetoes the edit; bCancel is the answer so far.
	 */
	public boolean startEdit(CharBuffer text, boolean bCancel);

	/**
	 * An edit ends with the text in the buffer, which the listener may change. Returning true
	 * claims the text, which is then not entered; bCancel is the answer so far.
	 */
	public boolean endEdit(CharBuffer text, boolean bCancel);

	/** An edit was cancelled. */
	public void cancelEdit();

	/**
	 * A hyperlink was clicked: its text and type (0 a place in a workbook, otherwise an outside
	 * address). Returning true means the listener followed it.
	 */
	public boolean hyperlinkClicked(String link, int linkType);
}
