package com.f1j.xml;

import com.f1j.util.F1Exception;
import com.f1j.xml.parsers.DocumentBuilder;
import com.f1j.xml.xslt.XSLTProcessor;

/**
 * Hands out the XML services: a document builder and an XSLT processor.
 */
public class Adapter
{
	/**
	 * Each call makes a new processor; none is shared.
	 */
	public XSLTProcessor getProcessor()
	{
		return new XSLTProcessor();
	}

	public DocumentBuilder getDocumentBuilder() throws F1Exception
	{
		return new DocumentBuilder();
	}
}
