/*
 * A dialog tab for sheet view settings: display of formulas, grid lines, zero values, headings and
 * outlines, the two scrollbar modes, the zoom scale and the row/column limits of the view. init
 * fills the controls from the model's SheetViewInfo and writes the limits as text built by
 * Helpers.formatRCNr. set parses that text back and pushes every value to the BookModel. A bad
 * scale is reported against its own field through throwDialogDataException.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.Book;
import com.f1j.ss.BookModel;
import com.f1j.ss.Helpers;
import com.f1j.ss.Region;
import com.f1j.ss.SheetViewInfo;
import com.f1j.ss.TArea;
import com.f1j.ss.View;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

class TabView extends Tab {
    private JCheckBox m_chkFormulas;
    private JCheckBox m_chkGridLines;
    private JCheckBox m_chkZeroValues;
    private JCheckBox m_chkRowHeading;
    private JCheckBox m_chkColHeading;
    private JCheckBox m_chkOutlines;
    private JTextField m_txtViewScale;
    private JTextField m_txtLimits;
    private JComboBox m_cboHorizontal;
    private JComboBox m_cboVertical;
    private JCheckBox m_chkRightToLeft;

    /**
     * Holds the Resources class; it is loaded by loadClass the first time set needs it and reused
     * after that.
     */
    static Class resourcesClass;
    TabView(TabDialog dialog) {
        super(dialog, Resources.rscTabView);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        m_chkFormulas = getJCheckBox(Resources.ctlFormulas);
        m_chkGridLines = getJCheckBox(Resources.ctlGridLines);
        m_chkZeroValues = getJCheckBox(Resources.ctlZeroValues);
        m_chkRowHeading = getJCheckBox(Resources.ctlRowHeading);
        m_chkColHeading = getJCheckBox(Resources.ctlColHeading);
        m_chkOutlines = getJCheckBox(Resources.ctlOutlines);
        m_txtViewScale = getJTextField(Resources.ctlViewScale);
        m_txtLimits = getJTextField(Resources.ctlLimits);
        m_cboHorizontal = getJComboBox(Resources.ctlHorizontal);
        m_cboVertical = getJComboBox(Resources.ctlVertical);
        m_chkRightToLeft = getJCheckBox(Resources.ctlRightToLeft);

        // Both combos get the same item list, and their selected index is used directly as the
        // model's scrollbar value in init and set, so the item order must match those values.
        getResourceManager().addComboBoxItems(m_cboHorizontal, Resources.rscOffOnAutomatic);
        getResourceManager().addComboBoxItems(m_cboVertical, Resources.rscOffOnAutomatic);

        // The box is hidden from the user, but init and set still read and write it, so the
        // model's right-to-left state passes through unchanged.
        m_chkRightToLeft.setVisible(false);
    }

    @Override
    public void init() throws Throwable {
        BookModel model = getBookModel();
        SheetViewInfo view = model.getSheetViewInfo();
        m_chkFormulas.setSelected(view.isShowFormulas());
        m_chkGridLines.setSelected(view.isShowGridLines());
        m_chkZeroValues.setSelected(view.isShowZeroValues());
        m_chkRowHeading.setSelected(view.isShowRowHeading());
        m_chkColHeading.setSelected(view.isShowColHeading());
        m_cboHorizontal.setSelectedIndex(view.getShowHScrollbar()); 
        m_cboVertical.setSelectedIndex(view.getShowVScrollbar());
        m_txtViewScale.setText(Integer.toString(view.getScale()));
        m_chkRightToLeft.setSelected(view.isRightToLeft());

        String strMinR1C1;
        CharBuffer c = new CharBuffer();
        Helpers.formatRCNr(view.getMinRow(), view.getMinCol(), false, false, c);
        strMinR1C1 = c.toString(); 
        // Clears the buffer so the max corner text is not appended to the min corner text.
        c.clear();
        Helpers.formatRCNr(view.getMaxRow(), view.getMaxCol(), false, false, c);

        String strMaxR1C1 = c.toString();
        // A limit that covers one cell is shown with no colon; otherwise it is shown as min:max.
        if (strMinR1C1.equals(strMaxR1C1)) {
            m_txtLimits.setText(strMinR1C1);
        }
        else {
            m_txtLimits.setText(strMinR1C1 + ":" + strMaxR1C1);
        }

        m_chkOutlines.setSelected(model.isShowOutlines());
    }

    @Override
    public void set() throws Throwable {
        BookModel model = getBookModel();

        // An F1Exception from parsing or applying the scale becomes a dialog error tied to the
        // scale field, and the method stops before any other setting is written.
        try {
            model.setViewScale(text2Int(m_txtViewScale));
        }
        catch (F1Exception e) {
            throwDialogDataException(m_txtViewScale,
                resourcesClass == null
                    ? (resourcesClass = loadClass("com.f1j.stdgui.ui.ss.Resources"))
                    : resourcesClass,
                Resources.rscErrViewScale);
        }

        
        View view = model.getSSView();
        String s = m_txtLimits.getText();
        Book book = model.getBook();
        // The limits text is parsed with the book group's locale info and can yield several areas.
        Region re = view.getRegion(s, book.getGroup().getBasicLocaleInfo());

        // The limits must name exactly one area; any other count goes to throwException.
        if (re.getAreaCount() != 1) {
            throwException((short) 14);
        }

        TArea area = re.getArea(0);
        int row1 = area.getRow1();
        int row2 = area.getRow2();
        // The order of the two calls keeps the minimum from passing the current maximum in
        // between. Example: with a current max of 99 and new rows 200..300, 200 > 99, so the max
        // is set to 300 first and then the min to 200. With new rows 10..50, the min is set first.
        if (row1 <= model.getMaxRow()) { 
            model.setMinRow(row1);
            model.setMaxRow(row2);
        }
        else {
            model.setMaxRow(row2);
            model.setMinRow(row1);
        }
        
        int col1 = area.getCol1();
        int col2 = area.getCol2();
        // The same ordering rule as for rows, checked against the current max column.
        if (col1 <= model.getMaxCol()) {
            model.setMinCol(col1);
            model.setMaxCol(col2);
        }
        else {
            model.setMaxCol(col2);
            model.setMinCol(col1);
        }
        
        model.setShowFormulas(m_chkFormulas.isSelected());
        model.setShowGridLines(m_chkGridLines.isSelected());
        model.setShowZeroValues(m_chkZeroValues.isSelected());
        model.setShowRowHeading(m_chkRowHeading.isSelected());
        model.setShowColHeading(m_chkColHeading.isSelected());
        // The combo index is narrowed to short as the scrollbar mode.
        model.setShowHScrollBar((short)m_cboHorizontal.getSelectedIndex());
        model.setShowVScrollBar((short)m_cboVertical.getSelectedIndex());

        model.setShowOutlines(m_chkOutlines.isSelected());
        model.setRightToLeft(m_chkRightToLeft.isSelected());
    }

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
     * callers don't have to catch a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
