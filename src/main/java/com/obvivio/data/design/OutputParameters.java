package com.obvivio.data.design;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This class models output parameters for a stored procedure query
 * 
 */
public class OutputParameters extends LinkedList
{
	/**
	 * Empty constructor.
	 */
	OutputParameters()
	{
		super();
	}

	/**
	 * Constructor for DOM tree navigation.
	 */
	OutputParameters(final Element root, final String dataSourceName)
	{
		// A null root leaves the list empty.
		super();
		fromXml(root, dataSourceName);
	}

	/**
	 * Returns object data in the form of an unbound XML element. This method
	 * stores object data in the same format as in the design session
	 * 
	 * @param doc
	 * @return The object data in the form of xml document fragment.
	 */
	public DocumentFragment toXml(final org.w3c.dom.Document doc)
	{
		final DocumentFragment dFragment = doc.createDocumentFragment();

		// Create the collection node.
		final Element outputParamColNode = doc
				.createElement(s_strOutputParamsElementName);
		dFragment.appendChild(outputParamColNode);

		final Iterator it = iterator();

		while (it.hasNext())
		{
			// Each OutputParameterDefinition consists of an Attributes
			// sub node and an optional RecordDefinition node.

			final OutputParameter procedureOutputParam = (OutputParameter) it
					.next();
			outputParamColNode.appendChild(procedureOutputParam.toXml(doc));
		}

		return dFragment;
	}

	/**
	 * Initializes the object of parameters
	 * 
	 * @param element
	 * @param dataSourceName
	 */
	public void fromXml(final Element element, final String dataSourceName)
	{
		// Existing entries are discarded before reading; a null element yields an empty list.
		clear();

		// fill output parameter list

		if (element != null)
		{
			XPathEvaluator xPathEvaluator = new XPathEvaluator(element);
			for (Iterator it = xPathEvaluator
					.evalNodeIterator(s_strODPathExpr); it.hasNext();)
				add(new OutputParameter((Element) it.next(), dataSourceName));
		}

	}

	// Special paths used for extracting data from xml.
	static final private String s_strOutputParamsElementName = "OutputParameters";
	/**
	 * Relative path: the children are looked for directly under the element passed to fromXml.
	 */
	static final private String s_strODPathExpr = "OutputParameterDefinition";
}
