package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldGroupDef;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.InvalidArgumentException;

import javax.swing.JTextField;

/**
 * Groups the items of a numeric pivot field into ranges: from a starting value to an ending
 * value (or the smallest and largest values of the field) by a given size.
 */
public class NumericGroupDlg extends GroupDlg
{
	private static final long serialVersionUID = 1L;

	private JTextField m_txtBy;

	public NumericGroupDlg(JBook jBook, Field field, FieldGroupDef def)
	{
		super(jBook, Resources.rscPivotNumRangeGroupingDlg, field, def);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_txtBy = getJTextField(Resources.txtBy);
	}

	public void init()
	{
		super.init();
		if (m_txtBy != null)
			m_txtBy.setText(getDefinition().getIncrementAsString());
	}

	public void set() throws Throwable
	{
		// The settings of the base dialog are taken first, then the increment.
		super.set();
		FieldGroupDef def = getDefinition();
		if (m_txtBy != null)
		{
			try
			{
				def.setIncrement(m_txtBy.getText().trim());
			}
			catch (InvalidArgumentException e)
			{
				// An increment that cannot be taken is reported against the By field, and no
				// grouping is applied.
				throw new DialogDataException(m_txtBy, e);
			}
		}
		JBook jBook = getJBook();
		// The undo history is cleared before the grouping is applied, so neither this change nor
		// any earlier edit can be undone afterwards.
		jBook.getSSController().clearUndoableEdits();
		getField().applyFieldGroupDef(def);
	}
}
