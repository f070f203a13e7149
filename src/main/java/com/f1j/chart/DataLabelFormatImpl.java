package com.f1j.chart;

import com.f1j.paint.FormatBaseImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;

/**
 * The data label part of a chart format. The type is a combination of the data label flags (the
 * low five bits), the position one of the data label position codes.
 */
public class DataLabelFormatImpl extends FormatBaseImpl implements DataLabelFormat
{
	private FormatImpl m_format;
	private int m_iType;
	private EPosition m_position;
	private String m_strSeparator;

	public DataLabelFormatImpl(FormatHolder holder, FormatImpl format)
	{
		super(holder);
		m_format = format;
	}

	// com.f1j.util.Mutable
	public Mutable newInstance(CopyInfo copyInfo)
	{
		// Like the other parts of a chart format, this one cannot be duplicated.
		throw new UnsupportedOperationException();
	}

	// com.f1j.util.Const
	public void copy(Const a, CopyInfo copyInfo)
	{
		// Like newInstance, copying is refused.
		throw new UnsupportedOperationException();
	}

	public void init()
	{
		super.init();
		// Type 0 shows no parts, the position is the default code, and the separator is null.
		m_iType = 0;
		m_position = new EPosition(Helpers.eDataLabelPositionDefault);
		m_strSeparator = null;
	}

	public int getType()
	{
		return m_iType;
	}

	public EPosition getPosition()
	{
		return m_position;
	}

	public String getSeparator()
	{
		return m_strSeparator;
	}

	public void setType(int types) throws F1Exception
	{
		if (!Helpers.checkDataLabelType(types))
			ObjConst.throwF1BadArgument();
		// setTypeNoCheck skips the flag check, so its callers must pass a valid combination.
		setTypeNoCheck(types);
	}

	void setTypeNoCheck(int types)
	{
		m_iType = types;
		setDefineProp(eType, true);
	}

	public void setPosition(short position) throws F1Exception
	{
		if (!Helpers.checkDataLabelPosition(position))
			ObjConst.throwF1BadArgument();
		// The position is marked defined only after the check has passed.
		m_position = new EPosition(position);
		setDefineProp(ePosition, true);
	}

	public void setSeparator(String separator)
	{
		m_strSeparator = separator;
		setDefineProp(eSeparator, true);
	}

	/**
	 * Adds a data label style to the format (as the format of a selection of several labels):
	 * the first style sets the values, each further one leaves defined only the values it shares.
	 */
	void add(DataLabelStyleImpl style) throws InvalidArgumentException
	{
		// A format not yet defined takes every value from the first style.
		if (!isDefined())
		{
			m_iType = style.m_sType;
			m_position = new EPosition(style.m_sPosition);
			m_strSeparator = style.m_separator;
			setDefineProp(eType, true);
			setDefineProp(ePosition, true);
			setDefineProp(eSeparator, true);
			return;
		}
		// A value that differs between styles is left undefined for the selection, and stays so
		// for any later style.
		if (m_iType != style.m_sType)
			setDefineProp(eType, false);
		if (m_position.getValue() != style.m_sPosition)
			setDefineProp(ePosition, false);
		// Two null separators match; null against text counts as a difference.
		if (m_strSeparator == null ? style.m_separator != null : !m_strSeparator.equals(style.m_separator))
			setDefineProp(eSeparator, false);
	}

	public void validateProperty(FormatBase.EProperty prop) throws InvalidArgumentException
	{
		// Only data label properties belong to this format; any other property is rejected.
		if (!(prop instanceof DataLabelFormat.EProperty))
			throw new InvalidArgumentException();
	}
}
