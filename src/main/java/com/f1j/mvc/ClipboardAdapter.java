package com.f1j.mvc;

/**
 * The platform clipboard: data of a flavor goes on it and comes back from it.
 */
public abstract class ClipboardAdapter
{
	public abstract void setContents(ClipboardString contents);

	/** The clipboard's data of the flavor, or null when it holds none. */
	public abstract ClipboardString getContents(ClipboardDataFlavor flavor);

	public abstract boolean isDataFlavorSupported(ClipboardDataFlavor flavor);

	/** Empties the clipboard of the program's data. */
	public void clearContents()
	{
		// Null clears the clipboard, so setContents must take null.
		setContents(null);
	}
}
