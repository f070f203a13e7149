/*
 * Builds a tab dialog for the selected chart title with patterns, font and alignment tabs. The
 * last tab index is kept in a static field shared by every TitleDlg.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.f1j.util.F1Exception;

/**
* Dialog that operates on the properties of the selected title
*
*/
public class TitleDlg extends TabDialog {

    //=========================================================================
    // Members
    //=========================================================================
    private static int m_iDefaultIndex = 0;

    //=========================================================================
    // Constructors
    //=========================================================================
    /**
     * Constructs the title dialog
     * @param panel Panel
     * @param model ChartModel
     * @throws F1Exception
     */
    public TitleDlg(Panel panel, ChartModel model) throws F1Exception {
        super(panel, model, true, 1073741867);
        // The selection check runs before any tab is added.
        checkSelection();
        addTabPatterns((short) 1);
        addTabFont();
        addTabAlignment(65214);
    }

    //=========================================================================
    // Methods
    //=========================================================================

    protected int getDefaultIndex() {
        // The index is static, so each TitleDlg instance reads the value the last one stored.
        return m_iDefaultIndex;
    }

    protected void setDefaultIndex(int i) {
        m_iDefaultIndex = i;
    }

    /**
     * Returns true only for keys 2 and 6; any other key gives false.
     */
    boolean checkSelection(short key) {
        boolean textSelected = false;

        switch(key) {
            case 2:
            case 6:
                textSelected = true;
            break;
        }

        return textSelected;
    }

}
