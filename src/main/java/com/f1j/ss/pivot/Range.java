package com.f1j.ss.pivot;

import com.f1j.ss.Sheet;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;
import com.f1j.util.Lockable;

/**
 * Public interface of a range of a pivot range: selected areas, fields and items.
 */
public interface Range extends Lockable
{
	/**
	 * Where move() puts a field or item: codes 0 to 3.
	 */
	public static final class EMoveType extends com.f1j.util.Enum
	{
		/**
		 * Private, so the four constants below are the only EMoveType values and can be compared
		 * by identity.
		 */
		private EMoveType(short value)
		{
			super(value);
		}

		public static final EMoveType eToBeginning = new EMoveType((short) 0);
		public static final EMoveType eToPrevious = new EMoveType((short) 1);
		public static final EMoveType eToNext = new EMoveType((short) 2);
		public static final EMoveType eToEnd = new EMoveType((short) 3);
	}

	boolean containsBlankLine();
	boolean containsDataLine();
	boolean containsFieldTitle();
	boolean containsGrandTotal();
	boolean containsSubtotal();
	Field getField() throws SelectionException;
	Item[] getItems(Field field) throws SelectionException;
	void group(Field field) throws InvalidPivotRangeException, SelectionException, F1Exception;
	void ungroup(Field field) throws InvalidPivotRangeException, SelectionException, F1Exception;
	boolean canShowHideDetail(int r, int c);
	void hideDetail(Field field) throws InvalidPivotRangeException, SelectionException, F1Exception;
	void showDetail(Field field) throws InvalidPivotRangeException, SelectionException, F1Exception;
	Sheet showDetail(int r, int c) throws InvalidPivotRangeException, SelectionException, F1Exception;
	void showInnerDetail(Field field, Field innerField) throws AccessDeniedException, DataConflictException, InvalidPivotRangeException, SelectionException, F1Exception;
	/**
	 * canMove declares fewer exceptions than move, so it can be asked before trying the move.
	 */
	boolean canMove(Range.EMoveType moveType, Field field) throws InvalidPivotRangeException;
	/**
	 * moveType says where the field goes; the codes run from eToBeginning (0) to eToEnd (3).
	 */
	void move(Range.EMoveType moveType, Field field) throws AccessDeniedException, DataConflictException, InvalidPivotRangeException, SelectionException, F1Exception;
	void hide() throws AccessDeniedException, InvalidPivotRangeException, SelectionException, F1Exception;
	boolean isPivotDataSelection();
	boolean isPivotLabelSelection();
	boolean isPivotSelection();
	/**
	 * Its two flags match isPivotLabelSelection and isPivotDataSelection.
	 */
	void setPivotSelectionType(boolean label, boolean data) throws SelectionException;
}
