package com.f1j.swing.engine.ss;

import com.f1j.util.CharBuffer;

import java.util.EventObject;

/**
 * Tells that the editing of a cell ends. A listener may change the edit text or cancel the edit.
 */
public class EndEditEvent extends EventObject
{
	/**
	 * With a null buffer getEditString returns null and setEditString does nothing.
	 */
	private final CharBuffer m_editString;
	private boolean m_bCanceled;

	public EndEditEvent(JBook source, CharBuffer editString)
	{
		super(source);
		m_editString = editString;
	}

	public JBook getJBook()
	{
		return (JBook) getSource();
	}

	public String getEditString()
	{
		return m_editString == null ? null : m_editString.toString();
	}

	/** Replaces the edit text. */
	public void setEditString(String str)
	{
		// A null text is stored as an empty string.
		if (m_editString != null)
			m_editString.copy(new CharBuffer(str == null ? "" : str));
	}

	public boolean isCanceled()
	{
		return m_bCanceled;
	}

	public void setCanceled(boolean bCanceled)
	{
		m_bCanceled = bCanceled;
	}
}
