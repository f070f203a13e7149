package com.obvivio.data.design;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * A named element of an ODA configuration with its properties (a Properties element of
 * Property elements holding Name and Value).
 */
public class NamedPropertiesContainer extends OdaNamedObject
{
	static final private String s_strPropertiesXPathExpr = "Properties";

	private Properties m_properties = new Properties();

	public NamedPropertiesContainer(final Element element)
	{
		// With a null element the name is not read and the properties stay empty.
		if (element != null)
		{
			fromXml(element);
			// Replaces the empty initial set.
			m_properties = new XPathEvaluator(element).evalProperties(s_strPropertiesXPathExpr);
		}
	}

	/** The properties (a copy). */
	public Properties getProperties()
	{
		// Changes to the returned copy do not reach the container. putAll copies only the table's
		// own entries.
		final Properties p = new Properties();
		p.putAll(m_properties);
		return p;
	}
}
