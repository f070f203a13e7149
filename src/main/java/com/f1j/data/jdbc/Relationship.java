package com.f1j.data.jdbc;

import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/*
 * Class:     Relationship
 */
public class Relationship extends Obj
{
	/** Constant for inner join type */
	public static final int kInnerJoin = 0;

	/** Constant for left outer join type */
	public static final int kLeftJoin = 1;

	/** Constant for right outer join type */
	public static final int kRightJoin = 2;

	/** Constant for equality operator (=) */
	public static final int kEquals = 0;

	/** Constant for inequality operator (&lt;&gt;) */
	public static final int kNotEquals = 1;

	/** Constant for greater than operator (&gt;) */
	public static final int kGreaterThan = 2;

	/** Constant for greater than or equal to operator (&gt;=) */
	public static final int kGreaterThanEqual = 3;

	/** Constant for less than operator (&lt;) */
	public static final int kLessThan = 4;

	/** Constant for less than or equal to operator (&lt;=) */
	public static final int kLessThanEqual = 5;

	/** Whether or not this relationship is used in the query */
	private boolean m_bUsed = false;

	/** The left column node */
	private Identifier m_leftColumn;

	/** The right column node */
	private Identifier m_rightColumn;

	/** The join type */
	private int m_iType;

	/** The operator type */
	private int m_iOperator;

	private QueryState m_state;





   /**
	* Copy constructor
	*/
	protected Relationship(Relationship relation, CopyInfo copyInfo)
	{
		super(relation, copyInfo);
	}


	/**
	 * Method:   Relationship
	 *
	 * @param state
	 */
	Relationship(QueryState state)
	{
		m_state = state;
	}


   /**
	* Read the relationship from a BifBookReader
	*/
	Relationship(BifBookReader reader, QueryState state) throws Exception
	{
		m_state = state;
		m_iType = reader.getInt();
		m_iOperator = reader.getInt();
		// Stored names are read back as identifiers; field order must match write: type, operator,
		// left, right.
		m_leftColumn = new Identifier(reader.readString(),
			0);
		m_rightColumn = new Identifier(reader.readString(),
			0);
	}


	public Identifier getLeftColumn()
	{
		return m_leftColumn;
	}

	public Identifier getRightColumn()
	{
		return m_rightColumn;
	}

	public int getOperator()
	{
		return m_iOperator;
	}

	public int getType()
	{
		return m_iType;
	}


	/**
	 * Each setter goes through set so all four join parts are replaced together.
	 */
	public void setLeftColumn(Identifier identifier)
	{
		set(m_iType, identifier, m_rightColumn, m_iOperator);
	}

	public void setRightColumn(Identifier identifier)
	{
		set(m_iType, m_leftColumn, identifier, m_iOperator);
	}

	public void setOperator(int operator)
	{
		set(m_iType, m_leftColumn, m_rightColumn, operator);
	}

	public void setType(int type)
	{
		set(type, m_leftColumn, m_rightColumn, m_iOperator);
	}


   /**
	* Method:   setQueryState
	*
	* Purpose:	sets the parent queryState
	*/
	public void setQueryState(QueryState state)
	{
		m_state = state;
	}

   /**
	* Method:   write
	*
	* Purpose:	used to store the relationship
	*/
	void write(BifBookWriter writer) throws Exception
	{
		writer.putInt(m_iType);
		writer.putInt(m_iOperator);
		// Both columns must be set before writing, or this throws.
		writer.writeString(m_leftColumn.getStoredName());
		writer.writeString(m_rightColumn.getStoredName());
	}


	void set(int type, Identifier left, Identifier right, int op)
	{
		m_leftColumn = left;
		m_rightColumn = right;
		m_iType = type;
		m_iOperator = op;
	}

	/**
	* Method: equals
	*
	* Purpose:	checks whether this relationship joins the given columns
	*/
	boolean equals(Identifier left,
		 Identifier right)
	{
		// Both sides must match in order; a relationship with the columns swapped is not equal
		// here.
		return m_leftColumn.equals(left) && m_rightColumn.equals(right);
	}


	public String toString()
	{
		return super.toString();
	}


	/**
	 * Create a new instance of Relationship
	 *
	 * @param copyInfo
	 * @return The new instance
	 */
	public Mutable newInstance(CopyInfo copyInfo)
	{
		return new Relationship(this, copyInfo);
	}

	/**
	 * Copy the Relationship
	 *
	 * @param src
	 * @param copyInfo
	 */
	public void copy(Const src, CopyInfo copyInfo)
	{
		Relationship source = (Relationship) src;
		// The identifiers are shared with the source, while the state is mapped to its copy.
		m_leftColumn = source.m_leftColumn;
		m_rightColumn = source.m_rightColumn;
		m_iType = source.m_iType;
		m_iOperator = source.m_iOperator;
		super.copy(source, copyInfo);

		m_state = (QueryState)Helpers.getDstCopy(source.m_state, copyInfo);
	}

	/**
	 * Method:   isUsed
	 *
	 * Purpose:  Gets whether or not this relationship is currently used in the query
	 *
	 */
	boolean isUsed()
	{
		// This flag is neither stored by write nor copied by copy, so it starts false after
		// either.
		return m_bUsed;
	}

	/**
	 * Method:   setUsed
	 *
	 * Purpose:  Sets whether or not this relationship is currently used in the query
	 *
	 * @param bUsed		Is it used?
	 */
	void setUsed(boolean bUsed)
	{
		m_bUsed = bUsed;
	}
}
