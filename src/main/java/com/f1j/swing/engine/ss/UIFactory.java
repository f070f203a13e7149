package com.f1j.swing.engine.ss;

import com.f1j.stdgui.engine.ss.Resources;

/**
 * The user interface factory a book component always has: it receives the book's user interface
 * events and serves the book's own commands with the engine resources. The designer's factory
 * (com.f1j.swing.ui.ss.UIFactory) is added beside it when present.
 */
class UIFactory extends com.f1j.swing.tools.UIFactory
{
	UIFactory(JBook jBook)
	{
		// jBook must already hold a book: its group selects the engine resources locked here.
		super(jBook, Resources.lockAndGetResources(jBook.getBook().getGroup()));
	}
}
