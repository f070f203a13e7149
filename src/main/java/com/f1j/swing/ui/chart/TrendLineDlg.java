/*
 * Builds the trendline formatting dialog from a patterns tab followed by a TabTrendLine tab. The
 * last tab index is kept in a static field shared by every TrendLineDlg.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.util.F1Exception;

/**
 * Dialog for formatting trendline
 *
 */
public class TrendLineDlg extends TabDialog {
    private static int m_iDefaultIndex = 0;

    //=========================================================================
    // Constructors
    //=========================================================================
    public TrendLineDlg(Panel focuspanel, ChartModel model) throws F1Exception {
        super(focuspanel, model, true, Resources.rscTrendLineDlg);
        checkSelection();

        addTabPatterns((short) 2);
        // The trendline tab receives this dialog as its owner and reads the chart model through
        // it.
        addTab(new TabTrendLine(this));
    }

    protected int getDefaultIndex() {
        return m_iDefaultIndex;
    }

    protected void setDefaultIndex(int i) {
        m_iDefaultIndex = i;
    }

    boolean checkSelection(short key) {
        // Only key 19 counts as a valid selection for this dialog; every other key returns false.
        switch(key) {
            case 19:
                return true;
        }

        return false;
    }

}
