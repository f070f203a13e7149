package com.f1j.ss.pivot;

import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.Lockable;

/**
 * Public interface of a pivot range area (page, row, column or data).
 */
public interface Area extends Lockable
{
	void addField(Field field) throws IllegalPivotException, AccessDeniedException, DataConflictException, InvalidPivotRangeException, F1Exception;
	/**
	 * Throws InvalidIndexException when pos is outside the area's fields.
	 */
	Field getField(int pos) throws InvalidIndexException;
	int getFieldCount();
}
