/*
 * Shows a QueryChooser panel inside a dialog laid out from resources. The constructor builds the
 * chooser from the dialog's JBook, the given query and the designer's default file path.
 * createCustomControl places that chooser where the layout asks for the chooser control. set()
 * commits the chooser and keeps its selected query, and getDataQuery hands that query back unless
 * the dialog was canceled.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.designer.Designer;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.RscDialog;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Public dialog that shows a QueryChooser panel with a dataQuery
 */
public class QueryChooserDialog extends com.f1j.swing.ui.ss.report.Dialog implements QueryChooser.Container {

    /**
     * Created in the constructor, so it already exists when the dialog's layout asks for custom
     * controls.
     */
    private QueryChooser m_queryChooser;

    /**
     * Create a query chooser dialog with the given book
     * @param book object
     */
    public QueryChooserDialog(Component compParent, JBook book, DataQuery dataQuery) {
        super(compParent, book, Resources.rscQueryChooserDialog);
	    m_queryChooser = new QueryChooser(this, getJBook(), dataQuery, Designer.getDefaultFilePath());
    }

    public JComponent createCustomControl(RscDialog dialog)
    {
        // Only the chooser's control id is answered here; every other id goes to the base dialog.
        switch (dialog.m_nID) {
            case Resources.ctlQueryChooser :
                return m_queryChooser;
        }
        return super.createCustomControl(dialog);
    }

    /**
     * Init the query chooser
     */
    public void init() throws java.lang.Throwable {
        m_queryChooser.init();
    }

    /**
     * Stays null until set() runs, so getDataQuery returns null for a dialog that was never
     * committed.
     */
    DataQuery m_dataQuery = null;
    public void set() throws java.lang.Throwable
    {
        m_queryChooser.set();
        m_dataQuery = m_queryChooser.getSelectedQuery();
    }

    DataQuery getDataQuery()
    {
        // A canceled dialog yields null even when set() already stored a selection.
        return wasCanceled() ? null : m_dataQuery;
    }

    public boolean wantsCustomSize(){
        return true;
    }


    public boolean wantsDone() {
        return false;
    }

    public void onDone() {
    }

    public boolean wantsDataRanges() {
        return false;
    }


}
