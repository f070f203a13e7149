/*
 * Edits the auto-sort and auto-show (top or bottom N items) options of a pivot field's
 * FieldSettings. init copies the settings into the radio buttons, combo boxes and number wheel,
 * and fills the two field lists from the settings. actionPerformed then keeps the enable states
 * consistent as the user changes options. set writes every control back into the same settings
 * object. When the dialog is built from a Field, sort/top-ten mode is forced and set also stores
 * the settings on that field.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.NumberWheel;
import com.f1j.swing.tools.TitlePanel;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AdvancedFieldSettingsDlg extends Dialog {
    private final FieldSettings m_fieldSettings;
    /**
     * true retitles the dialog and shows the field name; false hides the field-name panel. The
     * page-field frame is hidden in both cases.
     */
    private final boolean m_isSortAndTopTenOnly;

    /**
     * m_field stays null unless the Field constructor was used, and set writes back to a field
     * only in that case.
     */
    private Field m_field;

    private JPanel m_pnlField;                         // page field name panel
    private Label m_lblField;                          // page field name
    private TitlePanel m_frmPageField;                 // "Page Field" frame

    private JRadioButton m_rdoRetrieve;                // "Retrieve Items into Page..." radio button
    private JRadioButton m_rdoQuery;                   // "Create Query for Page..." radio button
    private JCheckBox m_cbxDisablePivot;               // "Enable PivotTable<-->DataSource linking"

    private JRadioButton m_rdoAutoSortManual;          // auto sort "Manual" button
    private JRadioButton m_rdoAutoSortAscending;       // auto sort "Ascending By" button
    private JRadioButton m_rdoAutoSortDescending;      // auto sort "Descending By" button
    private JRadioButton m_rdoAutoSortDataSrcOrder;    // auto sort "Using Datasource Order" button
    private JComboBox m_cboAutoSortField;                    // auto sort field

    private JRadioButton m_rdoAutoShowOff;             // "None" button in auto show frame
    private JRadioButton m_rdoAutoShowOn;              // "Show" button in auto show frame
    private JComboBox m_cboAutoShow;                         // Top (10)/ Bottom (10) combo box
    private NumberWheel m_nbwAutoShow;                 // number of items to auto show
    private JComboBox m_cboAutoShowField;                    // auto show "Using Field"

    public AdvancedFieldSettingsDlg(JBook jBook, FieldSettings fieldSettings, boolean isSortAndTopTenOnly) {
        super(jBook, true, Resources.rscAdvancedFieldSettingsDlg);
        m_fieldSettings = fieldSettings;
        m_isSortAndTopTenOnly = isSortAndTopTenOnly;
        m_field = null;
    }

    public AdvancedFieldSettingsDlg(JBook jBook, Field field) {
        // Builds the dialog from the field's own settings and always uses sort/top-ten mode.
        this(jBook, field.getFieldSettings(), true);
        m_field = field;
    }

    protected void initLayout() {
        super.initLayout();
        m_pnlField = getJPanel(Resources.pnlField);
        m_lblField = getLabel(Resources.lblFieldName);
        m_frmPageField = getTitlePanel(Resources.frmPageField);
        m_rdoRetrieve = getJRadioButton(1073872969);
        m_rdoQuery = getJRadioButton(1073872970);
        m_cbxDisablePivot = getJCheckBox(1073872971);
        m_rdoAutoSortManual = getJRadioButton(Resources.ctlManual);
        m_rdoAutoSortAscending = getJRadioButton(Resources.ctlAscending);
        m_rdoAutoSortDescending = getJRadioButton(Resources.ctlDescending);
        m_rdoAutoSortDataSrcOrder = getJRadioButton(Resources.ctlDataSrcOrder);
        m_cboAutoSortField = getJComboBox(Resources.cbxLeftUsingFld);
        m_rdoAutoShowOff = getJRadioButton(1073872981);
        m_rdoAutoShowOn = getJRadioButton(1073872982);
        m_cboAutoShow = getJComboBox(1073872985);
        m_nbwAutoShow = getNumberWheel(1073872986);
        m_cboAutoShowField = getJComboBox(Resources.cbxRightUsingFld);
    }

    public void init() {
        //
        // if isSortAndTopTenOnly is true, show the field name and hide the
        // Page Field panel; otherwise hide both the Field and Page Field panels
        //
        if (m_isSortAndTopTenOnly) {
            String strDlgTitle = Resources.getResources(getGroup()).
                    getString(Resources.rscPivotSortTop10);
            setTitle(strDlgTitle);
            m_lblField.setText(m_fieldSettings.getName());
            m_frmPageField.setVisible(false);
        } else {
            m_pnlField.setVisible(false);
            m_frmPageField.setVisible(false);
        }

        FieldSettings.EAutoSortOption autoSort = m_fieldSettings.getAutoSortOption();
        // Only one of the three visible sort buttons can match. An eDataSourceOrder setting leaves
        // all three unselected, and the button for that option is hidden.
        m_rdoAutoSortManual.setSelected(autoSort == FieldSettings.EAutoSortOption.eManual);
        m_rdoAutoSortAscending.setSelected(autoSort == FieldSettings.EAutoSortOption.eAscending);
        m_rdoAutoSortDescending.setSelected(autoSort == FieldSettings.EAutoSortOption.eDescending);
        m_rdoAutoSortDataSrcOrder.setVisible(false);

        boolean bAutoShow = m_fieldSettings.isAutoShowEnabled();
        m_rdoAutoShowOff.setSelected(!bAutoShow);
        m_rdoAutoShowOn.setSelected(bAutoShow);
        // Index 0 means top items and index 1 means bottom items; set reads the same mapping back.
        m_cboAutoShow.setSelectedIndex(m_fieldSettings.isAutoShowingTopItems() ? 0 : 1);
        m_nbwAutoShow.setValue(m_fieldSettings.getAutoShowItemCount());

        String strAutoSortField = m_fieldSettings.getAutoSortField();
        String[] aStrAutoSortFields = m_fieldSettings.getAutoSortFields();
        // Each name is added in order, and the combo selects the one equal to the stored field. If
        // several entries match, the last one wins; if none match, the combo keeps its default
        // selection.
        for (int i = 0; i < aStrAutoSortFields.length; i++) {
            m_cboAutoSortField.addItem(aStrAutoSortFields[i]);
            if (aStrAutoSortFields[i].equals(strAutoSortField)) {
                m_cboAutoSortField.setSelectedIndex(i);
            }
        }

        String strAutoShowField = m_fieldSettings.getAutoShowField();
        String[] aStrAutoShowFields = m_fieldSettings.getAutoShowFields();
        for (int n = 0; n < aStrAutoShowFields.length; n++) {
            m_cboAutoShowField.addItem(aStrAutoShowFields[n]);
            if (aStrAutoShowFields[n].equals(strAutoShowField)) {
                m_cboAutoShowField.setSelectedIndex(n);
            }
        }

        // These calls must follow the list filling because updateAutoShow decides enable states
        // from the auto-show combo's item count.
        updateAutoSort();
        updateAutoShow();
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        // Only the show on/off and the three visible sort buttons are handled here. Every other
        // event, including OK and Cancel, goes to the base class.
        if (source == m_rdoAutoShowOff || source == m_rdoAutoShowOn) {
            updateAutoShow();
        } else if ((source == m_rdoAutoSortManual ||
                source == m_rdoAutoSortAscending ||
                source == m_rdoAutoSortDescending)) {
            updateAutoSort();
        } else {
            super.actionPerformed(event);
        }
    }

    //
    //  transfer the values contained in the dialog into the field settings
    //

    public void set() throws Throwable {
        // Auto-show settings are written first, then auto-sort. The field names are read back by
        // selected index from the combos that init filled.
        m_fieldSettings.setAutoShowEnabled(m_rdoAutoShowOn.isSelected());
        m_fieldSettings.setAutoShowingTopItems(m_cboAutoShow.getSelectedIndex() == 0);
        m_fieldSettings.setNumAutoShowItems((int) m_nbwAutoShow.getValue());
        m_fieldSettings.setAutoShowField((String) (m_cboAutoShowField.
                getItemAt(m_cboAutoShowField.getSelectedIndex())));

        // The checks run in order, and the first selected button decides the option. If none is
        // selected, the sort option is left as it was.
        if (m_rdoAutoSortManual.isSelected()) {
            m_fieldSettings.setAutoSortOption(FieldSettings.EAutoSortOption.eManual);
        } else if (m_rdoAutoSortAscending.isSelected()) {
            m_fieldSettings.setAutoSortOption(FieldSettings.EAutoSortOption.eAscending);
        } else if (m_rdoAutoSortDescending.isSelected()) {
            m_fieldSettings.setAutoSortOption(FieldSettings.EAutoSortOption.eDescending);
        } else if (m_rdoAutoSortDataSrcOrder.isSelected()) {
            m_fieldSettings.setAutoSortOption(FieldSettings.EAutoSortOption.eDataSourceOrder);
        }
        m_fieldSettings.setAutoSortField((String) (m_cboAutoSortField.
                getItemAt(m_cboAutoSortField.getSelectedIndex())));

        // A dialog built from FieldSettings alone relies on the caller to use the updated object.
        if (m_field != null) {
            m_field.setFieldSettings(m_fieldSettings);
        }
    }

    void updateAutoShow() {
        // Example: with 3 fields and None selected, both radios are enabled but the top/bottom
        // combo, wheel and field combo are disabled. With no fields at all, every auto-show
        // control is disabled.
        int cAutoShowFields = m_cboAutoShowField.getItemCount();

        m_rdoAutoShowOff.setEnabled(cAutoShowFields > 0);
        m_rdoAutoShowOn.setEnabled(cAutoShowFields > 0);
        m_cboAutoShow.setEnabled(cAutoShowFields > 0 && m_rdoAutoShowOn.isSelected());
        m_nbwAutoShow.setEnabled(cAutoShowFields > 0 && m_rdoAutoShowOn.isSelected());
        m_cboAutoShowField.setEnabled(cAutoShowFields > 0 && m_rdoAutoShowOn.isSelected());
    }

    void updateAutoSort() {
        // The sort-field choice matters only for ascending or descending sorting, so the combo is
        // disabled while Manual is selected.
        m_cboAutoSortField.setEnabled(!m_rdoAutoSortManual.isSelected());
    }
}
