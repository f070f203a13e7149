package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.Sheet;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidStateException;
import com.f1j.util.Lockable;

/**
 * Public interface of the data source of a pivot range.
 */
public interface DataSourceInfo extends Lockable
{
	/**
	 * Kind of data source: a sheet list, an external query, or another pivot range.
	 */
	public static final class EType extends com.f1j.util.Enum
	{
		/**
		 * The constructor is private, so the three constants below are the only values.
		 */
		private EType(short value)
		{
			super(value);
		}

		public static final EType eList = new EType((short) 0);
		public static final EType eF1ExternalData = new EType((short) 1);
		public static final EType ePivotRange = new EType((short) 2);
	}

	CalcFormula getDefaultFormula();
	EType getType();
	void setType( EType type ) throws InvalidStateException;
	DataQuery getDataQuery() throws InvalidStateException;
	void setDataQuery( DataQuery f1Query ) throws InvalidArgumentException, InvalidStateException;
	com.f1j.ss.Range getList() throws InvalidStateException;
	/**
	 * getList, getListFormula and getListString give the same sheet list as a range, a formula or
	 * text.
	 */
	CalcFormula getListFormula() throws InvalidStateException;
	String getListString() throws InvalidStateException;
	String getListStringLocal() throws InvalidStateException;
	void setList( com.f1j.ss.Range list ) throws SelectionException, com.f1j.util.InvalidArgumentException, InvalidStateException, com.f1j.ss.InvalidDataException;
	/**
	 * r1,c1 and r2,c2 are the corners of the list on sheet s.
	 */
	void setList( Sheet s, int r1, int c1, int r2, int c2 ) throws SelectionException, com.f1j.util.InvalidArgumentException, InvalidStateException, com.f1j.ss.InvalidDataException;
	void setList( CalcFormula list ) throws SelectionException, com.f1j.util.InvalidArgumentException, InvalidStateException, com.f1j.ss.InvalidDataException;
	void setList( String list ) throws SelectionException, F1Exception;
	/**
	 * The counterpart of setList(String) for the text form that getListStringLocal gives.
	 */
	void setListLocal( String list ) throws SelectionException, F1Exception;
	/**
	 * These overloads look up a pivot range by the list formula or the query.
	 */
	PivotRange getExistingPivotRangeUsing( CalcFormula list ) throws com.f1j.util.InvalidArgumentException, com.f1j.util.SelectionException, com.f1j.ss.InvalidDataException;
	PivotRange getExistingPivotRangeUsing( DataQuery query ) throws com.f1j.util.InvalidArgumentException;
	int getPivotRangeCount();
	String getPivotRangeDisplayName( PivotRange pr );
	PivotRange[] getPivotRanges() throws InvalidStateException;
	PivotRange getSourcePivotRange() throws InvalidStateException;
	/**
	 * Used with type ePivotRange, where the data comes from another pivot range.
	 */
	void setSourcePivotRange( PivotRange pr ) throws InvalidStateException;
}
