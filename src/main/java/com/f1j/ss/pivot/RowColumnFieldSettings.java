package com.f1j.ss.pivot;

/**
 * The settings that both a row or column field (FieldSettings) and the data field shown as a
 * row or column field have: the field's name and number format, and which of its items are
 * shown. Items are numbered as getItems() lists them.
 */
public interface RowColumnFieldSettings extends BaseFieldSettings
{
	int getItemCount();

	String[] getItems();

	/**
	 * index is a position in the array getItems() returns.
	 */
	boolean isVisible(int index);

	void setVisibility(int index, boolean isVisible);
}
