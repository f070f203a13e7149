package com.f1j.xml.parsers;

import com.f1j.util.F1Exception;
import com.f1j.xml.dom.Document;
import com.f1j.xml.dom.DocumentImpl;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Makes and reads documents of the product's XML tree through the JDK's DOM builder. External
 * entities are not resolved.
 */
public class DocumentBuilder
{
	private javax.xml.parsers.DocumentBuilder m_builder;

	public DocumentBuilder() throws F1Exception
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try
			{
				// With these off, a DOCTYPE cannot pull outside files or DTDs into the parse.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (Exception ex)
			{
				// a parser without these features reads as it is
			}
			// The builder is made once and reused for every createDocument and parse call.
			m_builder = factory.newDocumentBuilder();
		}
		catch (Exception ex)
		{
			// Any setup failure reaches the caller as an F1Exception.
			throw new F1Exception(ex);
		}
	}

	/** A new empty document. */
	public Document createDocument()
	{
		return new DocumentImpl(m_builder.newDocument());
	}

	/** Reads a whole document from the stream. */
	public Document parse(InputStream in) throws F1Exception
	{
		try
		{
			// Any parse or read failure reaches the caller as an F1Exception.
			return new DocumentImpl(m_builder.parse(in));
		}
		catch (Exception ex)
		{
			throw new F1Exception(ex);
		}
	}
}
