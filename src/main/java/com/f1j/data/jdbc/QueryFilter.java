package com.f1j.data.jdbc;

import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.text.DateFormat;
import java.text.ParsePosition;

/**
 * Query Filter class
 */
public class QueryFilter extends Obj
{

	// additional comparison types only used by the query filter
	public static final int kLiteral = -1;
	public static final int kEquals = 0;
	public static final int kNotEquals = 1;
	public static final int kGreaterThan = 2;
	public static final int kGreaterThanEqual = 3;
	public static final int kLessThan = 4;
	public static final int kLessThanEqual = 5;
	public static final int kBeginsWith = 6;
	public static final int kDoesNotBeginWith = 7;
	public static final int kEndsWith = 8;
	public static final int kDoesNotEndWith = 9;
	public static final int kContains = 10;
	public static final int kDoesNotContain = 11;
	public static final int kLike = 12;
	public static final int kNotLike = 13;
	public static final int kNull = 14;
	public static final int kNotNull = 15;

	/** Maximum level supplied */
	public static final int kMaxLevel = 6;

	public static final short CONNECT_DEFAULT = -1;
	public static final short CONNECT_AND = 0;
	public static final short CONNECT_OR = 1;

	/** Specifies the filter comparison (if necessary)*/
	private String m_strComp;
	private int m_iType;
	private int m_level;
	private short m_sConnect;


	protected QueryFilter(QueryFilter filter, CopyInfo copyInfo)
	{
		super(filter, copyInfo);
	}


   /**
	* Constructs a new filter object to represent a single column
	* selection to be made inside a query
	*/
   	QueryFilter(int comp, String value, int level, short connect)
	{
		m_strComp = value;
		m_sConnect = connect;
		m_iType = comp;
		m_level = level;
	}

    /**
	* Reads the filter from a BifBookReader
	*/
	QueryFilter(BifBookReader reader) throws Exception
	{
		m_iType = reader.getInt();
		m_strComp = reader.readString();
		// The short read here keeps the stream aligned with write, which still emits an ad hoc
		// flag in this slot.
		reader.getShort(); // used to be adHocStored, internally calculated now
		m_level = reader.getInt();
		m_sConnect = reader.getShort();
	}


	/**
	 * Get whether or not the filter is AdHoc
	 * @return 0 if not adhoc, 1 for :? and 2 for :!
	 */
	public short getAdHoc()
	{
		if (m_strComp == null)
			return 0;

		// Unlike the static isAdHoc, this does not trim, so leading spaces make the value count as
		// not ad hoc here.
		if (m_strComp.startsWith(":?") || m_strComp.startsWith("=:?"))
			return 1;

		if (m_strComp.startsWith(":!") || m_strComp.startsWith("=:!"))
			return 2;

		return 0;
	}

	/**
	* Method:   isAdHoc
	*
	* Purpose:	determine if a string is an adhoc string by checking for
	* 			:? or :! at the start of the string
	*/
	public static boolean isAdHoc(String comp)
	{
		if (comp == null)
			return false;

		comp = comp.trim();
		return comp.startsWith(":?") || comp.startsWith(":!") ||
			   comp.startsWith("=:?") || comp.startsWith("=:!");
	}

	public boolean isAdHoc()
	{
		return isAdHoc(m_strComp);
	}


	/**
	* Method:   getAdHocString
	*
	* Purpose:	get prefixed string to store as internal adhoc string
	* 			if comparison is not adhoc, comparison string is returned, otherwise
	* 			a bare prefix gets the given name appended to it
	*/
	public String getAdHocString(String name)
	{
		// Throws if the comparison is null; callers must only use this on filters with a
		// comparison set.
		String comp = m_strComp.trim();

		if (!isAdHoc())
			return comp;

		// need to strip of = sign
		if (comp.startsWith("=:?") || comp.startsWith("=:!"))
			comp = comp.substring(1);

		// if len > 2 cmp must already be prefixed
		if (comp.length() > 2)
			return comp;

		// comparison doesn't contain at least one character after prefix
		StringBuffer buf = new StringBuffer();

		// this will either be :? or :!
		if (isAdHocTrue(comp))
			buf.append(":?");
		else
			buf.append(":!");

		// concatenate name - removing spaces and .
		int len = name.length();

		// Whitespace and dots in the name become underscores, so a bare ":?" with name "Order
		// Date" yields ":?Order_Date".
		for (int i = 0; i < len; i++)
		{
			char ch = name.charAt(i);

			if (Character.isWhitespace(ch) || ch == '.')
				buf.append('_');
			else
				buf.append(ch);
		}

		return buf.toString();
	}

	/**
	* Method:   isAdHocTrue
	*
	* Purpose:	returns true if the comparison starts with :?
	*/
	public static boolean isAdHocTrue(String comp)
	{
		if (comp == null)
			return false;

		comp = comp.trim();

		return comp.startsWith(":?");
	}

	/**
	* Method:   isAdHocFalse
	*
	* Purpose:	returns true if the comparison starts with :!
	*/
	public static boolean isAdHocFalse(String comp)
	{
		if (comp == null)
			return false;

		comp = comp.trim();
		return comp.startsWith(":!");
	}


	/**
	* Method:   isParameter
	*
	* Purpose:	checks whether the comparison is a parameter (starts with : or ?
	* 			after leading white space and %)
	*/
	public static boolean isParameter(String comp)
	{
		if (comp == null)
			return false;

		int i = 0;
		int len = comp.length();

		// check for white space before comparison
		while (i < len && (Character.isWhitespace(comp.charAt(i)) || comp.charAt(i) == '%'))
				i++;

		if (i == len)
			return false;	// just white space
		else
			return (comp.charAt(i) == ':' || comp.charAt(i) == '?');
	}

	public boolean isParameter()
	{
		return isParameter(m_strComp);
	}


	public String getComparison()
	{
		return m_strComp;
	}

	public void setComparison(String comp)
	{
		m_strComp = comp;
	}


	/**
	 * Method:   getComparisonString
	 *
	 * Purpose: return comparison string to use for compound selects
	 *
	 */
	public String getComparisonString()
	{
		switch (m_iType)
		{
			case kLiteral:
				return m_strComp;

			case kEquals:
			case kNotEquals:
			case kGreaterThan:
			case kGreaterThanEqual:
			case kLessThan:
			case kLessThanEqual:
			case kLike:
			case kNotLike:
				// Only non-numeric, non-date, non-parameter values are quoted, so "42" stays bare
				// while "abc" becomes 'abc'.
				return (isString() && !isParameter()) ? addQuotes(m_strComp) : m_strComp;

			case kBeginsWith:
			case kDoesNotBeginWith:
				// A parameter gets the wildcard but no quotes; for example abc becomes 'abc%'.
				return isParameter() ? addToEnd(m_strComp, '%') : addQuotes(addToEnd(m_strComp, '%'));

			case kEndsWith:
			case kDoesNotEndWith:
				return isParameter() ? addToStart(m_strComp, '%') : addQuotes(addToStart(m_strComp, '%'));

			case kContains:
			case kDoesNotContain:
				// Both wildcards are added, so abc becomes '%abc%' and an already quoted 'abc'
				// becomes '%abc%' inside the quotes.
				return isParameter() ? addToStart(addToEnd(m_strComp, '%'), '%')
																	   : addQuotes(addToStart(addToEnd(m_strComp, '%'), '%'));

			case kNull:
			case kNotNull:
				// Null tests take no operand, matching the operator text from getTypeString.
				return "";

			default:
				return "=";
		}
	}

	public int getType()
	{
		return m_iType;
	}


	/**
	 * Method:   getTypeString
	 *
	 * Purpose:  returns the SQL operator for the comparison type
	 *
	 */
	public String getTypeString()
	{
		switch (m_iType)
		{
		case kEquals:
			return "=";

		case kNotEquals:
			return "<>";

		case kGreaterThan:
			return ">";

		case kGreaterThanEqual:
			return ">=";

		case kLessThan:
			return "<";

		case kLessThanEqual:
			return "<=";

		case kBeginsWith:
			return " Like ";

		case kDoesNotBeginWith:
			return " Not Like ";

		case kEndsWith:
			return " Like ";

		case kDoesNotEndWith:
			return " Not Like ";

		case kContains:
			return " Like ";

		case kDoesNotContain:
			return " Not Like ";

		case kLike:
			return " Like ";

		case kNotLike:
			return " Not Like ";

		case kNull:
			return " Is Null";

		case kNotNull:
			return " Is Not Null";

		case kLiteral:
			return "";

		default:
			return "=";
		}
	}


	public int getLevel()
	{
		return m_level;
	}

	public short getConnect()
	{
		return m_sConnect;
	}


	public static boolean isNullOperator(int comp)
	{
		return comp == kNull || comp == kNotNull;
	}

	public boolean isNullOperator()
	{
		return isNullOperator(m_iType);
	}
   /**
	* Method:   write
	*
	* Purpose:	used to store the filter
	*/
	void write(BifBookWriter writer) throws Exception
	{
		// Field order must match the BifBookReader constructor exactly: int type, string, short,
		// int level, short connect.
		writer.putInt(m_iType);
		writer.writeString(m_strComp);
		// Written only so older readers find a short in this slot; the constructor reading a
		// stream discards it.
		writer.putShort(getAdHoc());	// no longer used - here to keep compatibility
		writer.putInt(m_level);
		writer.putShort(m_sConnect);
	}


	public String toString()
	{
		return super.toString();
	}


	/**
	 * Create a new instance of QueryFilter
	 *
	 * @param copyInfo
	 * @return The new instance
	 */
	public Mutable newInstance(CopyInfo copyInfo)
	{
		return new QueryFilter(this, copyInfo);
	}

	/**
	 * Copy the QueryFilter
	 *
	 * @param src
	 * @param copyInfo
	 */
	public void copy(Const src, CopyInfo copyInfo)
	{
		QueryFilter source = (QueryFilter) src;
		m_iType = source.m_iType;
		m_strComp = source.m_strComp;
		m_level = source.m_level;
		m_sConnect = source.m_sConnect;
		super.copy(source, copyInfo);
	}




	/**
	 * Method: isInteger
	 *
	 * Returns whether the string is an Integer
	 */
	private boolean isInteger()
	{
		boolean bInt = true;

		try
		{
			Integer.parseInt(m_strComp);
		}
		catch (Exception nfe)
		{
			bInt = false;
		}

		return bInt;
	}

	/**
	 * Method: isDouble
	 *
	 * Returns whether the string is a double
	 */
	private boolean isDouble()
	{
		boolean bDouble = true;

		try
		{
			Double.parseDouble(m_strComp);
		}
		catch (Exception nfe)
		{
			bDouble = false;
		}

		return bDouble;
	}

	/**
	 * Method: isDate
	 *
	 * Returns whether the string is a date
	 */
	private boolean isDate()
	{
		// Values in JDBC escape form such as {d ...} or {t ...} count as dates without parsing.
		if (m_strComp.startsWith("{t") || m_strComp.startsWith("{d")
				|| m_strComp.startsWith("{d"))
		{
			return true;
		}
		try
		{
			// Parsing uses the default locale's date format, so whether a value counts as a date
			// can vary by locale.
			ParsePosition pos = new ParsePosition(0);
			if (DateFormat.getDateInstance().parse(m_strComp, pos) == null
					|| pos.getIndex() != m_strComp.length())
				return false;
		}
		catch (Exception e)
		{
			return false;
		}

		// the whole value parsed as a date
		return true;
	}

	/**
	 * Method: isString
	 *
	 * Returns whether the string is a string value
	 */
	private boolean isString()
	{
		// A value is treated as text only when it parses as none of integer, double or date.
		return !isInteger() && !isDouble() && !isDate();
	}

	private static String addToStart(String value, char addVal)
	{
		// Throws on an empty value; a value of a single quote alone also throws when index 1 is
		// read.
		if (value.charAt(0) == addVal)
			return value;

		// For a quoted value the wildcard goes inside the opening quote, so 'abc' becomes '%abc'.
		if (value.charAt(0) == '\'')
		{
			if (value.charAt(1) == addVal)
				return value;
			else
				return new StringBuffer().append("'").append(addVal).append(value.substring(1)).toString();
		}
		else
		{
			return new StringBuffer().append(addVal).append(value).toString();
		}
	}

	private static String addToEnd(String value, char addVal)
	{
		// Throws on an empty value, since index len would be -1.
		int len = value.length() - 1;

		if (value.charAt(len) == addVal)
			return value;

		// For a quoted value the wildcard goes before the closing quote, so 'abc' becomes 'abc%'.
		if (value.charAt(len) == '\'')
		{
			if (value.charAt(len-1) == addVal)
				return value;
			else
				return new StringBuffer().append(value.substring(0, len)).append(addVal).append("'").toString();
		}
		else
		{
			return new StringBuffer().append(value).append(addVal).toString();
		}
	}

	private static String addQuotes(String value)
	{
		// don't add quotes to values that are already quoted or are parameters
		if (isQuoted(value, '"') || isQuoted(value, '\'') ||
			value.startsWith(":") || value.equals("?"))
			return value;

		// no quote found add to front and end of string, doubling embedded quotes
		StringBuffer buf = new StringBuffer();
		buf.append('\'');
		int len = value.length();
		for (int i = 0; i < len; i++)
		{
			char ch = value.charAt(i);
			// Embedded single quotes are doubled, so it's becomes 'it''s'.
			if (ch == '\'')
				buf.append('\'');
			buf.append(ch);
		}
		buf.append('\'');
		return buf.toString();
	}

	private static boolean isQuoted(String value, char quote)
	{
		int len = value.length();
		if (len < 2 || value.charAt(0) != quote || value.charAt(len - 1) != quote)
			return false;

		// A doubled quote inside counts as an escaped quote; a lone inner quote means the value is
		// not one quoted literal.
		for (int i = 1; i < len - 1; i++)
		{
			if (value.charAt(i) == quote)
			{
				if (i + 1 < len - 1 && value.charAt(i + 1) == quote)
					i++;
				else
					return false;
			}
		}
		return true;
	}

}
