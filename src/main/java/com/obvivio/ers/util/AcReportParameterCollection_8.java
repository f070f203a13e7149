/*
 * Contract for building report parameters by name and data type, then writing the whole collection
 * to a stream.
 */
package com.obvivio.ers.util;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public interface AcReportParameterCollection_8
{
	AcReportParameter_8 addReportParameter( String sName, int nDataType );

	void write( OutputStream out )
		throws TransformerException, ParserConfigurationException, IOException;
}
