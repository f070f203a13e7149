package com.obvivio.data.design;

import com.f1j.util.StringHelpers;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This class models an object that has name, display name and description
 * properties. It also supports serialization to XML.
 * 
 */
public abstract class OdaNamedObject implements Cloneable
{
	/**
	 * Constructs and initialized a blank named object.
	 */
	protected OdaNamedObject()
	{

	}

	/**
	 * Copy Constructor.
	 * 
	 * @param odaNamedObject
	 */
	protected OdaNamedObject(final OdaNamedObject odaNamedObject)
	{
		// Copies field references; the strings themselves are shared.
		m_strName = odaNamedObject.m_strName;
		m_strDisplayName = odaNamedObject.m_strDisplayName;
		m_strDescription = odaNamedObject.m_strDescription;
	}

	/**
	 * Initializes this object from XML. This method assumes the object data is
	 * stored in the same format as in the ODA design session.
	 * 
	 * @param odaNamedObjectNode
	 *            An xml node containing the object data to receive from.
	 */
	protected void fromXml(final Element odaNamedObjectNode)
	{
		final XPathEvaluator xPathEvaluator = new XPathEvaluator(
				odaNamedObjectNode);
		// Name uses evalStringExpr while display name and description use
		// evalStringElementValueExpr.
		m_strName = xPathEvaluator.evalStringExpr(s_strNameXPathExpr);
		m_strDisplayName = xPathEvaluator
				.evalStringElementValueExpr(s_strDisplayNameXPathExpr);
		m_strDescription = xPathEvaluator
				.evalStringElementValueExpr(s_strDescriptionXPathExpr);
	}

	/**
	 * Returns object data in the form of an unbound XML element. This method
	 * stores object data in the same format as in the ODA design session.
	 * 
	 * @param doc
	 *            The xml dom to use while forming the object xml.
	 * @return The object data in the form of xml document fragment.
	 */
	protected DocumentFragment toXml(final org.w3c.dom.Document doc)
	{
		final Document xmldom = new Document(doc);
		final DocumentFragment dFragment = xmldom.createDocumentFragment();

		// Name is always written; display name and description are written only when non-null.
		dFragment.appendChild(xmldom.createElement(s_strNameElementName,
				m_strName));

		if (m_strDisplayName != null)
			dFragment.appendChild(xmldom.createElement(
					s_strDisplayNameElementName, m_strDisplayName));

		if (m_strDescription != null)
			dFragment.appendChild(xmldom.createElement(
					s_strDescriptionElementName, m_strDescription));
		return dFragment;
	}

	/**
	 * Return the object's name.
	 * 
	 * @return The object's name.
	 */
	public String getName()
	{
		return m_strName;
	}

	/**
	 * Return the object's display name. The display name is a descriptive label
	 * for the object.
	 * 
	 * @return The object's display name.
	 */
	public String getDisplayName()
	{
		return m_strDisplayName;
	}

	/**
	 * Indicates if the passed object equals to this one logically. This method
	 * checks if all property values are equal.
	 * 
	 * @param anObject
	 *            The object to compare.
	 */
	public boolean equals(final Object anObject)
	{
		if (this == anObject)
			return true;

		if (anObject != null && anObject instanceof OdaNamedObject)
		{
			final OdaNamedObject namedObject = (OdaNamedObject) anObject;
			// Null-tolerant comparison of all three fields; subclasses inherit this unless they
			// override it.
			return StringHelpers.equals(m_strDescription,
					namedObject.m_strDescription)
					&& StringHelpers.equals(m_strDisplayName,
							namedObject.m_strDisplayName)
					&& StringHelpers.equals(m_strName, namedObject.m_strName);
		}
		return false;
	}

	/**
	 * The hash code composed from object "legal" fields (name, description and
	 * display name)
	 */
	public int hashCode()
	{
		// Combines name, display name and description with multiplier 29, for example
		// 29*(29*h(name)+h(display))+h(desc); throws NullPointerException when the name is null,
		// although equals accepts a null name.
		return 29 * (29 * m_strName.hashCode() + (m_strDisplayName != null ? m_strDisplayName
				.hashCode() : 0))
				+ (m_strDescription != null ? m_strDescription.hashCode() : 0);
	}

	/**
	 * Creates and returns a copy of the object.
	 * 
	 * @return The copy of the object.
	 */
	public Object clone()
	{
		try
		{
			// Shallow copy: the clone shares the same string references.
			return super.clone();
		} catch (CloneNotSupportedException e)
		{
			// Should not get here.
		}
		throw new InternalError();
	}

	public String getDescription()
	{
		return m_strDescription;
	}

	public void setName(final String name)
	{
		m_strName = name;
	}

	public void setDisplayName(final String name)
	{
		m_strDisplayName = name;
	}

	public void setDescription(final String description)
	{
		m_strDescription = description;
	}

	// Name of the object.
	private String m_strName;

	// Display name of the object.
	private String m_strDisplayName;

	// Description of the the object.
	private String m_strDescription;

	// Special paths used for extracting data from xml.
	static final private String s_strNameElementName = "Name";
	static final private String s_strNameXPathExpr = s_strNameElementName;
	static final private String s_strDisplayNameElementName = "DisplayName";
	static final private String s_strDisplayNameXPathExpr = s_strDisplayNameElementName;
	static final private String s_strDescriptionElementName = "Description";
	static final private String s_strDescriptionXPathExpr = s_strDescriptionElementName;
}
