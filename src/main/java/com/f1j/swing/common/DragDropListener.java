package com.f1j.swing.common;

import java.awt.Cursor;

/**
 * Takes the events of a drag within the program; each answer is the cursor to show, or null.
 */
public interface DragDropListener extends java.util.EventListener
{
	/**
	 * Null leaves the cursor to the other listeners, or to the default.
	 */
	Cursor dragEnter(DragDropEvent e);

	Cursor dragOver(DragDropEvent e);

	Cursor dragExit(DragDropEvent e);

	Cursor drop(DragDropEvent e);
}
