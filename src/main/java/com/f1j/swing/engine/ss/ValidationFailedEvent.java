package com.f1j.swing.engine.ss;

import com.f1j.util.CharBuffer;

import java.util.EventObject;

/**
 * Tells that an entry failed the validation rule of its cell. A listener may change the message,
 * the title and the action taken.
 */
public class ValidationFailedEvent extends EventObject
{
	private final CharBuffer m_message;
	private final CharBuffer m_title;
	private final int m_nSheet;
	private final int m_nRow;
	private final int m_nCol;
	/**
	 * The only field replaced; message and title change inside their own buffers.
	 */
	private short m_nAction;

	/**
	 * Sheet, row and column are fixed; a listener can change message, title and action. A null
	 * message or title buffer makes its getter return null and its setter do nothing.
	 */
	public ValidationFailedEvent(JBook source, CharBuffer message, int nSheet, int nRow, int nCol,
			CharBuffer title, short nAction)
	{
		super(source);
		m_message = message;
		m_nSheet = nSheet;
		m_nRow = nRow;
		m_nCol = nCol;
		m_title = title;
		m_nAction = nAction;
	}

	public JBook getJBook()
	{
		return (JBook) getSource();
	}

	public int getSheet()
	{
		return m_nSheet;
	}

	public int getRow()
	{
		return m_nRow;
	}

	public int getCol()
	{
		return m_nCol;
	}

	public String getMessage()
	{
		return m_message == null ? null : m_message.toString();
	}

	public void setMessage(String str)
	{
		// A null text is stored as an empty string.
		if (m_message != null)
			m_message.copy(new CharBuffer(str == null ? "" : str));
	}

	public String getTitle()
	{
		return m_title == null ? null : m_title.toString();
	}

	public void setTitle(String str)
	{
		if (m_title != null)
			m_title.copy(new CharBuffer(str == null ? "" : str));
	}

	public short getAction()
	{
		return m_nAction;
	}

	public void setAction(short nAction)
	{
		m_nAction = nAction;
	}
}
