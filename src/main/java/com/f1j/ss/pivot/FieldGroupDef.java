package com.f1j.ss.pivot;

import com.f1j.util.InvalidIndexException;
import com.f1j.util.InvalidStateException;
import com.f1j.util.Lockable;

/**
 * Public interface of the grouping definition of a pivot field.
 */
public interface FieldGroupDef extends Lockable
{
	/**
	 * Kind of grouping: by date parts or by numeric ranges.
	 */
	public static final class EType extends com.f1j.util.Enum
	{
		private EType(short value)
		{
			super(value);
		}

		public static final EType eDate = new EType((short) 0);
		public static final EType eNumeric = new EType((short) 1);
	}

	/**
	 * Date parts a date grouping can use. The codes index the date type titles (seconds first).
	 */
	public static final class EDateType extends com.f1j.util.Enum
	{
		private EDateType(short value)
		{
			super(value);
		}

		/**
		 * The codes run from eSeconds at 0 to eYears at 6, so a code is also the index of its
		 * title in getDateTypeTitles().
		 */
		public static final EDateType eSeconds = new EDateType((short) 0);
		public static final EDateType eMinutes = new EDateType((short) 1);
		public static final EDateType eHours = new EDateType((short) 2);
		public static final EDateType eDays = new EDateType((short) 3);
		public static final EDateType eMonths = new EDateType((short) 4);
		public static final EDateType eQuarters = new EDateType((short) 5);
		public static final EDateType eYears = new EDateType((short) 6);
	}

	boolean allowIncrementAdjustment();
	String[] getDateTypeTitles() throws InvalidStateException;
	double getFinalValue();
	String getFinalValueAsString();
	double getIncrement();
	String getIncrementAsString();
	double getInitialValue();
	String getInitialValueAsString();
	int getDateTypeTitleCount() throws InvalidStateException;
	EType getType();
	/**
	 * Takes one of the codes above; a code outside the titles throws InvalidIndexException.
	 */
	boolean isDateTypeEnabled(int grpVal) throws InvalidStateException, InvalidIndexException;
	boolean isDateTypeEnabled(EDateType grp) throws InvalidStateException;
	void setDateTypeEnabled( int grpVal, boolean enabled ) throws InvalidStateException, InvalidIndexException;
	void setDateTypeEnabled(EDateType grp, boolean enabled) throws InvalidStateException;
	/**
	 * Each value has a double form and a String form of one setting; only the String forms declare
	 * com.f1j.util.InvalidArgumentException.
	 */
	void setFinalValue(double value);
	void setFinalValue( String value ) throws com.f1j.util.InvalidArgumentException;
	void setIncrement(double value);
	void setIncrement( String value ) throws com.f1j.util.InvalidArgumentException;
	void setInitialValue(double value);
	void setInitialValue( String value ) throws com.f1j.util.InvalidArgumentException;
	/**
	 * Each wantsDefault flag pairs with the value of the same name and is read back through its
	 * wants method.
	 */
	void setWantsDefaultFinalValue(boolean useDefault);
	void setWantsDefaultInitialValue(boolean useDefault);
	boolean wantsDefaultFinalValue();
	boolean wantsDefaultInitialValue();
}
