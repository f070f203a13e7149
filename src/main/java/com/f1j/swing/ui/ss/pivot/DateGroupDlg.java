/*
 * Group-by-date dialog for a pivot field. It shows the definition's date-type titles as a
 * check-box list, and each toggle is stored straight into the FieldGroupDef. OK is enabled only
 * while at least one type is checked, and the day-count wheel only while the definition allows
 * increment changes. set applies the base settings and the increment, clears the controller's
 * undoable edits and applies the definition to the field.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldGroupDef;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.NumberWheel;
import com.f1j.swing.tools.ScrollListCheckBox;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Group By Date dialog.
 */
public class DateGroupDlg extends GroupDlg {
    private final String[] m_titles;
    private boolean m_isInitializing;

    private ScrollListCheckBox m_lstBy;
    private Label m_lblNumDays;
    private NumberWheel m_nmwNumDays;

    public DateGroupDlg(JBook jBook, Field field, FieldGroupDef def) {
        super(jBook, Resources.rscPivotDateTimeGroupingDlg, field, def);
        String[] titles = null;
        try {
            // If getDateTypeTitles throws, m_titles stays null.
            titles = def.getDateTypeTitles();
        } catch (F1Exception e) {
            // ignore
        }
        m_titles = titles;
    }

    private final int getNumDateTypes() {
        return m_titles.length;
    }

    public JComponent createCustomControl(RscDialog rsc) {
        switch (rsc.m_nID) {
            case 1073872960:
                return m_lstBy = createScrollListCheckBox(6);
            default:
                return super.createCustomControl(rsc);
        }
    }

    protected void initLayout() {
        super.initLayout();
        m_lblNumDays = getLabel(Resources.lblNumDays);
        m_nmwNumDays = getNumberWheel(Resources.nmwNumDays);
    }

    public void init() {
        try {
            super.init();

            m_isInitializing = true;
            FieldGroupDef def = getDefinition();

            m_nmwNumDays.setValue(def.getIncrement());
            for (int i = 0; i < m_titles.length; ++i) {
                m_lstBy.addItem(m_titles[i]);

                // List index i and date-type index i refer to the same entry; actionPerformed
                // relies on this when it maps a check box back through findItem.
                if (def.isDateTypeEnabled(i)) {
                    m_lstBy.setItemSelected(i, true);
                }
            }
            m_isInitializing = false;
            // The enable states are computed only after the list is filled. An F1Exception earlier
            // in init skips both calls.
            updateButtons();
            updateNumDays();
        } catch (F1Exception e) {
            // ignore
        }
    }

    /**
     * The base set runs first, then the increment is stored. Undoable edits are cleared before the
     * definition is applied to the field.
     */
    public void set() throws Throwable {
        super.set();
        FieldGroupDef def = getDefinition();
        def.setIncrement(m_nmwNumDays.getValue());
        JBook jBook = getJBook();
        jBook.getSSController().clearUndoableEdits();
        Field field = getField();
        field.applyFieldGroupDef(def);
    }

    //------------------------------------------------
    //                 package:

    void updateButtons() {
        // Zero checked types disables OK, so the dialog cannot be confirmed with an empty
        // grouping.
        boolean isSelected = m_lstBy.getSelectedCount() > 0;
        getOkButton().setEnabled(isSelected);
    }

    void updateNumDays() {
        FieldGroupDef def = getDefinition();
        boolean inc = def.allowIncrementAdjustment();
        m_lblNumDays.setEnabled(inc);
        m_nmwNumDays.setEnabled(inc);
    }

    //===============================================
    //        ActionListener interface

    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        if (source instanceof JCheckBox) {
            // A negative result means the check box is not in the list. Such an event is dropped
            // here and not passed to the base class.
            int id = m_lstBy.findItem(source);
            if (id >= 0) {
                try {
                    JCheckBox cb = (JCheckBox) source;
                    FieldGroupDef def = getDefinition();
                    def.setDateTypeEnabled(id, cb.isSelected());
                    updateNumDays();
                    // The increment enable state is refreshed first because toggling a type can
                    // change allowIncrementAdjustment.
                    updateButtons();
                } catch (F1Exception e) {
                    // ignore
                }
            }
        } else {
            super.actionPerformed(ae);
        }
    }
}
