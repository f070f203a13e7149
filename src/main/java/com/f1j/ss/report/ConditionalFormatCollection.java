package com.f1j.ss.report;

import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.TArea;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The conditional formats of a template, gathered as the stylesheet is written. A set's name is
 * made from its conditions (type, operator and formulas relative to the template's top left
 * cell), so equal sets get equal names in every collection of the same template.
 */
public class ConditionalFormatCollection
{
	private final int m_row;
	private final int m_col;
	private final Map m_serializers = new HashMap();

	public ConditionalFormatCollection(TemplateModel template)
	{
		TArea range = template.getRange();
		m_row = range == null ? 0 : range.getRow1();
		m_col = range == null ? 0 : range.getCol1();
	}

	public ConditionalFormatXmlSerializer getSerializerForConditionalFormats(ConditionalFormat[] formats)
	{
		String key = makeKey(formats);
		ConditionalFormatXmlSerializer answer = (ConditionalFormatXmlSerializer) m_serializers.get(key);
		if (answer == null)
		{
			CRC32 crc = new CRC32();
			byte[] bytes;
			try
			{
				bytes = key.getBytes("UTF-8");
			}
			catch (java.io.UnsupportedEncodingException e)
			{
				bytes = key.getBytes();
			}
			crc.update(bytes);
			answer = new ConditionalFormatXmlSerializer("cf" + Long.toHexString(crc.getValue()), formats);
			m_serializers.put(key, answer);
		}
		return answer;
	}

	private String makeKey(ConditionalFormat[] formats)
	{
		StringBuffer key = new StringBuffer();
		for (int i = 0; formats != null && i < formats.length; i++)
		{
			ConditionalFormat f = formats[i];
			key.append(f.getType()).append(',').append(f.getOperator()).append(',');
			key.append(nonNull(f.getFormula1(m_row, m_col))).append('\u0000');
			key.append(nonNull(f.getFormula2(m_row, m_col))).append('\u0001');
		}
		return key.toString();
	}

	private static String nonNull(String s)
	{
		return s == null ? "" : s;
	}
}
