/*
 * Builds the data query dialog for delimited data: it passes its resources to DataQueryDlg,
 * switches the query to data handler type 2, then adds four tabs.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * Dialog that provides datasource queries via the delimited data query form.
 *
 */

public class DataQueryDelimitedDlg extends DataQueryDlg
{
	public DataQueryDelimitedDlg( Component parent, JBook book, Source source, DataQuery query )
	{
		super( parent, book, source, query, Resources.rscDataQueryDelimitedDlg );

		// Any failure here is ignored so the tabs still get added.
		try
		{
			// delimited data handler
			getDataQuery().setDataHandlerType( 2 );
		} catch( Exception e )
		{
		}

		addTab( new DataQueryRowsTab( this ) );
		addTab( new DataQueryDelimitedTab( this ) );
		addTab( new DataQueryFieldsTab( this ) );
		addTab( new DataQueryPropertiesTab( this, true ) );
	}

}
