package com.f1j.ss.report;

import com.f1j.ss.ConditionalFormat;

/**
 * A set of conditional formats of a template cell, under the name the generated stylesheet
 * knows it by. Sets with the same conditions share one name.
 */
public class ConditionalFormatXmlSerializer
{
	private final String m_name;
	private final ConditionalFormat[] m_formats;

	ConditionalFormatXmlSerializer(String name, ConditionalFormat[] formats)
	{
		m_name = name;
		// The array is kept as given. Later sets with the same conditions get this serializer and
		// these formats.
		m_formats = formats;
	}

	public String getName()
	{
		return m_name;
	}

	ConditionalFormat[] getConditionalFormats()
	{
		return m_formats;
	}
}
