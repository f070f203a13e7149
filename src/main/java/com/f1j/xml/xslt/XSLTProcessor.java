package com.f1j.xml.xslt;

import com.f1j.util.F1Exception;
import com.f1j.xml.dom.Document;
import com.f1j.xml.dom.DocumentImpl;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Applies a stylesheet to a document of the product's XML tree through the JDK's XSLT processor.
 * Without a stylesheet the document is written out as it is.
 */
public class XSLTProcessor
{
	/**
	 * One factory per processor, shared by all its process calls.
	 */
	private final TransformerFactory m_factory = TransformerFactory.newInstance();

	public void process(Document document, InputStream xsl, OutputStream out) throws F1Exception
	{
		try
		{
			// With no stylesheet, the identity transformer copies the document to the output
			// unchanged.
			Transformer trans = (xsl == null)
				? m_factory.newTransformer()
				: m_factory.newTransformer(new StreamSource(xsl));
			// The cast needs a DocumentImpl; any other Document ends as an F1Exception through the
			// catch below.
			trans.transform(new DOMSource(((DocumentImpl) document).getDocument()), new StreamResult(out));
		}
		catch (Exception ex)
		{
			// Stylesheet errors, transform errors and output errors all reach the caller as
			// F1Exception.
			throw new F1Exception(ex);
		}
	}
}
