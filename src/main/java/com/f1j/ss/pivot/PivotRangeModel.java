package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;
import com.f1j.util.Lockable;

/**
 * Public interface of the pivot range model of a view: the pivot range operations on the current selection.
 */
public interface PivotRangeModel extends Lockable
{
	Field getActiveField();
	PivotRangeDef getPivotRangeDef();
	/**
	 * Creates a pivot range at the given page, row and column, built from the rows dataQuery
	 * returns.
	 */
	PivotRange createPivotRange(int pageIndex, int row, int col, DataQuery dataQuery) throws DataConflictException, InvalidArgumentException, com.f1j.util.InvalidDataException, F1Exception;
	/**
	 * Applies the whole definition and returns the pivot range it yields, which may throw
	 * DuplicateNameException.
	 */
	PivotRange applyPivotRangeDef(PivotRangeDef pivotRangeDef) throws DuplicateNameException, InvalidArgumentException, InvalidPivotRangeException, F1Exception, com.f1j.util.InvalidDataException;
	boolean isFieldLabelActive();
	PivotRange getActivePivotRange();
	Range getActiveCell() throws com.f1j.ss.SelectionException;
	Range getActiveCell(Range selectedRangeInfo) throws com.f1j.ss.SelectionException;
	Range getSelectedRange();
	Range getSelectedRange(Range selectedRangeInfo);
	/**
	 * Refreshes the given pivot range from its data, which may throw AccessDeniedException.
	 */
	void refresh(PivotRange pivotRange) throws AccessDeniedException, DataConflictException, com.f1j.util.InvalidDataException, F1Exception;
	void setSelection(Range selection) throws InvalidArgumentException, F1Exception;
}
