package com.f1j.xml;

import com.f1j.util.F1Exception;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * XMLMaker that writes the document as text to a Writer. A start tag stays open until the first
 * value or child, so attributes can follow startElement; an element with neither is written as an
 * empty tag. When pretty, each element starts on its own line, indented by its depth.
 */
public class StreamXMLMaker implements XMLMaker
{
	private final Writer m_out;
	private final boolean m_bPretty;
	private final ArrayList m_open = new ArrayList();
	/**
	 * True while '<name' and its attributes are written but not yet closed by '>' or '/>'.
	 */
	private boolean m_bTagOpen;
	/**
	 * Whether the innermost element got text; its end tag then stays on the same line.
	 */
	private boolean m_bHasValue;

	public StreamXMLMaker(Writer out, boolean bPretty)
	{
		m_out = out;
		m_bPretty = bPretty;
	}

	public void start() throws F1Exception
	{
		// The declaration names no encoding, so XML readers assume UTF-8 or UTF-16.
		write("<?xml version=\"1.0\"?>");
		if (m_bPretty)
			write("\n");
	}

	public void startElement(String name) throws F1Exception
	{
		closeStartTag();
		// The root follows the declaration directly. Nested elements start a new line indented two
		// spaces per open ancestor.
		if (m_bPretty && !m_open.isEmpty())
			newLine(m_open.size());
		write("<");
		write(name);
		m_open.add(name);
		m_bTagOpen = true;
		m_bHasValue = false;
	}

	public void addElementAttribute(String name, String value) throws F1Exception
	{
		// Attributes are allowed only before a value or child closes the start tag.
		if (!m_bTagOpen)
			throw new F1Exception((short) 2);
		write(" ");
		write(name);
		write("=\"");
		write(escape(value, true));
		write("\"");
	}

	public void addElementValue(String value) throws F1Exception
	{
		closeStartTag();
		write(escape(value, false));
		m_bHasValue = true;
	}

	public void endElement() throws F1Exception
	{
		if (m_open.isEmpty())
			throw new F1Exception((short) 2);
		String name = (String) m_open.remove(m_open.size() - 1);
		// With nothing inside, the element is written as '<a/>' rather than '<a></a>'.
		if (m_bTagOpen)
		{
			write("/>");
			m_bTagOpen = false;
		}
		else
		{
			// An element with text ends on the same line, e.g. '<a>x</a>'; one with only children
			// ends on a line of its own.
			if (m_bPretty && !m_bHasValue)
				newLine(m_open.size());
			write("</");
			write(name);
			write(">");
		}
		m_bHasValue = false;
		// Ends the line once the root closes.
		if (m_bPretty && m_open.isEmpty())
			write("\n");
	}

	public void close() throws F1Exception
	{
		// Elements still open are ended first, so every start tag gets its end.
		while (!m_open.isEmpty())
			endElement();
		try
		{
			// Only flushes; the Writer stays open for the caller.
			m_out.flush();
		}
		catch (IOException ex)
		{
			throw new F1Exception(ex);
		}
	}

	private void closeStartTag() throws F1Exception
	{
		if (m_bTagOpen)
		{
			write(">");
			m_bTagOpen = false;
		}
	}

	private void newLine(int depth) throws F1Exception
	{
		write("\n");
		for (int i = 0; i < depth; i++)
			write("  ");
	}

	private void write(String s) throws F1Exception
	{
		try
		{
			m_out.write(s);
		}
		catch (IOException ex)
		{
			throw new F1Exception(ex);
		}
	}

	/** Escapes the markup characters; quotes only inside attribute values. */
	static String escape(String s, boolean bAttribute)
	{
		// A null value writes nothing, e.g. name="" for an attribute.
		if (s == null)
			return "";
		StringBuffer sb = null;
		for (int i = 0, n = s.length(); i < n; i++)
		{
			char c = s.charAt(i);
			String rep = null;
			switch (c)
			{
				case '<': rep = "&lt;"; break;
				case '>': rep = "&gt;"; break;
				case '&': rep = "&amp;"; break;
				// Quotes stay as they are in text, where they are legal. Attribute values are
				// always in double quotes, so apostrophes need no escape.
				case '"': if (bAttribute) rep = "&quot;"; break;
			}
			// The buffer is made only at the first char to replace, so a string with none is
			// returned as it is.
			if (rep != null && sb == null)
			{
				sb = new StringBuffer(n + 16);
				sb.append(s, 0, i);
			}
			if (sb != null)
			{
				if (rep != null)
					sb.append(rep);
				else
					sb.append(c);
			}
		}
		return sb == null ? s : sb.toString();
	}
}
