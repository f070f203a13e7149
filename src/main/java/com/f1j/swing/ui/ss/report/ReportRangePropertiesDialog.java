/*
 * Hosts the General, Advanced and sorting-and-grouping tabs used to create (when dr is null) or
 * edit a report range. The tabs reach shared state, namely query, range, the creating flag and the
 * data-manager origin, through this dialog. The sorting tab is always constructed but is added
 * only for ranges using user-specified XSL, and the Advanced tab toggles it afterwards.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.ss.report.ReportRange;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;

import java.awt.Component;

/**
 * @exclude
 */
public class ReportRangePropertiesDialog extends DataRangeDialogBase {
    private ReportRangeGeneralTab m_tabGeneral;
    private ReportRangeAdvancedTab m_tabAdvanced;
    private SortingAndGroupingTab m_tabSortAndGroup;
    private boolean m_bIsCreating = false;
    final private boolean m_bFromDataManager;

    public ReportRangePropertiesDialog(Component parent, JBook jBook, DataQuery dq, ReportRange dr) {
        super(parent, jBook, 1073742107);
        m_bIsCreating = (dr == null);
        // Callers must pass a query or a range; with dq null the query comes from dr.
        setDataQuery(dq == null ? dr.getQuery() : dq);
        setDataRange(dr);

        m_tabGeneral = new ReportRangeGeneralTab(this);
        addTab(m_tabGeneral);
        m_tabAdvanced = new ReportRangeAdvancedTab(this);
        addTab(m_tabAdvanced);
        m_tabSortAndGroup = new SortingAndGroupingTab(this);
        if ((dr != null) && dr.isUserSpecifiedXsl()) {
            addTab(m_tabSortAndGroup);
        }

        // Tabs read this flag only in init, so it can be set after they are constructed.
        m_bFromDataManager = (parent instanceof DataManagerDlg);
    }

    public ReportRange getReportRange() {
        return (ReportRange) getDataRange();
    }

    boolean isFromDataManager() {
        return m_bFromDataManager;
    }

    /**
     * When creating, both tabs start modified and Apply is enabled so that applying builds the
     * range; when editing, Apply starts disabled.
     */
    protected void markAllTabsForInit() {
        super.markAllTabsForInit();
        m_tabGeneral.setModified(getDataRange() == null);
        m_tabAdvanced.setModified(getDataRange() == null);

        getApplyButton().setEnabled(getDataRange() == null);
    }
    /**
     * Tab 0 is the General tab, since it is added first. This method always throws, attaching the
     * cause to the location editor.
     */
    void invalidGeneration(Throwable e) throws DialogDataException {
        setErrorTab(0);
        throw new DialogDataException(m_tabGeneral.getLocationEditor(), e);
    }

    boolean isCreating() {
        return m_bIsCreating;
    }

    /**
     * findTab returns a negative index when the tab is absent, so repeated shows or hides add or
     * remove the tab at most once.
     */
    void showSortingAndGroupingTab(boolean bShow) {
        int ii = findTab(m_tabSortAndGroup);
        if (bShow) {
            if (ii < 0) {
                addTab(m_tabSortAndGroup);
            }
        } else {
            if (ii >= 0) {
                removeTab(m_tabSortAndGroup);
            }
        }
    }

    /**
     * Clearing the inited flag makes the tab re-initialize on its next activation, picking up a
     * newly chosen query.
     */
    void initSortingAndGroupingTab() {
        m_tabSortAndGroup.setInited(false);
    }
}
