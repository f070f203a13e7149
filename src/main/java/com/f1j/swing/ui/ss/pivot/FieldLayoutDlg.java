/*
 * Lets the user edit one pivot field's layout: display form, top subtotals, blank lines and page
 * breaks. The constructor takes the FieldLayout from the given FieldSettings, and initLayout binds
 * the controls. init copies the layout's values into those controls. Each control change is
 * written straight into the layout object, and set stores that object back into the same
 * FieldSettings. The control fields are assigned only in initLayout, so init, updateDisplayOptions
 * and actionPerformed depend on it having run first.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.FieldLayout;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * The <b>FieldLayoutDlg</b> dialog box exposes controls to configure a field's layout properties.
 * 
 * @see FieldSettingsDlg
 */
public class FieldLayoutDlg extends Dialog
  {
    //
    // Construction
    //

    /**
     * Creates a new instance.
     * 
     * @param parent Dialog parent
     * @param aBook JBook window parent
     * @param aFieldSettings a field settings object to be configured
     */
    public FieldLayoutDlg(Component parent, JBook aBook, FieldSettings aFieldSettings)
      {
        super(parent, aBook, true, Resources.rscFieldLayoutDlg);

        m_fieldSettings = aFieldSettings;

        m_fieldLayout = m_fieldSettings.getFieldLayout();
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

        m_rdoTabular = getJRadioButton(Resources.ctlTabular);
        m_rdoOutline = getJRadioButton(Resources.ctlOutline);
        m_cbxSubtotals = getJCheckBox(Resources.ctlSubtotals);
        m_cbxBlankLines = getJCheckBox(Resources.ctlBlankLines);
        m_cbxPageBreak = getJCheckBox(Resources.ctlPageBreak);
      }

    /**
     * Dialog initialization.
     */
    public void init()
      {
        updateDisplayOptions();

        // Page breaks are set here rather than in updateDisplayOptions because they do not depend
        // on the display form, so switching radios never re-reads them.
        m_cbxPageBreak.setSelected(m_fieldLayout.wantPageBreaks());
      }

    private void updateDisplayOptions()
      {
        m_rdoTabular.setSelected(m_fieldLayout.getDisplayForm() == FieldLayout.EDisplayForm.eTabular);
        m_rdoOutline.setSelected(m_fieldLayout.getDisplayForm() == FieldLayout.EDisplayForm.eOutline);

        m_cbxSubtotals.setSelected(m_fieldLayout.wantTopSubtotals());
        m_cbxBlankLines.setSelected(m_fieldLayout.wantBlankLines());

        // Custom subtotals with two or more functions rule out top subtotals. For example, eCustom
        // with 2 functions gives true, while eCustom with 1 function or eAutomatic gives false.
        boolean badSubtotalCount = (m_fieldSettings.getSubtotalType() == FieldSettings.ESubtotalType.eCustom && m_fieldSettings.getCustomSubtotalCount() >= 2);

        // The checkbox is enabled only in outline form without a bad subtotal count; disabling it
        // keeps its checked state and the layout's top-subtotal value unchanged.
        m_cbxSubtotals.setEnabled(m_rdoOutline.isSelected() && !badSubtotalCount);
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

        if (source == m_rdoTabular)
          {
            m_fieldLayout.setDisplayForm(FieldLayout.EDisplayForm.eTabular);

            // Refreshing after the form change lets the subtotal checkbox's enabled state follow
            // the new form.
            updateDisplayOptions();
          }
        else if (source == m_rdoOutline)
          {
            m_fieldLayout.setDisplayForm(FieldLayout.EDisplayForm.eOutline);

            updateDisplayOptions();
          }
        else if (source == m_cbxSubtotals)
          {
            m_fieldLayout.setWantTopSubtotals(m_cbxSubtotals.isSelected());
          }
        else if (source == m_cbxBlankLines)
          {
            m_fieldLayout.setWantBlankLines(m_cbxBlankLines.isSelected());
          }
        else if (source == m_cbxPageBreak)
          {
            m_fieldLayout.setWantPageBreaks(m_cbxPageBreak.isSelected());
          }
        else
          {
            // Sources not handled here, such as the dialog's own buttons, fall through to the base
            // dialog.
            super.actionPerformed(anEvent);
          }
      }

    /**
     * Updates field layout information.
     * @exception Throwable
     */
    public void set() throws Throwable
      {
        // The settings object is the one the caller passed in, so the caller sees the updated
        // layout.
        m_fieldSettings.setFieldLayout(m_fieldLayout);
      }


    //
    // Data
    //
    private final FieldSettings m_fieldSettings;
    private final FieldLayout m_fieldLayout;

    private JRadioButton m_rdoTabular;
    private JRadioButton m_rdoOutline;
    private JCheckBox m_cbxSubtotals;
    private JCheckBox m_cbxBlankLines;
    private JCheckBox m_cbxPageBreak;
  }
