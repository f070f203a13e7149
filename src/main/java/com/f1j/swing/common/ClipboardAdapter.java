package com.f1j.swing.common;

import com.f1j.mvc.ClipboardDataFlavor;
import com.f1j.mvc.ClipboardString;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * The system clipboard as the views see it: text goes to and comes from it. Without a display
 * (or where the system clipboard may not be used) a clipboard of this program stands in.
 */
public class ClipboardAdapter extends com.f1j.mvc.ClipboardAdapter
{
	private static Clipboard s_localClipboard;
	/** The clipboard given by the application, used instead of the system one. */
	private static Clipboard s_userClipboard;

	/** The clipboard the program uses. */
	public static Clipboard getClipboard()
	{
		// Read once, so a setClipboard running at the same time cannot change the value between
		// the test and the return.
		Clipboard user = s_userClipboard;
		if (user != null)
			return user;
		// Without a display the system clipboard is not asked for at all.
		if (!GraphicsEnvironment.isHeadless())
		{
			try
			{
				// If this throws a SecurityException, the program's own clipboard is used instead.
				return Toolkit.getDefaultToolkit().getSystemClipboard();
			}
			catch (SecurityException e)
			{
			}
		}
		// The lock ensures only one local clipboard is ever made, and every fallback shares it.
		synchronized (ClipboardAdapter.class)
		{
			if (s_localClipboard == null)
				s_localClipboard = new Clipboard("f1j");
			return s_localClipboard;
		}
	}

	/**
	 * Sets the clipboard used for cut, copy and paste; null goes back to the system clipboard.
	 */
	public void setClipboard(Clipboard clipboard)
	{
		// The field is static, so this call affects every adapter.
		s_userClipboard = clipboard;
	}

	/** Puts the text of the data on the clipboard. */
	public void setContents(ClipboardString contents)
	{
		// Null contents put an empty string. The selection is its own owner.
		StringSelection selection = new StringSelection(contents == null ? "" : contents.getText());
		getClipboard().setContents(selection, selection);
	}

	/** Empties the clipboard: it then holds no text to paste. */
	public void clearContents()
	{
		// A transferable with no flavours and no owner, so isDataFlavorSupported reports no text
		// afterwards.
		getClipboard().setContents(new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[0];
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return false;
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
			{
				throw new UnsupportedFlavorException(flavor);
			}
		}, null);
	}

	/** The clipboard text as clipboard data, or null when it holds no text. */
	public ClipboardString getContents(ClipboardDataFlavor flavor)
	{
		if (flavor != ClipboardDataFlavor.eStringFlavor)
			return null;
		try
		{
			Transferable t = getClipboard().getContents(this);
			if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor))
				return null;
			// Any failure while reading, such as a busy clipboard or changed data, gives null, the
			// same as no text.
			return new ClipboardString((String) t.getTransferData(DataFlavor.stringFlavor));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public boolean isDataFlavorSupported(ClipboardDataFlavor flavor)
	{
		if (flavor != ClipboardDataFlavor.eStringFlavor)
			return false;
		try
		{
			// isDataFlavorAvailable throws IllegalStateException when the clipboard is
			// unavailable; that counts as no text.
			return getClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
		}
		catch (IllegalStateException e)
		{
			return false;
		}
	}
}
