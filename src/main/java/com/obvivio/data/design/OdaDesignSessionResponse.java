package com.obvivio.data.design;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * What a design session's builder returned: the connection's properties, the query text and the
 * metadata of the query's result set (an OdaDesignSessionResponse document holding Connection,
 * DataStreamDefinition/Query and ResultSet elements, as in the request).
 */
public class OdaDesignSessionResponse
{
	private final OdaDataSource m_dataSource;
	private final Properties m_connectionProperties;
	private final String m_query;
	private final OdaResultSetMetaData m_resultSet;

	public OdaDesignSessionResponse(final OdaDataSource dataSource, final File responseFile)
			throws IOException, SAXException, ParserConfigurationException
	{
		m_dataSource = dataSource;
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references stay as EntityReference nodes instead of being replaced by their text.
		factory.setExpandEntityReferences(false);
		final org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(responseFile);
		final XPathEvaluator xpe = new XPathEvaluator(doc.getDocumentElement());
		// All paths are relative to the document element, OdaDesignSessionResponse.
		m_connectionProperties = xpe.evalProperties("Connection/Properties");
		m_query = xpe.evalStringElementValueExpr("DataStreamDefinition/Query");
		final Element resultSet = xpe.evalElementExpr("ResultSet");
		// With no ResultSet element the metadata is null. A null data source passes a null name to
		// the column types.
		m_resultSet = resultSet == null ? null
				: new OdaResultSetMetaData(resultSet, dataSource == null ? null : dataSource.getName());
	}

	public OdaDataSource getDataSource()
	{
		return m_dataSource;
	}

	public Properties getConnectionProperties()
	{
		return m_connectionProperties;
	}

	public String getQuery()
	{
		return m_query;
	}

	/** The result set's metadata, or null when the builder gave none. */
	public OdaResultSetMetaData getResultSetMetaData()
	{
		return m_resultSet;
	}
}
