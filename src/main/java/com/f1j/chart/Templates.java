package com.f1j.chart;

import com.f1j.util.F1Exception;
import com.f1j.util.ObjConst;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Vector;

/**
 * The chart formats offered by the chart wizard: the custom formats that come with the product
 * (name and description in the custom text resources, the chart in the custom XML resources) and
 * the user-defined formats, which the user makes from a chart and which are kept in a file in the
 * user's home directory. Each format is a chart stored as chart XML.
 */
public class Templates
{
	/**
	 * Custom formats are looked up by resource ids rscCustomXML0 + i and rscCustomText0 + i for i
	 * from 0 to 11.
	 */
	private static final int kCustomFormats = 12;
	private static final String kUserFile = ".f1jchartformats";
	private static final String kEncoding = "UTF-8";

	private ChartImpl m_chart;
	private Vector m_customFormats = new Vector();
	private Vector m_userFormats = new Vector();

	/**
	 * A format as stored: name, description and the chart XML.
	 */
	private static class Entry
	{
		String m_strName;
		String m_strDescription;
		String m_strXML;

		Entry(String name, String description, String xml)
		{
			m_strName = name;
			m_strDescription = description;
			m_strXML = xml;
		}
	}

	Templates(ChartImpl chart) throws F1Exception
	{
		m_chart = chart;
		loadCustomFormats();
		loadUserFormats();
	}

	/**
	 * The resource text of a custom format holds its name, then on the next line its description.
	 */
	private void loadCustomFormats()
	{
		Resources res = Resources.getResources(m_chart.getGroup());
		for (int i = 0; i < kCustomFormats; i++)
		{
			String xml = res.getString(Resources.rscCustomXML0 + i);
			// A slot with no XML is skipped, so a custom format's index need not match its
			// resource offset.
			if (xml == null || xml.length() == 0)
				continue;
			String text = res.getString(Resources.rscCustomText0 + i);
			if (text == null)
				text = "";
			// Only the first newline splits: "Bars\nWide\nshaded" gives the name "Bars" and the
			// description "Wide\nshaded". With no newline the whole text is the name and the
			// description is empty.
			int iLine = text.indexOf('\n');
			String name = iLine < 0 ? text : text.substring(0, iLine);
			String description = iLine < 0 ? "" : text.substring(iLine + 1);
			m_customFormats.addElement(new Entry(name, description, xml));
		}
	}

	private static File getUserFile()
	{
		return new File(System.getProperty("user.home"), kUserFile);
	}

	private void loadUserFormats() throws F1Exception
	{
		File file = getUserFile();
		// No file means no user-defined formats; this is not an error.
		if (!file.exists())
			return;
		Properties props = new Properties();
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
			props.load(is);
		}
		catch (IOException e)
		{
			throw new F1Exception(e);
		}
		finally
		{
			close(is);
		}
		// The file holds "count", then "name.i", "description.i" and "xml.i" for i from 0; a
		// missing key reads as empty. A count that is not a number makes Integer.parseInt throw
		// NumberFormatException, not F1Exception.
		int count = Integer.parseInt(props.getProperty("count", "0"));
		for (int i = 0; i < count; i++)
			m_userFormats.addElement(new Entry(props.getProperty("name." + i, ""),
					props.getProperty("description." + i, ""), props.getProperty("xml." + i, "")));
	}

	/**
	 * Writes the user-defined formats to the user's file.
	 */
	public void saveUserFormatTemplates() throws F1Exception
	{
		Properties props = new Properties();
		int count = m_userFormats.size();
		// Keys are numbered from 0 in the current order, so deleting a format renumbers the ones
		// after it when saved.
		props.setProperty("count", String.valueOf(count));
		for (int i = 0; i < count; i++)
		{
			Entry entry = (Entry) m_userFormats.elementAt(i);
			props.setProperty("name." + i, entry.m_strName);
			props.setProperty("description." + i, entry.m_strDescription);
			props.setProperty("xml." + i, entry.m_strXML);
		}
		OutputStream os = null;
		try
		{
			// FileOutputStream truncates the file, so the stored formats are replaced by exactly
			// the ones in memory.
			os = new FileOutputStream(getUserFile());
			props.store(os, null);
		}
		catch (IOException e)
		{
			throw new F1Exception(e);
		}
		finally
		{
			close(os);
		}
	}

	/**
	 * A stream that failed to open is null and matches neither type. Close errors are dropped so
	 * they cannot replace the load or save result.
	 */
	private static void close(Object stream)
	{
		try
		{
			if (stream instanceof InputStream)
				((InputStream) stream).close();
			else if (stream instanceof OutputStream)
				((OutputStream) stream).close();
		}
		catch (IOException e)
		{
			// nothing more can be done with it
		}
	}

	/**
	 * @return a chart (sharing the model source of this one) read from the format's XML
	 */
	private Template makeTemplate(Entry entry) throws F1Exception
	{
		// Each call reads a new chart, so changing a returned template never touches the stored
		// XML. A failed clone throws a bad-argument exception.
		Chart chart = m_chart.cloneWithModelSource();
		if (chart == null)
			ObjConst.throwF1BadArgument();
		try
		{
			// The XML is kept as a String; it is turned back into UTF-8 bytes, the same encoding
			// createUserFormat decoded it with.
			new XMLReader(chart).read(new ByteArrayInputStream(entry.m_strXML.getBytes(kEncoding)));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new F1Exception(e);
		}
		return new Template(chart, entry.m_strName, entry.m_strDescription);
	}

	private static Entry getEntry(Vector formats, int index) throws F1Exception
	{
		if (index < 0 || index >= formats.size())
			ObjConst.throwF1BadArgument();
		return (Entry) formats.elementAt(index);
	}

	public int getCustomFormatCount() throws F1Exception
	{
		return m_customFormats.size();
	}

	public String getCustomFormatName(int index) throws F1Exception
	{
		return getEntry(m_customFormats, index).m_strName;
	}

	public String getCustomFormatDescription(int index) throws F1Exception
	{
		return getEntry(m_customFormats, index).m_strDescription;
	}

	public Template getCustomFormatTemplate(int index) throws F1Exception
	{
		return makeTemplate(getEntry(m_customFormats, index));
	}

	public int getUserFormatCount() throws F1Exception
	{
		return m_userFormats.size();
	}

	public String getUserFormatName(int index) throws F1Exception
	{
		return getEntry(m_userFormats, index).m_strName;
	}

	public String getUserFormatDescription(int index) throws F1Exception
	{
		return getEntry(m_userFormats, index).m_strDescription;
	}

	public Template getUserFormatTemplate(int index) throws F1Exception
	{
		return makeTemplate(getEntry(m_userFormats, index));
	}

	/**
	 * Adds a user-defined format made from the chart.
	 */
	public void createUserFormat(String name, String description) throws F1Exception
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new XMLWriter(m_chart).write(os);
		try
		{
			// Kept only in memory until saveUserFormatTemplates writes the file.
			m_userFormats.addElement(new Entry(name, description, os.toString(kEncoding)));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new F1Exception(e);
		}
	}

	public void deleteUserFormat(int index) throws F1Exception
	{
		// Called only for its range check, so a bad index throws a bad-argument F1Exception before
		// the removal.
		getEntry(m_userFormats, index);
		m_userFormats.removeElementAt(index);
	}
}
