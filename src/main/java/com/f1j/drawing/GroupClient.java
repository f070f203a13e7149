package com.f1j.drawing;

import com.f1j.paint.Palette;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;

/**
 * The client that owns a drawing group (a book, a chart): its palette, the clipboard copies of
 * its drawings and the undo of its edits.
 */
public interface GroupClient
{
	public Group getGroup();

	/**
	 * Callers allow null: Pen then keeps the color unmapped, and FormatImpl reports no palette.
	 */
	public Palette getPalette();

	/** A new client, in the drawing's group, to take a clipboard copy of the drawing. */
	public GroupClient makeDrawingClipboardInstance(DrawingImpl drawing, CopyInfo info);

	public UndoClient getUndoClient(UndoableEdit edit);
}
