package com.f1j.ss;

import com.f1j.util.Value;

/**
 * The value a painter last showed in a cell, so that only changed cells are painted again; the
 * saved values of a pane form a list.
 */
class SaveValue
{
	/**
	 * This is the next saved value of the same pane; null ends the list.
	 */
	SaveValue m_next;
	final Value m_value = new Value();
	/**
	 * For a formula shown as text: the change count of the cell when it was shown.
	 */
	int m_nLastChangeCount;
}
