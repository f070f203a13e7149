package com.obvivio.data.design;

import com.obvivio.util.NativeDataType;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * A column of an ODA result set, as the design session describes it: its name, its position
 * (columns sort by it) and its native data type.
 */
public class Column extends OdaNamedObject implements Comparable
{
	static final private String s_strResultColumnElementName = "ResultColumn";
	static final private String s_strPositionElementName = "Position";
	static final private String s_strNativeTypeCodeElementName = "NativeTypeCode";
	static final private String s_strNativeTypeNameElementName = "NativeTypeName";

	private int m_position;
	private NativeDataType m_nativeType;

	public Column(final Element columnElement, final String dataSourceName)
	{
		fromXml(columnElement, dataSourceName);
	}

	protected Column(final Column column)
	{
		super(column);
		// The copy shares the same NativeDataType instance rather than copying it.
		m_position = column.m_position;
		m_nativeType = column.m_nativeType;
	}

	private void fromXml(final Element columnElement, final String dataSourceName)
	{
		super.fromXml(columnElement);
		final XPathEvaluator xPathEvaluator = new XPathEvaluator(columnElement);
		m_position = (int) xPathEvaluator.evalNumberExpr(s_strPositionElementName);
		m_nativeType = new NativeDataType(dataSourceName,
				(int) xPathEvaluator.evalNumberExpr(s_strNativeTypeCodeElementName),
				xPathEvaluator.evalStringExpr(s_strNativeTypeNameElementName));
	}

	/** The column as a ResultColumn element of the design session. */
	public DocumentFragment toXml(final org.w3c.dom.Document doc)
	{
		// The wrapper provides the createElement(name, value) helpers; the elements still belong
		// to doc.
		final Document xmldom = new Document(doc);
		final DocumentFragment dFragment = xmldom.createDocumentFragment();
		final Element columnElem = xmldom.createElement(s_strResultColumnElementName);
		dFragment.appendChild(columnElem);
		columnElem.appendChild(super.toXml(xmldom));
		columnElem.appendChild(xmldom.createElement(s_strPositionElementName, m_position));
		// m_nativeType must be non-null here, although equals allows a null type.
		columnElem.appendChild(xmldom.createElement(s_strNativeTypeCodeElementName, m_nativeType.getCode()));
		columnElem.appendChild(xmldom.createElement(s_strNativeTypeNameElementName, m_nativeType.getDisplayName()));
		return dFragment;
	}

	public int getPosition()
	{
		return m_position;
	}

	public NativeDataType getNativeDataType()
	{
		return m_nativeType;
	}

	public Object clone()
	{
		return new Column(this);
	}

	/**
	 * Orders by position alone; comparing with anything but a Column throws ClassCastException.
	 */
	public int compareTo(final Object o)
	{
		final int other = ((Column) o).m_position;
		// Explicit comparisons instead of subtraction, which could overflow: Integer.MIN_VALUE - 1
		// wraps to a positive value.
		return m_position < other ? -1 : (m_position == other ? 0 : 1);
	}

	public boolean equals(final Object anObject)
	{
		return anObject instanceof Column && super.equals(anObject)
				&& m_position == ((Column) anObject).m_position
				&& (m_nativeType == null ? ((Column) anObject).m_nativeType == null
						: m_nativeType.equals(((Column) anObject).m_nativeType));
	}

	public int hashCode()
	{
		// Leaves out the native type, which equals also checks, so equal columns still hash alike.
		return super.hashCode() * 31 + m_position;
	}
}
