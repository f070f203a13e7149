package com.obvivio.data.design;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This class models a single metadata for a result set.
 * 
 */
public class OdaResultSetMetaData implements Cloneable
{
	/**
	 * Constructor.
	 */
	public OdaResultSetMetaData(final Element resultSetElement,
			final String dataSourceName)
	{
		fromXml(resultSetElement, dataSourceName);
	}

	/**
	 * Initializes this object from XML. This method assumes the data is stored
	 * in the same format as in the ODA design session.
	 * 
	 * @param resultSetElement
	 *            An xml node containing the metadata.
	 * @param dataSourceName
	 */
	public void fromXml(final Element resultSetElement,
			final String dataSourceName)
	{
		// Clearing first makes repeated calls replace, not append to, the previous columns.
		clear();

		final XPathEvaluator xPathEvaluator = new XPathEvaluator(
				resultSetElement);
		m_name = xPathEvaluator.evalStringExpr(s_strNameXPathExpr);

		for (Iterator it = xPathEvaluator
				.evalNodeIterator(s_strResultColumnXPathExpr); it.hasNext();)
			m_columns.add(new Column((Element) it.next(), dataSourceName));

		// Columns are sorted by their natural order, so Column must be Comparable.
		Collections.sort(m_columns);
	}

	/**
	 * Returns metadata data in the form of an unbound XML element. This method
	 * stores metadata data in the same format as in the design session.
	 * 
	 * @param doc
	 * @return An xml element.
	 */
	public DocumentFragment toXml(final org.w3c.dom.Document doc)
	{
		final Document xmldom = new Document(doc);
		final DocumentFragment dFragment = xmldom.createDocumentFragment();

		// Output order is Name, then a ResultSetColumns element holding each column in the sorted
		// order.
		dFragment.appendChild(xmldom.createElement(s_strNameElementName,
				getName()));

		final Element resultColumns = xmldom
				.createElement(s_strResultColumnsElementName);
		dFragment.appendChild(resultColumns);

		for (Iterator it = m_columns.iterator(); it.hasNext();)
			resultColumns.appendChild(((Column) it.next()).toXml(xmldom));

		return dFragment;
	}

	/**
	 * Return the name of the metadata.
	 * 
	 * @return The metadata name.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Returns the iterator of result set columns.
	 * 
	 * @return ResultSetColumn iterator.
	 */
	public Iterator getColumnIterator()
	{
		return m_columns.iterator();
	}

	/**
	 * Creates and returns a copy of the object.
	 * 
	 * @return The copy of the object.
	 */
	public Object clone()
	{
		OdaResultSetMetaData object = null;
		try
		{
			// The super clone shares m_columns; clear gives the copy its own list before columns
			// are cloned into it.
			object = (OdaResultSetMetaData) super.clone();
			object.clear();
			object.m_name = m_name;

			for (Iterator it = getColumnIterator(); it.hasNext();)
				object.m_columns.add(((Column) it.next()).clone());

		} catch (CloneNotSupportedException ex)
		{
			// Should not get here.
			throw new InternalError();
		}
		return object;
	}

	/**
	 * Indicates if the passed object equals to this one logically. This method
	 * checks if all property values are equal.
	 * 
	 * @param obj
	 *            The object to compare.
	 */
	public boolean equals(final Object obj)
	{
		// Also false for null; equals throws NullPointerException if this object's name is null.
		// No matching hashCode override is present.
		if (!(obj instanceof OdaResultSetMetaData))
			return false;

		final OdaResultSetMetaData other = (OdaResultSetMetaData) obj;
		return m_name.equals(other.m_name) && m_columns.equals(other.m_columns);
	}

	// Result set metadata name.
	private String m_name;

	// ResultColumn list.
	private List m_columns;

	private void clear()
	{
		m_name = null;
		m_columns = new LinkedList();
	}

	// Special paths used for extracting data from xml.
	static final private String s_strNameElementName = "Name";
	static final private String s_strNameXPathExpr = s_strNameElementName;
	static final private String s_strResultColumnsElementName = "ResultSetColumns";
	static final private String s_strResultColumnXPathExpr = s_strResultColumnsElementName
			+ "/ResultColumn";
}
