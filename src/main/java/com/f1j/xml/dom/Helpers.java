package com.f1j.xml.dom;

/**
 * DOM helpers for building XSL stylesheets.
 */
public class Helpers
{
	/**
	 * Text for a stylesheet: the text goes inside an xsl:text element, so the processor copies it
	 * to the output as it is, whitespace included.
	 */
	public static org.w3c.dom.Node textForXsl(String text, org.w3c.dom.Document document)
	{
		org.w3c.dom.Element xslText = document.createElement("xsl:text");
		// The text stays one text node, so characters such as '<' are escaped on output and are
		// not read as markup.
		xslText.appendChild(document.createTextNode(text));
		return xslText;
	}
}
