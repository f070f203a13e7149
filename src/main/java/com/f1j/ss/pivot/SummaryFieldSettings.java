/*
 * Describes the settings a user can read and change for one data-area summary: its summary
 * function, its calculation type, and the base field and item that a relative calculation refers
 * to. Summary hands out an implementation through getSummaryFieldSettings and applies one back
 * through setSummaryFieldSettings, which also invalidates the pivot range.
 * Summary.checkSummaryFieldSettings rejects any function other than sum when the base field is
 * calculated.
 */
package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;
import com.f1j.util.InvalidIndexException;

public interface SummaryFieldSettings
	extends BaseFieldSettings
{
	/**
	 * Codes 0 to 8 match Summary's eCalculation constants in the same order, so ePercentOfRow is 5
	 * like eCalculationPercOfRow.
	 */
	public static final class ECalculationType extends com.f1j.util.Enum
	{
		protected ECalculationType(short enumeration)
		{
			super(enumeration);
		}
		public static final ECalculationType eNormal = new ECalculationType((short)0);
		public static final ECalculationType eDifferenceFrom = new ECalculationType((short)1);
		public static final ECalculationType ePercentOf = new ECalculationType((short)2);
		public static final ECalculationType ePercentDifferenceFrom = new ECalculationType((short)3);
		public static final ECalculationType eRunningTotalIn = new ECalculationType((short)4);
		public static final ECalculationType ePercentOfRow = new ECalculationType((short)5);
		public static final ECalculationType ePercentOfColumn = new ECalculationType((short)6);
		public static final ECalculationType ePercentOfTotal = new ECalculationType((short)7);
		public static final ECalculationType eIndex = new ECalculationType((short)8);
	}
	/**
	 * Each entry sits at the index equal to its code, so s_calculations[3] is
	 * ePercentDifferenceFrom, and an int calculation type indexes straight to its constant.
	 */
	ECalculationType s_calculations[] = new ECalculationType[] {
		ECalculationType.eNormal,
		ECalculationType.eDifferenceFrom,
		ECalculationType.ePercentOf,
		ECalculationType.ePercentDifferenceFrom,
		ECalculationType.eRunningTotalIn,
		ECalculationType.ePercentOfRow,
		ECalculationType.ePercentOfColumn,
		ECalculationType.ePercentOfTotal,
		ECalculationType.eIndex
	};

	public boolean allowBaseFields();
	public boolean allowBaseItems();

	public int getBaseFieldCount();
	public int getBaseItemCount();

	public String getBaseField(int index)
		throws InvalidIndexException, F1Exception;
	public String getBaseItem(int index)
		throws InvalidIndexException, F1Exception;

	public void setCurrentBaseField(String name);
	public void setCurrentBaseItem(String name)
		throws InvalidArgumentException, F1Exception;

	public String getCurrentBaseField();
	public String getCurrentBaseItem();

	public BaseFieldSettings.EFunctionType getFunction();
	public void setFunction(BaseFieldSettings.EFunctionType function)
		throws InvalidIndexException, F1Exception;

	public ECalculationType getCalculation();
	public void setCalculation(ECalculationType calculation)
		throws InvalidIndexException, F1Exception;

}
