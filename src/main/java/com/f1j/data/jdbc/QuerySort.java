package com.f1j.data.jdbc;

import com.f1j.data.query.ESortType;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Query Sort class
 */
public class QuerySort extends Obj
{
	private QueryState m_state;

	/** Specifies which column to sort by*/
	private QueryField m_field;

	/** Specifies whether the sort should be asc or desc*/
	private ESortType m_sortType = ESortType.Ascending;

	/** Specifies whether the sort is a grouping sort*/
	private boolean m_bGroup;

	/** The column slot of this sort */
	private int m_colSlot;


	protected QuerySort(QuerySort sort, CopyInfo copyInfo)
	{
		super(sort, copyInfo);
	}


   /**
	* Constructs a new sort object to represent a single column
	* selection to be made inside a query
	*/
   	QuerySort(QueryState state,
		  QueryField field,
		  int colSlot,
		  ESortType sort,
		  boolean bGroup)
	{
		m_state = state;
		m_field = field;
		m_sortType = sort;
		m_bGroup = bGroup;
		m_colSlot = colSlot;
	}

    /**
	* Reads the sort from a BifBookReader
	*/
	QuerySort(BifBookReader reader, QueryState state) throws Exception
	{
		m_state = state;
		int index = reader.getInt();
		// The field is resolved by index against the state, so the state's fields must be loaded
		// before sorts are read.
		m_field = state.getField(index);
		m_colSlot = reader.getInt();
		// Field order must match write: field index, column slot, sort type value, group flag.
		m_sortType = ESortType.getSortType(reader.getInt());
		m_bGroup = (reader.getInt() != 0);
	}


	/**
	 * Method:   getColumn
	 *
	 * Purpose:  Gets the name of the full column reference
	 *
	 */
	public String getColumn()
	{
		QueryField field = getField();

		return field == null ? null : field.getAbsoluteName();
	}

	/**
	 * Method:   getColSlot
	 *
	 * Purpose:  Retrieves the column slot
	 *
	 */
	public int getColSlot()
	{
		return m_colSlot;
	}

	public QueryField getField()
	{
		return m_field;
	}

	public String getSortName()
	{
		return getField() == null ? null : getField().getColumnName(true);
	}

	public ESortType getSortType()
	{
		return m_sortType;
	}

	public ESortType getQuerySortType()
	{
		// Ascending and descending map to their query variants; any other sort type passes through
		// unchanged.
		if (isAscending())
			return ESortType.QueryAscending;
		else if (isDescending())
			return ESortType.QueryDescending;
		else
			return getSortType();
	}

	/**
	 * Method:   isAscending
	 *
	 * Purpose: check if the sort type is ascending
	 *
	 */
	public boolean isAscending()
	{
		return m_sortType.isAscending();
	}

	/**
	 * Method:   isDescending
	 *
	 * Purpose: check if the sort type is descending
	 *
	 */
	public boolean isDescending()
	{
		return m_sortType.isDescending();
	}


	/**
	 * Method:   isSorting
	 *
	 * Purpose: check if this slot is really involved in a sort
	 *
	 */
	public boolean isSorting()
	{
		return !m_sortType.isNoSort();
	}


	public boolean isGrouped()
	{
		return m_bGroup;
	}


	public void setQueryState(QueryState state)
	{
		m_state = state;
	}


   /**
	* Method:   write
	*
	* Purpose:	used to store the sort
	*/
	void write(BifBookWriter writer) throws Exception
	{
		// The field is stored as its index within the state, not by name.
		writer.putInt(m_state.findField(getField()));
		writer.putInt(m_colSlot);				// colNum
		writer.putInt(m_sortType.getValue());	// sortType
		writer.putInt(m_bGroup ? 1 : 0);		// group
	}



	public String toString()
	{
		return super.toString();
	}


	/**
	 * Create a new instance of QuerySort
	 *
	 * @param copyInfo
	 * @return The new instance
	 */
	public Mutable newInstance(CopyInfo copyInfo)
	{
		return new QuerySort(this, copyInfo);
	}

	/**
	 * Copy the QuerySort
	 *
	 * @param src
	 * @param copyInfo
	 */
	public void copy(Const src, CopyInfo copyInfo)
	{
		QuerySort source = (QuerySort)src;
		m_colSlot = source.m_colSlot;
		m_sortType = source.m_sortType;
		m_bGroup = source.m_bGroup;
		super.copy(source, copyInfo);

		// State and field are mapped to their copies within the same copy operation, not shared
		// with the source.
		m_state = (QueryState)Helpers.getDstCopy(source.m_state, copyInfo);
		m_field = (QueryField)Helpers.getDstCopy(source.m_field, copyInfo);
	}
}
