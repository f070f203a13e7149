package com.obvivio.data.design;

import com.obvivio.util.NativeDataType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This class models a stored procedure output parameter.
 * 
 */
public class OutputParameter extends OdaNamedObject
{
	/**
	 * Constructor.
	 * 
	 * @param field
	 *            If true, this object is a field of an output parameter's
	 *            record definition.
	 */
	public OutputParameter(final boolean field)
	{
		m_field = field;
	}

	/**
	 * Constructor.
	 * 
	 * @param parameterNode
	 *            The output parameter node.
	 * @param dataSourceName
	 */
	public OutputParameter(final Element parameterNode,
			final String dataSourceName)
	{
		this(parameterNode, false, dataSourceName);
	}

	/**
	 * Constructor.
	 * 
	 * @param parameterNode
	 *            The output parameter or field node.
	 * @param field
	 *            If true, this object is a field of an output parameter's
	 *            record definition.
	 * @param dataSourceName
	 */
	private OutputParameter(final Element parameterNode, final boolean field,
			final String dataSourceName)
	{
		m_field = field;
		fromXml(parameterNode, dataSourceName);
	}

	/**
	 * Initializes this object from XML. This method assumes the data is stored
	 * in the same format as in the ODA design session.
	 * 
	 * @param parameterNode
	 *            An xml node containing the metadata.
	 * @param dataSourceName
	 */
	public void fromXml(final Element parameterNode,
			final String dataSourceName)
	{
		clear();

		XPathEvaluator xPathEvaluator = new XPathEvaluator(parameterNode);

		// A top-level parameter keeps its name and type under Attributes; a record field carries
		// them directly on its own element.
		if (!m_field)
			xPathEvaluator
					.setContextNode(xPathEvaluator
							.evalElementExpr(s_strAttributesXPathExpr));

		super.fromXml((Element) xPathEvaluator.getContextNode());

		// The type code is read as a number and truncated to int.
		final int iNativeTypeCode = (int) xPathEvaluator
				.evalNumberExpr(s_strNativeTypeCodeXPathExpr);
		final String strNativeTypeName = xPathEvaluator
				.evalStringExpr(s_strNativeTypeNameXPathExpr);

		m_nativeType = new NativeDataType(dataSourceName, iNativeTypeCode,
				strNativeTypeName);

		if (!m_field)
		{
			// Record fields are looked up from the parameter element itself, not from Attributes.
			xPathEvaluator.setContextNode(parameterNode);
			for (Iterator it = xPathEvaluator
					.evalNodeIterator(s_strRecordDefinitionXPathExpr); it
					.hasNext();)
				m_recordDefinition.add(new OutputParameter(
						(Element) it.next(), true, dataSourceName));
		}
	}

	/**
	 * Returns data in the form of an unbound XML element. This method stores
	 * metadata data in the same format as in the design session.
	 * 
	 * @param doc
	 * @return An xml element.
	 */
	public DocumentFragment toXml(final org.w3c.dom.Document doc)
	{
		final Document xmldom = new Document(doc);
		final DocumentFragment dFragment = xmldom.createDocumentFragment();

		final Element parameterElem = xmldom
				.createElement(getOutputDefinitionElementName());
		dFragment.appendChild(parameterElem);

		// Name and type go under Attributes for parameters and directly under the definition
		// element for fields.
		Element savedElem = parameterElem;
		if (!m_field)
		{
			savedElem = xmldom.createElement(s_strAttributesElementName);
			parameterElem.appendChild(savedElem);
		}

		savedElem.appendChild(super.toXml(xmldom));
		savedElem.appendChild(xmldom.createElement(
				s_strNativeTypeCodeElementName, m_nativeType.getCode()));
		savedElem.appendChild(xmldom.createElement(
				s_strNativeTypeNameElementName, m_nativeType.getDisplayName()));

		// An empty record definition is omitted entirely from the output.
		if (!m_field && m_recordDefinition.size() > 0)
		{
			final Element recordDefinitionElement = xmldom
					.createElement(s_strRecordDefinitionElementName);
			parameterElem.appendChild(recordDefinitionElement);

			for (Iterator it = getFieldIterator(); it.hasNext();)
				recordDefinitionElement
						.appendChild(((OutputParameter) it.next()).toXml(doc));
		}

		return dFragment;
	}

	/**
	 * The native data type of the parameter.
	 * 
	 * @return The Native Data Type
	 */
	public NativeDataType getDataType()
	{
		return m_nativeType;
	}

	/**
	 * Sets the parameter data type.
	 * 
	 * @param dataType
	 *            The parameter data type.
	 */
	public void setDataType(final NativeDataType dataType)
	{
		m_nativeType = dataType;
	}

	/**
	 * Returns the iterator of fields in the parameter. If the parameter is a
	 * record structure it contains fields.
	 * 
	 * @return iterator for output parameter fields
	 */
	public Iterator getFieldIterator()
	{
		return m_recordDefinition.iterator();
	}

	/**
	 * Add a field.
	 * 
	 * @param field
	 *            the field to add
	 */
	public void addField(final OutputParameter field)
	{
		m_recordDefinition.add(field);
	}

	// Native data type for this parameter.
	private NativeDataType m_nativeType;
	private final boolean m_field;
	private final List m_recordDefinition = new LinkedList();

	/**
	 * Yields "OutputParameterDefinition" or "OutputFieldDefinition", matching the element names
	 * the reader expects.
	 */
	private String getOutputDefinitionElementName()
	{
		return s_strOutputParameterDefinitionElementName
				+ (m_field ? "Field" : "Parameter") + "Definition";
	}

	/**
	 * The record list is final, so it is emptied in place rather than replaced.
	 */
	private void clear()
	{
		m_nativeType = null;
		m_recordDefinition.clear();
	}

	// Special paths used for extracting data from xml.
	static final private String s_strRecordDefinitionElementName = "RecordDefinition";
	static final private String s_strRecordDefinitionXPathExpr = s_strRecordDefinitionElementName
			+ "/OutputFieldDefinition";
	static final private String s_strOutputParameterDefinitionElementName = "Output";
	static final private String s_strAttributesElementName = "Attributes";
	static final private String s_strAttributesXPathExpr = s_strAttributesElementName;

	static final private String s_strNativeTypeCodeElementName = "NativeTypeCode";
	static final private String s_strNativeTypeCodeXPathExpr = s_strNativeTypeCodeElementName;
	static final private String s_strNativeTypeNameElementName = "NativeTypeName";
	static final private String s_strNativeTypeNameXPathExpr = s_strNativeTypeNameElementName;
}
