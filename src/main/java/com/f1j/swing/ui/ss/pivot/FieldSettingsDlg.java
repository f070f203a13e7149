package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.UndoableEdit;
import com.f1j.ss.pivot.BaseFieldSettings;
import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.ScrollListCheckBox;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Displays the field settings dialog box for the selected field.
 */
public class FieldSettingsDlg extends Dialog
  {
    //
    // Construction
    //

    /**
     * Create the dialog window.
     * 
     * @param jBook Dialog's parent
     * @param field field to set field settings to
     */
    public FieldSettingsDlg(JBook jBook, Field field)
      {
        super(jBook, true, Resources.rscFieldSettingsDlg);

        m_field = field;

        m_fieldSettings = m_field.getFieldSettings();

        // The subtotal names set the list length, and index i must match
        // BaseFieldSettings.s_functions[i].
        m_names = Resources.getResources(getGroup()).getStringArray(Resources.rscSubtotalTitles);

        m_isPageField = (m_field.getOrientation() == PivotRange.EArea.page);
        
        // Computed once; new calculated items in the range are not seen while the dialog is open.
        m_hasCalcItems = hasCalcItems();
      }

    /**
     * Checks whether any field of the active pivot range has a calculated item.
     * 
     * @return @b true - a field has a calculated item, @b false - otherwise
     */
    private boolean hasCalcItems()
      {
        // Scans every field of the active range, not just this one.
        PivotRange range = getJBook().getPivotRangeModel().getActivePivotRange();

        int fieldCount = range.getFieldCount();

        for (int i = 0; i < fieldCount; ++i)
          {
            Field field = range.getField(i);

            if (field.hasCalculatedItem())
              return true;
          }

        return false;
      }
  
    //
    // Dialog layout
    //

    /**
     * Enum on all layout controls to be processed.
     */
    protected void initLayout()
      {
        super.initLayout();

        m_txtFieldName = getJTextField(1073872990);

        m_rdoBtnSubTypeAuto = getJRadioButton(Resources.ctlSubTypeAuto);
        m_rdoBtnSubTypeCustom = getJRadioButton(Resources.ctlSubTypeCustom);
        m_rdoBtnSubTypeNone = getJRadioButton(Resources.ctlSubTypeNone);

        m_cbxShowItemsNoData = getJCheckBox(Resources.ctlShowItems);

        m_btnHide = getJButton(Resources.btnHide);
        m_btnAdvanced = getJButton(Resources.btnAdvanced);
        m_btnLayout = getJButton(Resources.btnLayout);
        m_btnNumber = getJButton(Resources.btnNumber);

        m_lblHideItems = getLabel(Resources.lblHideItems);
      }

    /**
     * Creates a complex dialog's control - local override to process custom resources. 
     * 
     * @param res resource 
     * @return custom control initialiated
     */
    public JComponent createCustomControl(RscDialog res)
      {
        if (res.m_nID == 1073872995)
          return m_lstSubtotals = createScrollListCheckBox(7);
        else if (res.m_nID == Resources.lstHideItems)
          return m_lstHideItems = createScrollListCheckBox(6);
        else
          return super.createCustomControl(res);
      }

    /**
     * Dialog initialization.
     */
    public void init()
      {
        // Get and set field name

        m_txtFieldName.setText(m_fieldSettings.getName());

        // Show all items in this field, even those with no data.

        m_cbxShowItemsNoData.setSelected(m_fieldSettings.isShowingAllItems());

        // Subtotal settings.
        try
          {
            // A failure part way through leaves the list with only the items added so far.
            for (int i = 0; i < getNumSubtotals(); ++i)
              {
                m_lstSubtotals.addItem(m_names[i]);

                if (m_fieldSettings.isSubtotalEnabled(getFunction(i)))
                  m_lstSubtotals.setItemSelected(i, true);
              }
          }
        catch (F1Exception ignored)
          {
            // Ignored.
          }

        // Hide Items in page fields, fill it.

        if (m_isPageField)
          {
            // Item index i is used both as the list position and the settings item index, so order
            // must match.
            String items[] = m_fieldSettings.getItems();

            for (int i = 0; i < items.length; ++i)
              {
                m_lstHideItems.addItem(items[i]);
                if (!m_fieldSettings.isVisible(i))
                  m_lstHideItems.setItemSelected(i, true);
              }
          }
        else
          {
            // Hiding the label also turns off the OK and Hide checks in updateButtons, which test
            // its visibility.
            m_lblHideItems.setVisible(false);
            m_lstHideItems.setVisible(false);
          }

        //If a field has a calculated item disable custom subtotal control
        m_rdoBtnSubTypeCustom.setEnabled(!m_hasCalcItems);
        // Calculated items anywhere in the range disable custom subtotals for this field.
        m_lstSubtotals.setEnabled(!m_hasCalcItems);

        updateButtons();

        // Runs after init fills the list so a non-custom type clears every loaded check.
        updateSubtotals();
      }

    private final int getNumSubtotals()
      {
        return m_names.length;
      }

    private void updateButtons()
      {
        // Conditional stuff, based on whether this is an inner field.

        // Enable dimension field's layout button IFF it is in row area.

        boolean isRowField = (m_field.getOrientation() == PivotRange.EArea.row);

        // If it is an inner row field, disable layout button.

        boolean isRowFieldButNotSecond = (m_field.isInner() && isRowField);

        // Inner row fields are excluded, so layout is enabled only for non-inner row fields.
        m_btnLayout.setEnabled(isRowField && !isRowFieldButNotSecond);

        // Enable number setting button IFF its numeric.

        m_btnNumber.setEnabled(m_field.isNumeric());

        // Only page fields have the hide list visible, so this check applies only to them.
        if (m_lblHideItems.isVisible())
          {
            // Can't hide all items

            boolean bCanHideMore = !(m_lstHideItems.getSelectedCount() == m_lstHideItems.getItemCount());

            // Selecting every item disables OK and Hide; for 5 items, 5 selected disables and 4
            // enables.
            getOkButton().setEnabled(bCanHideMore);
            m_btnHide.setEnabled(bCanHideMore);
          }
      }

    private void updateSubtotals()
      {
        // Set radios.
        m_rdoBtnSubTypeAuto.setSelected(m_fieldSettings.getSubtotalType() == FieldSettings.ESubtotalType.eAutomatic);
        m_rdoBtnSubTypeCustom.setSelected(m_fieldSettings.getSubtotalType() == FieldSettings.ESubtotalType.eCustom);
        m_rdoBtnSubTypeNone.setSelected(m_fieldSettings.getSubtotalType() == FieldSettings.ESubtotalType.eNone);

        // If auto or none is selected clear out any checks.
        try
          {
            if (!m_rdoBtnSubTypeCustom.isSelected())
              {
                // Clearing walks from the last item down; each cleared check also disables that
                // function in the settings.
                for (int i = m_lstSubtotals.getItemCount(); --i >= 0;)
                  {
                    m_lstSubtotals.setItemSelected(i, false);
                    m_fieldSettings.setSubtotalEnabled(getFunction(i), false);
                  }
              }
          }
        catch (F1Exception ignored)
          {
          }
      }


    //
    // Overrides
    // 

    /**
     * Processes changes within the dialog.
     */
    public void actionPerformed(ActionEvent anEvent)
      {
        Object source = anEvent.getSource();

        if (source == m_rdoBtnSubTypeAuto)
          {
            m_fieldSettings.setSubtotalType(FieldSettings.ESubtotalType.eAutomatic);

            updateSubtotals();
          }
        else if (source == m_rdoBtnSubTypeCustom)
          {
            m_fieldSettings.setSubtotalType(FieldSettings.ESubtotalType.eCustom);

            updateSubtotals();
          }
        else if (source == m_rdoBtnSubTypeNone)
          {
            m_fieldSettings.setSubtotalType(FieldSettings.ESubtotalType.eNone);

            updateSubtotals();
          }
        else if (source == m_cbxShowItemsNoData)
          {
            m_fieldSettings.setShowAllItems(m_cbxShowItemsNoData.isSelected());
          }
        else if (source == m_btnHide)
          {
            m_needToHide = true;

            // Hide confirms the dialog through the same path as OK, with the field hidden in set.
            okClicked();
          }
        else if (source == m_btnLayout)
          {
            // Sub-dialogs share m_fieldSettings, so their changes are applied here only when set
            // runs.
            FieldLayoutDlg dlgLayout = new FieldLayoutDlg(this, getJBook(), m_fieldSettings);

            dlgLayout.show();
          }
        else if (source == m_btnAdvanced)
          {
            AdvancedFieldSettingsDlg dlgAdvanced = new AdvancedFieldSettingsDlg(getJBook(), m_fieldSettings, false);

            dlgAdvanced.show();
          }
        else if (source == m_btnNumber)
          {
            NumberFormatDlg dlgNumber = new NumberFormatDlg(getJBook(), m_fieldSettings);

            dlgNumber.show();
          }
        else if (source instanceof JCheckBox)
          {
            try
              {
                // A checkbox not found in either list is ignored.
                int nItem = m_lstSubtotals.findItem(source);

                if (nItem >= 0)
                  {
                    m_fieldSettings.setSubtotalEnabled(getFunction(nItem), m_lstSubtotals.isItemSelected(nItem));

                    updateSubtotals();
                  }
                else
                  {
                    nItem = m_lstHideItems.findItem(source);

                    if (nItem >= 0)
                      {
                        m_fieldSettings.setVisibility(nItem, !m_lstHideItems.isItemSelected(nItem));

                        updateButtons();
                      }
                  }
              }
            catch (F1Exception ignored)
              {
              }
          }
        else
          {
            super.actionPerformed(anEvent);
          }
      }

    /**
     * Applies the name and the settings to the pivot table field, hiding it if requested.
     * 
     * @exception Throwable
     */
    public void set() throws Throwable
      {
        m_fieldSettings.setName(m_txtFieldName.getText());

        // The edit is captured before hide and before the settings are applied, so the
        // undo snapshot holds the state before hide and setFieldSettings.
        UndoableEdit undoEdit = createUndoablePivotRangeEdit(getTitle());

        if (m_needToHide)
          m_field.hide();

        m_field.setFieldSettings(m_fieldSettings);

        fireUndoableEdit(undoEdit);
      }


    //
    // Helper
    //

    /**
     * Gets the subtotal function at the given index.
     */
    private static BaseFieldSettings.EFunctionType getFunction(int ndx)
      {
        // Throws if ndx is past the function table, so the names array must not be longer.
        return BaseFieldSettings.s_functions[ndx];
      }


    //
    // Data
    //
    private final FieldSettings m_fieldSettings;
    private final Field m_field;

    private final String m_names[];

    private final boolean m_hasCalcItems;

    private boolean m_needToHide;
    private boolean m_isPageField;

    private JTextField m_txtFieldName;
    private JRadioButton m_rdoBtnSubTypeAuto;
    private JRadioButton m_rdoBtnSubTypeCustom;
    private JRadioButton m_rdoBtnSubTypeNone;
    private ScrollListCheckBox m_lstSubtotals;
    private JCheckBox m_cbxShowItemsNoData;
    private JButton m_btnHide;
    private JButton m_btnAdvanced;
    private JButton m_btnLayout;
    private JButton m_btnNumber;
    private Label m_lblHideItems;
    private ScrollListCheckBox m_lstHideItems;
  }
