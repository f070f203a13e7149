package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.ss.pivot.PivotRangeOptions;
import com.f1j.ss.pivot.Range;
import com.f1j.swing.engine.ss.JBook;

/**
 * Answers what the pivot commands act on: the selected pivot range, the part of it that is
 * selected, and its active field.
 */
public class UIHelper
{
	private final JBook m_jBook;
	/**
	 * Cached; only updateCommandUIInfo sets it.
	 */
	private boolean m_bSheetHasPivotRanges;

	UIHelper(JBook jBook)
	{
		m_jBook = jBook;
	}

	private PivotRangeModel getModel()
	{
		return m_jBook.getPivotRangeModel();
	}

	/** The pivot range the selection is in, or null. */
	public PivotRange getPivotRange()
	{
		return getModel().getActivePivotRange();
	}

	public boolean hasSelectedPivotRange()
	{
		return getPivotRange() != null;
	}

	/** The field the active cell belongs to, or null. */
	public Field getActiveField()
	{
		return getModel().getActiveField();
	}

	public boolean hasActiveField()
	{
		return getActiveField() != null;
	}

	/** The selected part of the pivot range. */
	public Range getRange()
	{
		return getModel().getSelectedRange();
	}

	/** The selection of the sheet. */
	public com.f1j.ss.Range getSSRange()
	{
		return m_jBook.getSelectedRange();
	}

	public boolean rangeContainsFieldTitle()
	{
		Range range = getRange();
		return range != null && range.containsFieldTitle();
	}

	/** The area the active field is in; none without an active field. */
	public PivotRange.EArea getFieldOrientation()
	{
		Field field = getActiveField();
		return field == null ? PivotRange.EArea.none : field.getOrientation();
	}

	public PivotRangeDef getDefinition()
	{
		// Needs a selected pivot range; call only when hasSelectedPivotRange is true.
		return getPivotRange().getDefinition();
	}

	public PivotRangeOptions getOptions()
	{
		return getDefinition().getOptions();
	}

	public FieldSettings getFieldSettings()
	{
		// Needs an active field; call only when hasActiveField is true.
		return getActiveField().getFieldSettings();
	}

	/** Whether the book has pivot ranges (a pivot group), as found by the last updateCommandUIInfo. */
	public boolean sheetHasPivotRanges()
	{
		return m_bSheetHasPivotRanges;
	}

	/** Refreshes what the command states are computed from. */
	public void updateCommandUIInfo() throws Throwable
	{
		// True whenever the selection is in a pivot range, even if the book reports no pivot
		// group.
		m_bSheetHasPivotRanges = getPivotRange() != null || m_jBook.getBook().hasPivotGroup();
	}
}
