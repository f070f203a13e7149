package com.f1j.swing.engine.ss;

import java.io.File;

/**
 * What a book component may ask of the designer program when one runs in the same process.
 */
public interface Designer
{
	/** Opens a designer window showing the given book. */
	void newDesignerChildWindow(JBook newBook);

	/** Reads a book file in the designer; null when no designer runs. */
	JBook readBook(JBook book, String fileName);

	/** Saves the book of the designer's active window. */
	boolean saveCurrentBook();

	/** Refreshes the report data of the designer. */
	void runReport();

	/** The designer's current directory, or null. */
	File getCurrentDirectory();
}
