package com.f1j.ss;

/**
 * Told of changes to a view: the view was updated (its GUI state may have changed), the selection
 * changed, the view's layout (sheet, scroll, split) changed, or the book was modified.
 */
public interface ViewListener
{
	public void viewUpdate();

	public void selectionChanged();

	public void viewChanged();

	/**
	 * Called for changes to the book itself, not only to this view.
	 */
	public void modified();
}
