/*
 * Lets the user enter a cell range to use as the pivot range's list data source. The range editor
 * is filled from the stored list formula on the first visit. advance either stores the edited
 * formula or, when another pivot range already uses that range and the user agrees, switches the
 * source type to pivot range. onNext then goes to the destination page for a list, or otherwise to
 * the source page for the new type.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.stdgui.ui.ss.pivot.Resources;

public class WizardListPage extends WizardPage
{
	private com.f1j.swing.engine.ss.RefEdit m_reRange;

	WizardListPage(com.f1j.swing.ui.ss.pivot.Wizard wizard)
	{
		super(wizard, Resources.rscWizardRangePage);
	}

	/**
	 * Create the control for the given dialog resource ID.
	 * @param dlg the dialog resource.
	 * @return the swing component.
	 */
	public javax.swing.JComponent createCustomControl(com.f1j.util.RscDialog dlg)
	{
		if (dlg.m_nID == Resources.edtRange)
		{
			m_reRange =
				new com.f1j.swing.engine.ss.RefEdit(getJBook(), 1612709891);
			m_reRange.setColumns(20);

			return m_reRange;
		}
		else
			return super.createCustomControl(dlg);
	}

	protected void initPage(com.f1j.swing.tools.WizardData data) throws Throwable
    {
        super.initPage(data);

        // Only the first visit loads the formula, so later visits keep the user's edits.
        if (isFirstTimeInit())
            m_reRange.setFormula(getPivotRangeDef().getDataSourceInfo().getListFormula());

    }

	protected boolean advance() throws Throwable
	{
		if (!super.advance())
			return false;

		try
		{
			com.f1j.ss.CalcFormula f = m_reRange.getFormula();

            com.f1j.ss.pivot.PivotRange existingPivotRange = getPivotRangeDef().getDataSourceInfo().getExistingPivotRangeUsing(f);
            if (existingPivotRange == null)
                getPivotRangeDef().getDataSourceInfo().setList(f);
            else
            {
                String name = getPivotRangeDef().getDataSourceInfo().getPivotRangeDisplayName(existingPivotRange);
                // A confirm result of 0 leaves the list unchanged and sets the type to pivot
                // range, while any other result stores the range as the list.
                if (0 == com.f1j.swing.tools.OptionPane.showConfirmDialog(this, com.f1j.util.RscBase.formatString(getImplString(Resources.rscUseExistingPivotRange), name), getJBook().getApplicationName(), 0, 3) )
                {
                    getPivotRangeDef().getDataSourceInfo().setType(com.f1j.ss.pivot.DataSourceInfo.EType.ePivotRange);
                }
                else
                {
                    getPivotRangeDef().getDataSourceInfo().setList(f);
                }
            }
		}
		catch (Throwable e)
		{
			// Errors from reading the formula or storing the range are reported against the range
			// editor.
			throwDialogDataException(m_reRange, e);
		}
		return true;
	}

	public boolean onNext() throws Throwable
	{
		if (!super.onNext())
			return false;

		// If the user chose to reuse an existing pivot range, the type is no longer eList, so the
		// wizard moves to the pivot range source page instead of the destination.
		if (getPivotRangeDef().getDataSourceInfo().getType() != com.f1j.ss.pivot.DataSourceInfo.EType.eList)
			gotoASourcePage();
		else
			gotoDestinationPage();
		return true;
	}

}
