package com.f1j.util;

/**
 * Base of the typed constants: each constant is one instance holding a short value; constants are
 * compared by identity.
 */
public class Enum implements java.io.Serializable
{
	private short m_sValue;

	public Enum()
	{
	}

	public Enum( short sValue )
	{
		m_sValue = sValue;
	}

	/**
	 * A constant of a kind named by a class (the values of different kinds may repeat).
	 */
	public Enum( Class kind, int value )
	{
		m_kind = kind;
		// Values outside the short range are truncated by the cast.
		m_sValue = (short) value;
	}

	private Class m_kind;

	public Class getKind()
	{
		return m_kind;
	}

	public short getValue()
	{
		return m_sValue;
	}

	public String toString()
	{
		// Only the class and the value; two kinds with the same value print alike when they share
		// a class.
		return getClass().getName() + "(" + m_sValue + ")";
	}
}
