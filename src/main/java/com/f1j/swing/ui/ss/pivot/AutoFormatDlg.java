/*
 * Lets the user pick an auto format for a pivot range from a scrolling grid of format previews,
 * then applies it as an undoable edit. The constructor builds one AutoFormat model and hands it to
 * the picker, so the picker's choice and the dialog's scroll position come from the same state.
 * createCustomControl wraps the picker in a scroll pane and must run before init, because init
 * scrolls that pane to the current format. The inner subclass gives the shared model access back
 * to the dialog for scrolling, images and OK.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.paint.Image;
import com.f1j.ss.UndoableEdit;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.RscImageFactory;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.engine.ss.ScrollableListBoxPanel;
import com.f1j.util.Group;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Auto Format Dialog
 */
public class AutoFormatDlg extends Dialog {
    /**
     * At most three rows of previews are visible before the pane scrolls.
     */
    private static final int kNumVisibleRows = 3;

    private final PivotRange m_pivotRange;
    private final AutoFormat m_autoFormat;
    private final AutoFormatPicker m_picker;

    private ScrollableListBoxPanel m_panel;
    private JScrollPane m_scrollPane;
    private int m_lastRow;

    public AutoFormatDlg(JBook jBook, PivotRange pivotRange) {
        super(jBook, true, Resources.rscAutoFormatDlg);
        m_pivotRange = pivotRange;
        // The model keeps a reference to this dialog, and m_scrollPane is still null here until
        // createCustomControl runs.
        m_autoFormat = new AutoFormat(this, getGroup(), m_pivotRange);
        m_picker = new AutoFormatPicker(getGroup(), m_autoFormat);
    }

    public JComponent createCustomControl(RscDialog rsc) {
        switch (rsc.m_nID) {
            case Resources.ctlPicker: {
                Dimension size = m_picker.getPreferredSize();
                Adapter adapter = (Adapter) m_picker.getAdapter();
                m_panel = new ScrollableListBoxPanel(adapter, m_picker.getItemHeight());
                m_panel.setPreferredSize(size);
                m_panel.add(m_picker);

                // The index of the last row is the picker height in item rows minus one. For
                // example, a height of 636 with items of 106 gives row 5.
                m_lastRow = (int) (size.getHeight() / m_picker.getItemHeight()) - 1;

                m_scrollPane = new JScrollPane(m_panel,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                // Formats are laid out two per row, so (n + 1) / 2 rounds up: 5 formats give 3
                // rows and 3 formats give 2 rows, capped at three.
                int rows = Math.min(kNumVisibleRows, (m_autoFormat.getNumAutoFormats() + 1) / 2);
                m_scrollPane.setPreferredSize(new Dimension((int) size.getWidth() + 15, m_picker.getItemHeight() * rows));
                return m_scrollPane;
            }
            default:
                return super.createCustomControl(rsc);
        }
    }

    public void init() {
        m_autoFormat.showCurrentItem();
    }

    public void set() throws Throwable {
        // The edit is created before the change, fired only if setAutoFormat succeeds, and killed
        // otherwise so no half-recorded undo step remains.
        UndoableEdit edit = createUndoablePivotRangeEdit(getTitle());
        boolean success = false;
        try {
            PivotRange.EAutoFormat id = m_picker.getAutoFormat();
            m_pivotRange.setAutoFormat(id);
            fireUndoableEdit(edit);
            success = true;
        } finally {
            if (!success && edit != null) {
                edit.die();
            }
        }
    }


    // returns position of the selected item in the list box panel
    private Point getSelectionPosition() {
        // The view starts one row above the selected row index/2. For example, index 7 gives row
        // 2, so y is 212 with 106-pixel items. If the result is the second-to-last row it moves up
        // one more, and index 0 or 1 is clamped to y 0.
        int row = (m_autoFormat.getCurrentIndex() / 2) - 1;
        if (row == m_lastRow - 1) {
            --row;
        }
        return new Point(0, Math.max(0, row * m_picker.getItemHeight()));
    }

    //------------------------------------------------
    //                   inner:

    private static class AutoFormat extends com.f1j.stdgui.ui.ss.pivot.AutoFormat {
        /**
         * Back-reference used to scroll the dialog's pane and to press its OK button.
         */
        private final AutoFormatDlg dlg;

        public AutoFormat(AutoFormatDlg dlg, Group group, PivotRange pivotRange) {
            super(group, pivotRange);
            this.dlg = dlg;
        }

        public void showCurrentItem() {
            dlg.m_scrollPane.getViewport().setViewPosition(dlg.getSelectionPosition());
        }

        /**
         * Converts the resource image, drawn on the standard background, into the paint Image type
         * the shared model expects.
         */
        public com.f1j.paint.Image getImage(RscBase rsc, int title) {
            java.awt.Image image = RscImageFactory.getImage(rsc, title, RscImageFactory.standardBackground);
            return new com.f1j.swing.common.Image(image);
        }

        /**
         * Returns okClicked's result.
         */
        public boolean hitOKButton() {
            return dlg.okClicked();
        }
    }
}
