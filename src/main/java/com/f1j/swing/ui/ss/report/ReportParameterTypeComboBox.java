/*
 * Fills a combo box with localized parameter-type names and maps between those names and
 * ReportParameter.EType values by position, so the i-th name token pairs with s_eTypes[i]. The
 * names come from a group's resources and are tokenized once in the constructor. update rebuilds
 * the item list, leaving out the formula and cursor entries unless the flags allow them, and then
 * selects a starting type. Every lookup that finds no match falls back to the first entry,
 * EString.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.ss.report.ReportParameter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.util.Group;
import com.f1j.util.StringHelpers;

import javax.swing.JComboBox;

/**
 * Wrapper class for the JComboBox class that is specific for choosing an
 * EType.
 *
 * @exclude
 */
class ReportParameterTypeComboBox extends JComboBox {

    /**
     * Localized display names, parallel to s_eTypes. The resource string must list its tokens in
     * the same order as s_eTypes and hold at least as many of them, because both arrays are
     * indexed with the same i.
     */
    final private String[] m_strTypes;

    ReportParameterTypeComboBox(Group group) {
        m_strTypes = DialogResourceManager.tokenize(Resources.lockAndGetResources(group).getString(Resources.rscParameterTypes));
    }

    /**
     * The order here fixes the meaning of each name token, and also of s_iFormulaIndex and
     * s_iCursorIndex.
     */
    private static ReportParameter.EType[] s_eTypes = {
            ReportParameter.EType.EString,
            ReportParameter.EType.EInteger,
            ReportParameter.EType.EDouble,
            ReportParameter.EType.EDecimal,
            ReportParameter.EType.EDate,
            ReportParameter.EType.ETime,
            ReportParameter.EType.ETimeStamp,
            ReportParameter.EType.EBoolean,
            ReportParameter.EType.ECurrency,
            ReportParameter.EType.EFormula,
            ReportParameter.EType.EOracleCursor,
    };

    /**
     * Positions of EFormula and EOracleCursor in s_eTypes. Both constants must change if that
     * array is reordered.
     */
    private static final int s_iFormulaIndex = 9;
    private static final int s_iCursorIndex = 10;

    String[] getTypeStrings() {
        return m_strTypes;
    }

    /**
     * Linear search by identity. A null or unlisted type returns the first name, so callers always
     * get a string.
     */
    String getTypeString(ReportParameter.EType eType) {
        for (int i = 0; i < s_eTypes.length; i++) {
            if (eType == s_eTypes[i])
                return m_strTypes[i];
        }
        return m_strTypes[0];
    }

    /**
     * Null, empty or unknown text all yield EString. The match is an exact, case-sensitive equals
     * against the localized names.
     */
    ReportParameter.EType getType(String sType) {
        if (StringHelpers.isNotNullOrEmpty(sType, true)) {
            for (int i = 0; i < m_strTypes.length; i++) {
                if (sType.equals(m_strTypes[i])) {
                    return s_eTypes[i];
                }
            }
        }
        return s_eTypes[0];
    }

    /**
     * With nothing selected, the null item goes to getType, which returns EString.
     */
    ReportParameter.EType getSelectedType() {
        return getType(
                (String) getSelectedItem());
    }

    /**
     * Example: bAllowFormula true, bAllowCursor true and bEnableCursor false gives ten items, with
     * the cursor entry dropped. Both cursor flags must be true to show that entry. If
     * eInitialSelection names a filtered-out type, setSelectedItem finds no matching item and does
     * not change the selection.
     */
    void update(boolean bAllowFormula, boolean bAllowCursor, boolean bEnableCursor,
                ReportParameter.EType eInitialSelection) {
        removeAllItems();
        for (int i = 0; i < m_strTypes.length; i++) {
            if (i == s_iFormulaIndex) {
                if (bAllowFormula)
                    addItem(m_strTypes[i]);
            } else if (i == s_iCursorIndex) {
                if (bAllowCursor && bEnableCursor)
                    addItem(m_strTypes[i]);
            } else {
                addItem(m_strTypes[i]);
            }
        }
        setSelectedItem(
                getTypeString(eInitialSelection));
    }
}
