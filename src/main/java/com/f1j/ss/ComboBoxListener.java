package com.f1j.ss;

/**
 * Told of what happens to the list of a combo box view: shown at a point, an item selected, or
 * cancelled.
 */
public interface ComboBoxListener
{
	public void onCancel();

	public void onSelection();

	/**
	 * x and y are where the list is shown.
	 */
	public void onShow(int x, int y);
}
