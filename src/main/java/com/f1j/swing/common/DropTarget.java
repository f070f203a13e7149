package com.f1j.swing.common;

import java.awt.Cursor;
import java.awt.Point;

/**
 * A component that things dragged within the program can be dropped on.
 */
public interface DropTarget
{
	void addDragDropListener(DragDropListener l);

	void removeDragDropListener(DragDropListener l);

	/** Passes a drag event to the listeners; returns the cursor to show, or null. */
	Cursor processDragDropEvent(DragDropEvent e);

	/**
	 * DnDManager subtracts this origin to give event positions in the target's coordinates.
	 */
	Point getLocationOnScreen();
}
