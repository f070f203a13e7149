package com.f1j.swing.engine.ss;

import java.io.File;

/**
 * Reaches the designer program from a book component. The designer is loaded by name, so the
 * component works without it; every call then does nothing.
 */
class DesignerLauncher
{
	/**
	 * Loaded by name through reflection, so this class compiles and runs without the designer on
	 * the class path.
	 */
	private static final String kDesignerClass = "com.f1j.swing.designer.DesignerImpl";

	private static Designer s_designer;
	private static boolean s_bLoaded;

	/** The designer, or null when it is not part of the program. */
	static synchronized Designer getDesigner()
	{
		if (!s_bLoaded)
		{
			// Set before the attempt, so a failed load is never retried; every later call returns
			// the same result, null included.
			s_bLoaded = true;
			try
			{
				s_designer = (Designer) Class.forName(kDesignerClass).newInstance();
			}
			catch (Throwable t)
			{
				// Any Throwable counts as no designer: a missing class, a failed constructor or a
				// wrong type.
				s_designer = null;
			}
		}
		return s_designer;
	}

	/**
	 * Opens the book in a designer window, as a second view of the same book.
	 */
	static void launch(JBook book, boolean allowConnection)
	{
		Designer designer = getDesigner();
		// The designer gets a new JBook made from this one, not this instance.
		if (designer != null)
			designer.newDesignerChildWindow(new JBook(book));
	}

	static JBook readBook(JBook book, String fileName)
	{
		Designer designer = getDesigner();
		return designer == null ? null : designer.readBook(book, fileName);
	}

	static boolean saveCurrentBook()
	{
		Designer designer = getDesigner();
		return designer != null && designer.saveCurrentBook();
	}

	static void runReport()
	{
		Designer designer = getDesigner();
		if (designer != null)
			designer.runReport();
	}

	static File getCurrentDirectory()
	{
		Designer designer = getDesigner();
		return designer == null ? null : designer.getCurrentDirectory();
	}
}
