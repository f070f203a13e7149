/*
 * Shows and edits the options of a pivot range. initLayout looks up each resource-defined control
 * by ID, and init copies the current PivotRangeOptions values into those controls and hides the
 * refresh, external-data and a few other controls. actionPerformed keeps dependent controls in
 * step while the user edits, and set writes the control states back into the same options object.
 * That object comes either from the parent wizard's pivot range definition or from the book's own.
 * Only the book path applies the change itself, as an undoable edit named after the dialog title.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.PivotRangeOptions;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.NumberWheel;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * This is the option dialog associated with a pivot range.
 */
public class PivotRangeOptionsDlg extends Dialog
{
	private JTextField m_edtName;
	private JCheckBox m_cbxGrandTotalsColumn;
	private JCheckBox m_cbxGrandTotalsRow;
	private JCheckBox m_cbxAutoFormat;
	private JCheckBox m_cbxSubtotalHidden;
	private JCheckBox m_cbxMergeLabels;
	private JCheckBox m_cbxPreserveFormatting;
	private JCheckBox m_cbxRepeatLabels;
	private JCheckBox m_cbxMarkTotals;
	/**
	 * Index 0 is the non-across layout and index 1 the across layout; init, actionPerformed and
	 * set all rely on this mapping.
	 */
	private JComboBox m_cmbPageLayout;
	private Label     m_lblFieldsPerRowOrColumn;
	/**
	 * Holds the page wrap count; its label reads per row or per column depending on the layout
	 * combo.
	 */
	private NumberWheel m_nmwFieldsPerRowOrColumn;
	private JCheckBox m_cbxError;
	private JTextField m_edtError;
	private JCheckBox m_cbxEmpty;
	private JTextField m_edtEmpty;
	private JCheckBox m_cbxPrintTitles;
	private JCheckBox m_cbxSaveDataAndLayout;
	private JCheckBox m_cbxEnableDrilldown;
	private JCheckBox m_cbxRefreshOnOpen;
	private JCheckBox m_cbxRefreshEvery;
	private NumberWheel m_nmwRefreshEvery;
	private Label     m_lblMinutes;
	private Label 	  m_lblExternalDataOptions;
	private JCheckBox m_cbxSavePassword;
	private JCheckBox m_cbxBackgroundQuery;
	private JCheckBox m_cbxOptimizeMemory;

	/**
	 * Options object read by init and written in place by set, before anything is applied to the
	 * pivot range.
	 */
	private PivotRangeOptions m_pivotOptions;
	/**
	 * Set by whichever constructor was used; when true, set only updates the options and leaves
	 * applying the definition to the wizard.
	 */
	private boolean m_bFromWizard = false;
	/**
	 * Label texts loaded in init and reused by actionPerformed when the layout combo changes, so a
	 * layout change before init would set a null label.
	 */
	private String m_strFieldsPerColumn;
	private String m_strFieldsPerRow;

	/**
	 * Constructs a PivotRangeOptionsDlg object with parent Wizard.
	 * @param parentWizard the parent wizard used by the Dialog
	 */
	public PivotRangeOptionsDlg(Wizard parentWizard)
	{
		super(parentWizard, parentWizard.getJBook(), true, 
				1073741854);
		// Options are taken from the wizard's pivot range definition, so set writes into the
		// definition the wizard holds.
		m_pivotOptions = parentWizard.getPivotRangeDef().getOptions();
		m_bFromWizard = true;
	}

	/**
	 * Constructs a PivotRangeOptionsDlg object with parent being a JBook
	 * @param jbook the parent book
	 */
	public PivotRangeOptionsDlg(JBook jbook)
	{
		super(jbook, jbook, true, 
				1073741854);
		// Here the definition is obtained through the dialog itself rather than from a wizard.
		m_pivotOptions = this.getPivotRangeDef().getOptions();
		m_bFromWizard = false;
	}	

	protected void initLayout()
	{
		// The base layout runs first so the resource controls exist before they are looked up by
		// ID.
		super.initLayout();
		
		m_edtName                 = getJTextField(1073872898);
		m_cbxGrandTotalsColumn    = getJCheckBox(Resources.cbxGrandTotalsColumn);
		m_cbxGrandTotalsRow       = getJCheckBox(Resources.cbxGrandTotalsRow);
		m_cbxAutoFormat           = getJCheckBox(Resources.cbxAutoformat);
		m_cbxSubtotalHidden       = getJCheckBox(Resources.cbxSubtotalHidden);
		m_cbxMergeLabels          = getJCheckBox(Resources.cbxMergeLabels);
		m_cbxPreserveFormatting   = getJCheckBox(Resources.cbxPreserveFormatting);
		m_cbxRepeatLabels         = getJCheckBox(Resources.cbxRepeatLabels);
		m_cbxMarkTotals           = getJCheckBox(Resources.cbxMarkTotals);
		m_cmbPageLayout           = getJComboBox(Resources.cmbPageLayout);
	    m_lblFieldsPerRowOrColumn = getLabel(Resources.lblFieldsPerRowOrColumn);
	    m_nmwFieldsPerRowOrColumn = getNumberWheel(Resources.nmwFieldsPerRowOrColumn);
		m_cbxError                = getJCheckBox(Resources.cbxError);
		m_edtError                = getJTextField(Resources.edtError);
		m_cbxEmpty                = getJCheckBox(Resources.cbxEmpty);
		m_edtEmpty                = getJTextField(Resources.edtEmpty);
		m_cbxPrintTitles          = getJCheckBox(Resources.cbxPrintTitles);
		m_cbxSaveDataAndLayout    = getJCheckBox(Resources.cbxSaveDataAndLayout);
		m_cbxEnableDrilldown      = getJCheckBox(Resources.cbxEnableDrilldown);
		m_cbxRefreshOnOpen        = getJCheckBox(Resources.cbxRefreshOnOpen);
		m_cbxRefreshEvery         = getJCheckBox(Resources.cbxRefreshEvery);
		m_nmwRefreshEvery         = getNumberWheel(Resources.nmwRefreshEvery);
		m_lblMinutes              = getLabel(Resources.lblMinutes);
	    m_cbxSavePassword         = getJCheckBox(Resources.cbxSavePassword);
	    m_cbxBackgroundQuery      = getJCheckBox(Resources.cbxBackgroundQuery);
	    m_cbxOptimizeMemory       = getJCheckBox(Resources.cbxOptimizeMemory);
		m_lblExternalDataOptions  = getLabel(Resources.lblExternalDataOptions);
	}

	/**
	 * Initialize the PivotRangeOptionsDlg
	 * By obtaining the current options of the PivotRange, and setting the
	 * corresponding check boxes to those options.  Hides certain options.
	 */
	public void init() throws Throwable
	{
		super.init();

		m_edtName.setText(m_pivotOptions.getName());
		m_cbxGrandTotalsColumn.setSelected(m_pivotOptions.wantColumnGrandTotal());
		m_cbxGrandTotalsRow.setSelected(m_pivotOptions.wantRowGrandTotal());
		m_cbxAutoFormat.setSelected(m_pivotOptions.useAutoFormat());
		m_cbxSubtotalHidden.setSelected(m_pivotOptions.subtotalHiddenPageItems());
		m_cbxMergeLabels.setSelected(m_pivotOptions.wantMergedLabels());
		m_cbxPreserveFormatting.setSelected(m_pivotOptions.preserveFormatting());
		m_cbxRepeatLabels.setSelected(m_pivotOptions.repeatLabelsWhenPrinting());
		m_strFieldsPerRow = getImplString(Resources.rscFieldsPerRow);
		m_strFieldsPerColumn = getImplString(Resources.rscFieldsPerColumn);
		// Across layout selects index 1 and labels the wheel as fields per row; otherwise index 0
		// with fields per column, the same mapping actionPerformed uses.
		if (m_pivotOptions.useAcrossPageLayout())
		{
			m_cmbPageLayout.setSelectedIndex(1);
			m_lblFieldsPerRowOrColumn.setText(m_strFieldsPerRow);
		}
		else
		{
			m_cmbPageLayout.setSelectedIndex(0);			
			m_lblFieldsPerRowOrColumn.setText(m_strFieldsPerColumn);		
		}
		m_nmwFieldsPerRowOrColumn.setValue(m_pivotOptions.getPageWrapCount());
		// When the error string is not displayed, the box is unticked, the edit emptied and
		// disabled; actionPerformed re-enables the edit once the box is ticked.
		if (m_pivotOptions.displayErrorString())
		{
			m_cbxError.setSelected(true);
			m_edtError.setText(m_pivotOptions.getErrorString());
		}
		else
		{
			m_cbxError.setSelected(false);
			m_edtError.setText("");
			m_edtError.setEnabled(false);	
		}
		// Same pattern for the string shown in empty cells.
		if (m_pivotOptions.displayNullString())
		{
			m_cbxEmpty.setSelected(true);
			m_edtEmpty.setText(m_pivotOptions.getNullString());
		}
		else
		{
			m_cbxEmpty.setSelected(false);
			m_edtEmpty.setText("");
			m_edtEmpty.setEnabled(false);
		}
		m_cbxPrintTitles.setSelected(m_pivotOptions.wantPrintedTitles());
		m_cbxEnableDrilldown.setSelected(m_pivotOptions.isDrillDownEnabled());

		// Hide the options this dialog does not handle
		m_cbxMarkTotals.setVisible(false);
		m_cbxSaveDataAndLayout.setVisible(false);
		m_cbxRefreshOnOpen.setVisible(false);
		m_cbxRefreshEvery.setVisible(false);
		m_nmwRefreshEvery.setVisible(false);
		m_lblMinutes.setVisible(false);
		m_cbxSavePassword.setVisible(false);
		m_cbxBackgroundQuery.setVisible(false);
		m_cbxOptimizeMemory.setVisible(false);
		m_lblExternalDataOptions.setVisible(false);
	}

	public void actionPerformed(ActionEvent e)
	{
	    // The base dialog handles the event first; the branches below only toggle enabled states
	    // and the wheel label and never touch m_pivotOptions.
	    super.actionPerformed(e);
		Object src = e.getSource();
	    if (src == m_cbxError)
		{
			boolean bSelected = m_cbxError.isSelected();
			m_edtError.setEnabled(bSelected);
		}
		else if (src == m_cbxEmpty)
		{
			boolean bSelected = m_cbxEmpty.isSelected();			
			m_edtEmpty.setEnabled(bSelected);
		}
	    else if (src == m_cbxRefreshEvery)
	    {
	      boolean bSelected = m_cbxRefreshEvery.isSelected();			

	      m_nmwRefreshEvery.setEnabled(bSelected);
	      m_lblMinutes.setEnabled(bSelected);
	    }
	    else if (src == m_cmbPageLayout)
	    {
	      // Index 0 maps to fields per column and index 1 to fields per row, matching init.
	      m_lblFieldsPerRowOrColumn.setText(
	    		  m_cmbPageLayout.getSelectedIndex() == 0 ? 
				  m_strFieldsPerColumn : m_strFieldsPerRow);
	    }
	}

	/**
	 * Sets the PivotRangeOptions in the PivotRange
	 */
	public void set() throws Throwable
	 {
		super.set();
		m_pivotOptions.setName(m_edtName.getText());
		m_pivotOptions.setWantColumnGrandTotal(m_cbxGrandTotalsColumn.isSelected());
		m_pivotOptions.setWantRowGrandTotal(m_cbxGrandTotalsRow.isSelected());
		m_pivotOptions.setUseAutoFormat(m_cbxAutoFormat.isSelected());
		m_pivotOptions.setSubtotalHiddenPageItems(m_cbxSubtotalHidden.isSelected());
		m_pivotOptions.setWantMergedLabels(m_cbxMergeLabels.isSelected());
		m_pivotOptions.setPreserveFormatting(m_cbxPreserveFormatting.isSelected());
		m_pivotOptions.setRepeatLabelsWhenPrinting(m_cbxRepeatLabels.isSelected());
		// Any index other than 1 is stored as the non-across layout.
		m_pivotOptions.setUseAcrossPageLayout(m_cmbPageLayout.getSelectedIndex() == 1);
		// The wheel value is cast to int for the wrap count.
		m_pivotOptions.setPageWrapCount((int)m_nmwFieldsPerRowOrColumn.getValue());
		// When unticked, only the display flag is turned off; the error string already in the
		// options stays as it was and the edit text is not written.
		if (m_cbxError.isSelected())
		{
			m_pivotOptions.setDisplayErrorString(true);
			m_pivotOptions.setErrorString(m_edtError.getText());	
		}
		else
		{
			m_pivotOptions.setDisplayErrorString(false);	
		}
		if (m_cbxEmpty.isSelected())
		{
			m_pivotOptions.setDisplayNullString(true);
			m_pivotOptions.setNullString(m_edtEmpty.getText());
		}
		else
		{
			m_pivotOptions.setDisplayNullString(false);
		}
		m_pivotOptions.setWantPrintedTitles(m_cbxPrintTitles.isSelected());
		m_pivotOptions.setDrillDownEnabled(m_cbxEnableDrilldown.isSelected());

			// apply the change now unless the dialog was opened from the wizard
		if (!m_bFromWizard)
		{
		  // The dialog title names the undo entry, and applyPivotRangeDef runs inside the wrapper
		  // so the whole options change is recorded as one undoable pivot range edit.
		  final String undoableEditName = this.getTitle();
		  new UndoableEditWrapper(createUndoablePivotRangeEdit(undoableEditName)) {
                    @Override
		    protected void doUndoableEdit() throws F1Exception {
		      applyPivotRangeDef();
		    }
		  }.invoke();
		}
	}
}
