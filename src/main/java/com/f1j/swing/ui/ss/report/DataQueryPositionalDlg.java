/*
 * Builds the query dialog for fixed-position text data. The constructor switches the query to the
 * positional handler and seeds a boundary when there is none. It then adds the rows, positional,
 * fields and properties tabs in that order, with the advanced XML settings shown.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.handler.PositionalText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

public class DataQueryPositionalDlg extends DataQueryDlg
{

    public DataQueryPositionalDlg(Component _cParent, JBook _JBook,
			 Source _Source, DataQuery _DataQuery)
    {
        super(_cParent, _JBook, _Source, _DataQuery, Resources.rscDataQueryPositionalDlg);

        // switch to the positional text handler, with a single column at 0 if none is set
        try {
            // Failures are swallowed so the tabs are still added, but the positional tab later
            // casts the handler to PositionalText.
            getDataQuery().setDataHandlerType(4);
            PositionalText pth = (PositionalText) getDataQuery().getDataHandler();
            if (pth.getDataPositions() == null)
                pth.setDataPositions(new int[] {0});
        } catch (Exception e) {
        }

        addTab(new DataQueryRowsTab(this));
        addTab(new DataQueryPositionalTab(this));
        addTab(new DataQueryFieldsTab(this));
        addTab(new DataQueryPropertiesTab(this, true));
    }
}
