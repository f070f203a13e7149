/*
 * Builds the query dialog for XML data. The constructor switches the query's handler type,
 * ignoring any failure, then adds an XSL tab and a properties tab with its advanced RSML options
 * hidden.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

public class DataQueryXMLDlg extends DataQueryDlg
{

    public DataQueryXMLDlg(Component _cParent, JBook _JBook,
			 Source _Source, DataQuery _DataQuery)
    {
        super(_cParent, _JBook, _Source, _DataQuery, 1073741946);

        // switch to the RSML data handler
        try {
            getDataQuery().setDataHandlerType(5);
        } catch (Exception e) {
        }

        addTab(new DataQueryXSLTab(this));
        addTab(new DataQueryPropertiesTab(this, false));
    }

}
