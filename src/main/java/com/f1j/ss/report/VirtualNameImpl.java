package com.f1j.ss.report;

import com.f1j.ss.CalcFieldValue;
import com.f1j.ss.CalcIdentifier;
import com.f1j.util.CharBuffer;
import com.f1j.util.StringToken;

/**
 * A virtual name held as its name token.
 */
public class VirtualNameImpl implements VirtualName
{
	private final StringToken m_name;
	/**
	 * This is null until bound and again after bind(null).
	 */
	private CalcFieldValue m_value;

	public VirtualNameImpl(StringToken name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name.toString();
	}

	public StringToken getNameToken()
	{
		return m_name;
	}

	public StringToken getUnparsedToken()
	{
		// The unparsed token is the name token itself, so unparse writes the name as it was given.
		return m_name;
	}

	public void unparse(CharBuffer buf)
	{
		buf.append(m_name);
	}

	public CalcIdentifier getFixup()
	{
		return null;
	}

	/**
	 * The value the group's tracker holds for the name, while a report runs.
	 */
	public CalcFieldValue getBoundValue()
	{
		return m_value;
	}

	public void bind(CalcFieldValue value)
	{
		m_value = value;
	}

	public String toString()
	{
		return getName();
	}
}
