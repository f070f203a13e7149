/*
 * Handles the General tab of the report-range dialog. Name and location editing are delegated to
 * RRDelegate over an RRWNameModel. A combo lists every query of every data source as
 * "source.query", and a checkbox sets column-width adjustment. set maps the chosen text back to a
 * DataQuery, creates or modifies the range through the model, and hands range and query to the
 * parent dialog. It also marks the sorting and grouping tab to re-initialize for the new query.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.Label;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * @exclude
 */
class ReportRangeGeneralTab extends RRPropertiesTab {
    /**
     * The delegate shares this tab's lifecycle; initLayout, init and set each forward to it.
     */
    private RRDelegate m_delegate = new RRDelegate(this);

    private JCheckBox m_chkAdjustColWidth;
    private JComboBox m_cmbDataSource;
    private JButton m_btnDataSource;
    private Label m_lblDataSource;

    private final ReportRangePropertiesDialog m_dlgParent;
    private RRWNameModel m_mdlName;

    ReportRangeGeneralTab(ReportRangePropertiesDialog dlg) {
        super(dlg, Resources.rscRRGeneralTab);
        m_dlgParent = dlg;
    }

    protected void initLayout() {
        super.initLayout();

        m_delegate.initLayout();

        m_lblDataSource = getLabel(Resources.lblDataSource);
        m_cmbDataSource = getJComboBox(Resources.cmbDataSource);
        m_btnDataSource = getJButton(Resources.btnDataSource);

        m_chkAdjustColWidth = getJCheckBox(Resources.chkAdjustColWidth);
    }

    public void init() throws Throwable {
        super.init();

        // The name model is rebuilt on every init from the dialog's current query and range.
        m_mdlName = new RRWNameModel(getJBook(), getPropertiesDlg().getDataQuery(), getReportRange());
        m_delegate.init(m_mdlName, true);

        populateDataSource(getPropertiesDlg().getDataQuery());

        // When opened from the data manager the chooser button is always hidden, while the combo
        // and its label are hidden only while creating.
        if (getPropertiesDlg().isFromDataManager()) {
            if (getPropertiesDlg().isCreating()) {
                m_lblDataSource.setVisible(false);
                m_cmbDataSource.setVisible(false);
            }
            m_btnDataSource.setVisible(false);
        }

        // A null range means a new one, which starts unchecked.
        m_chkAdjustColWidth.setSelected((getReportRange() == null ? false : getReportRange().isAdjustColWidth()));
    }

    private void populateDataSource(DataQuery dq) {
        m_cmbDataSource.removeAllItems();
        Source[] sources = m_mdlName.getBookModel().getDataSourceCollection().get();
        for (int ii = 0; ii < sources.length; ii++) {
            DataQuery[] queries = sources[ii].getDataQueryCollection().get();
            if (queries != null) {
                for (int jj = 0; jj < queries.length; jj++) {
                    m_cmbDataSource.addItem(getQueryName(queries[jj]));
                }
            }
        }
        if (dq != null) {
            m_cmbDataSource.setSelectedItem(getQueryName(dq));
        }
    }

    /**
     * Example: source "Sales" with query "Orders" gives "Sales.Orders". Both population and lookup
     * use this form, so they must stay in step.
     */
    private static String getQueryName(DataQuery dq) {
        return dq.getDataSource().getName()+"."+dq.getName();
    }

    JTextField getLocationEditor() {
        return m_delegate.getLocationEditor();
    }

    /**
     * Scans sources in order and returns the first query whose composed name equals the selection,
     * or null when none does.
     */
    private DataQuery findQuery() {
        String sNew = (String) m_cmbDataSource.getSelectedItem();
        Source[] sources = m_mdlName.getBookModel().getDataSourceCollection().get();
        for (int ii = 0; ii < sources.length; ii++) {
            DataQuery[] queries = sources[ii].getDataQueryCollection().get();
            if (queries != null) {
                for (int jj = 0; jj < queries.length; jj++) {
                    if (sNew.equals(getQueryName(queries[jj]))) {
                        return queries[jj];
                    }
                }
            }
        }
        return null;
    }

    public void set() throws Throwable {
        DataQuery dq = findQuery();

        m_delegate.set(m_mdlName, dq);
        // Creates a range when the dialog has none and modifies the existing one otherwise.
        ReportRange dr = (getReportRange() == null
                ? (ReportRange) m_mdlName.getDataRange(dq)
                : (ReportRange) m_mdlName.modifyDataRange());
        getPropertiesDlg().setDataRange(dr);
        // Without a resolved query, the query binding and the sorting-tab reset are skipped.
        if (dq != null) {
            getPropertiesDlg().setDataQuery(dq);
            // Binds the query to the range in the sheet's data range collection.
            dr.getSheet().getDataRangeCollection().setDataQuery(dr, dq);
            m_dlgParent.initSortingAndGroupingTab();
        }

        dr.setAdjustColWidth(m_chkAdjustColWidth.isSelected());
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == m_btnDataSource) {
            QueryChooserDialog dlg = new QueryChooserDialog(this, getJBook(), getPropertiesDlg().getDataQuery());
            dlg.show();
            // A cancel or a null query leaves both the combo and the dialog's query unchanged.
            if (!dlg.wasCanceled()) {
                DataQuery dq = dlg.getDataQuery();
                if (dq != null) {
                    populateDataSource(dq);
                    getPropertiesDlg().setDataQuery(dq);
                }
            }
        } else {
            super.actionPerformed(e);
        }
    }
}
