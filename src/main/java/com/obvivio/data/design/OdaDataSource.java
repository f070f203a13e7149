package com.obvivio.data.design;

import com.obvivio.util.AcDataType;
import com.obvivio.util.NativeDataType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A kind of data source an ODA driver offers (its DataSource element in odaconfig.xml): its name
 * and the mapping of its native data types to the data types of the product
 * (DataTypeMapping elements: NativeTypeCode, and AcDataType naming one of string, integer,
 * double, decimal, date, time, timestamp, boolean).
 */
public class OdaDataSource extends OdaNamedObject
{
	static final private String s_strDataTypeMappingXPathExpr = "DataTypeMapping";
	static final private String s_strNativeTypeCodeXPathExpr = "NativeTypeCode";
	static final private String s_strAcDataTypeXPathExpr = "AcDataType";

	/**
	 * The names toAcDataType accepts; a mapping naming any other type is ignored.
	 */
	static final private AcDataType[] s_types = {AcDataType.STRING, AcDataType.INTEGER,
			AcDataType.DOUBLE, AcDataType.DECIMAL, AcDataType.DATE, AcDataType.TIME,
			AcDataType.TIMESTAMP, AcDataType.BOOLEAN};

	private final OdaDriver m_driver;
	private final Map m_typeMap = new HashMap();

	public OdaDataSource(final OdaDriver driver, final Element dataSourceElement)
	{
		m_driver = driver;
		fromXml(dataSourceElement);
		final XPathEvaluator xPathEvaluator = new XPathEvaluator(dataSourceElement);
		for (Iterator it = xPathEvaluator.evalNodeIterator(s_strDataTypeMappingXPathExpr); it.hasNext();)
		{
			final XPathEvaluator mapping = new XPathEvaluator((Element) it.next());
			final int code = (int) mapping.evalNumberExpr(s_strNativeTypeCodeXPathExpr);
			final AcDataType type = toAcDataType(mapping.evalStringExpr(s_strAcDataTypeXPathExpr));
			// Codes with an unknown type name get no entry, so getAcDataType treats them as
			// strings.
			if (type != null)
				m_typeMap.put(new Integer(code), type);
		}
	}

	private static AcDataType toAcDataType(final String name)
	{
		for (int i = 0; i < s_types.length; i++)
			if (s_types[i].getName().equalsIgnoreCase(name == null ? "" : name.trim()))
				return s_types[i];
		return null;
	}

	public OdaDriver getDriver()
	{
		return m_driver;
	}

	/** The product's type of a native type; types the driver does not map are strings. */
	public AcDataType getAcDataType(final NativeDataType nativeType)
	{
		// A null native type also comes out as STRING.
		final AcDataType type = nativeType == null ? null
				: (AcDataType) m_typeMap.get(new Integer(nativeType.getCode()));
		return type != null ? type : AcDataType.STRING;
	}
}
