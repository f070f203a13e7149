/*
 * Holds a four-part database name (catalog, schema, table, column) and converts it to and from
 * text. Instances are immutable except for a lazily cached display string, and that string also
 * drives equality and hashing. toString joins the non-empty parts with dots, while getStoredName
 * builds an escaped form separated by '!'. The static parse path uses findIndexOf to locate dots
 * outside quotes, runs stripQuotes on each piece, and then right-aligns the pieces so the last
 * piece always lands in the column slot.
 */
package com.f1j.data.jdbc;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.StringHelpers;

import java.io.Serializable;

public class QualifiedName extends SharedObj implements Serializable {
    
	public static final char DISPLAY_SEPARATOR = '.';
	
	/**
	 * Separator and escape used only by getStoredName; a separator inside a part is written twice.
	 */
	protected static final char INTERNAL_SEPARATOR = '!';
	protected static final char INTERNAL_ESCAPE = '?';
	
	protected static final String DOUBLE_QUOTE_STRING = "\"";
	protected static final char DOUBLE_QUOTE_CHAR = '"';
	
	/**
	 * Supplies the quote strings, both of which default to a double quote.
	 */
	protected static class Parser {
		protected String leftQuote() {
			return DOUBLE_QUOTE_STRING;
		}
		
		protected String rightQuote() {
			return DOUBLE_QUOTE_STRING;
		}
		
		void junk() {
	    	QualifiedName.getSchemaName(null, null, null);
		}
	}
	
	/**
	 * Copies the four parts but not the cached display string, which the copy rebuilds on its
	 * first toString call.
	 */
	protected QualifiedName(QualifiedName qn, CopyInfo copyInfo) {
		super(qn, copyInfo);
		m_strCatalog = qn.m_strCatalog;
		m_strSchema = qn.m_strSchema;
		m_strTable = qn.m_strTable;
		m_strColumn = qn.m_strColumn;
	}

	public QualifiedName() {
		this(null, null, null, null);
	}
	
	public QualifiedName(String strCatalog, String strSchema, String strTable, String strColumn) {
		m_strCatalog = strCatalog;
		m_strSchema = strSchema;
		m_strTable = strTable;
		m_strColumn = strColumn;
	}
	
	protected QualifiedName(QualifiedName qualName, String strColumn) {
		this(qualName.getCatalog(), qualName.getSchema(), qualName.getTable(), strColumn);
	}

	/**
	 * The array needs at least four entries in catalog, schema, table, column order, which is the
	 * layout parseNames returns.
	 */
	protected QualifiedName(String[] strNames) {
		this(strNames[0], strNames[1], strNames[2], strNames[3]);
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo) {
		return new QualifiedName(this, copyInfo);
	}

	public void sharedCopy(Const cnst, CopyInfo copyInfo) {
		super.sharedCopy(cnst, copyInfo);
	}

	/**
	 * Equality compares display strings, so parts in different slots can compare equal: (null,
	 * "s", "t", null) and ("s", "t", null, null) both display as "s.t".
	 */
	public boolean equals(Const cnst) {
		if (this == cnst)
			return true;
		if (cnst instanceof QualifiedName) {
			QualifiedName qn = (QualifiedName)cnst;
			return toString().equals(qn.toString());
		}
		return false;
	}

	public int hashCode() {
		return toString().hashCode();
	}
	
	public String toString() {
		// The parts are final, so once the cached string is built it never goes stale.
		if (m_absName == null)
			m_absName = toString(true, true, true, true);
		return m_absName;
	}
	
	/**
	 * Excluded parts and null or empty parts are skipped, and a dot is written only between parts
	 * that were actually appended, so catalog "c" with only column "x" gives "c.x".
	 */
	public String toString(boolean withCatalog, boolean withSchema, boolean withTable, boolean withColumn) {
		StringBuffer sb = new StringBuffer();
		boolean addDot = false;
		if (withCatalog && StringHelpers.isNotNullOrEmpty(m_strCatalog)) {
			sb.append(m_strCatalog);
			addDot = true;
		}
		if (withSchema && StringHelpers.isNotNullOrEmpty(m_strSchema)) {
			if (addDot)
				sb.append(DISPLAY_SEPARATOR);
			else
				addDot = true;
			sb.append(m_strSchema);
		}
		if (withTable && StringHelpers.isNotNullOrEmpty(m_strTable)) {
			if (addDot)
				sb.append(DISPLAY_SEPARATOR);
			else
				addDot = true;
			sb.append(m_strTable);
		}
		if (withColumn && StringHelpers.isNotNullOrEmpty(m_strColumn)) {
			if (addDot)
				sb.append(DISPLAY_SEPARATOR);
			sb.append(m_strColumn);
		}
		return sb.toString();
	}
	
	public String getCatalog() {
		return m_strCatalog;
	}
	
	public String getSchema() {
		return m_strSchema;
	}
	
	public String getTable() {
		return m_strTable;
	}

	public String getColumn() {
		return m_strColumn;
	}
	
	public boolean isEmpty() {
		return 
			StringHelpers.isNullOrEmpty(m_strColumn)
		&&	StringHelpers.isNullOrEmpty(m_strTable)
		&&	StringHelpers.isNullOrEmpty(m_strSchema)
		&&  StringHelpers.isNullOrEmpty(m_strCatalog);
	}

	/**
	 * Empty parts are dropped here too, so the stored text does not record which slot each part
	 * came from.
	 */
	public String getStoredName() {
		StringBuffer sb = new StringBuffer();
		appendEscapedName(sb, m_strCatalog);
		appendEscapedName(sb, m_strSchema);
		appendEscapedName(sb, m_strTable);
		appendEscapedName(sb, m_strColumn);
		return sb.toString();
	}
			
	private static void appendEscapedName(StringBuffer sb, String strName) {
		if (StringHelpers.isNullOrEmpty(strName))
			return;
		int nChars = strName.length();
		// Only parts after the first get a separator, and a leading '!' or '?' in such a part is
		// prefixed with '?'; for example, parts "a" and "!b" give "a!?!!b".
		if (sb.length() > 0) {
			sb.append(INTERNAL_SEPARATOR);
			if (strName.charAt(0) == INTERNAL_SEPARATOR || strName.charAt(0) == INTERNAL_ESCAPE)
				sb.append(INTERNAL_ESCAPE);
		}
		for (int i = 0; i < nChars; ++i) {
			char ch = strName.charAt(i);
			// Doubling each separator inside a part leaves a lone '!' free to mark a part
			// boundary.
			if (ch == INTERNAL_SEPARATOR)
				sb.append(INTERNAL_SEPARATOR);
			sb.append(ch);
		}
	}
	
	private static void swap(String[] strings, int i, int j) {
		String tmp = strings[i];
		strings[i] = strings[j];
		strings[j] = tmp;
	}
	
	/**
	 * Splits a dot-separated qualified name into catalog, schema, table and
	 * column parts, honouring quoted parts.
	 */
	protected static String[] parseNames(String strQualifiedName, String strLeftQuote, String strRightQuote) {
		String strNames[] = new String[4];
		// Input that StringHelpers judges null or empty returns four null slots.
		if (StringHelpers.isNullOrEmpty(strQualifiedName, true))
			return strNames;
		int iName = 0;
		int iStart = 0;
		// Dots inside the given quotes or inside double quotes are not split points, so
		// "\"a.b\".c" yields the parts "a.b" and "c".
		int iEnd = findIndexOf(strQualifiedName, DISPLAY_SEPARATOR, strLeftQuote, strRightQuote);
		while (iEnd >= 0) {
			String strSubName = strQualifiedName.substring(iStart, iEnd);
			strSubName = stripQuotes(strSubName, strLeftQuote, strRightQuote);
			// Unused slots stay null, and a fifth unquoted part runs past the four-slot array and
			// throws ArrayIndexOutOfBoundsException.
			strNames[iName++] = strSubName;
			iStart = iEnd + 1;
			iEnd = findIndexOf(strQualifiedName, DISPLAY_SEPARATOR, strLeftQuote, strRightQuote, iStart);
		}
		String strSubName = strQualifiedName.substring(iStart);
		strSubName = stripQuotes(strSubName, strLeftQuote, strRightQuote);
		strNames[iName++] = strSubName;
		// If less than the maximum number of parts was passed, slide
		// what we have to the right.
		if (iName < strNames.length) {
			int iShift = strNames.length - iName;
			for (int i = iName - 1; i >= 0; --i) {
				swap(strNames, i, i + iShift);
			}
		}
		return strNames;
	}
		
	/**
	 * Each getter reparses the whole string and picks one slot, so a one-part name comes back as
	 * the column.
	 */
	public static String getCatalogName(String strQualifiedName, String strLeftQuote, String strRightQuote) {
		return parseNames(strQualifiedName, strLeftQuote, strRightQuote)[kCatalogIndex];
	}
	public static String getSchemaName(String strQualifiedName, String strLeftQuote, String strRightQuote) {
		return parseNames(strQualifiedName, strLeftQuote, strRightQuote)[kSchemaIndex];
	}
	public static String getTableName(String strQualifiedName, String strLeftQuote, String strRightQuote) {
		return parseNames(strQualifiedName, strLeftQuote, strRightQuote)[kTableIndex];
	}
	public static String getColumnName(String strQualifiedName, String strLeftQuote, String strRightQuote) {
		return parseNames(strQualifiedName, strLeftQuote, strRightQuote)[kColumnIndex];
	}
		
	private static final int FIND_STATE_SCAN = 0;
	private static final int FIND_STATE_INQUOTE = 1;
	
	private static int findIndexOf(String string, char ch, String strLeftQuote, String strRightQuote) {
		return findIndexOf(string, ch, strLeftQuote, strRightQuote, 0);
	}
	
	/**
	 * A two-state scan: in SCAN it stops at the first ch, while a left quote or a double quote
	 * switches to INQUOTE until the matching closing quote is seen. It returns -1 when ch is
	 * absent or appears only inside an unclosed quote. Because the closing test starts at the next
	 * character, a one-character quote cannot close itself.
	 */
	private static int findIndexOf(String string, char ch, String strLeftQuote, String strRightQuote, int iBegin) {
		String strTermQuote = null;
		int nChars = string.length();
		int iState = FIND_STATE_SCAN;
		int index = -1;
		for (int i = iBegin; i < nChars && index == -1; ++i) {
			switch (iState) {
			case FIND_STATE_SCAN:
			{
				char ch2 = string.charAt(i);
				if (ch2 == ch)
					index = i;
				else if (StringHelpers.isNotNullOrEmpty(strLeftQuote) && StringHelpers.isNotNullOrEmpty(strRightQuote) && strLeftQuote.regionMatches(0, string, i, strLeftQuote.length())) {
					strTermQuote = strRightQuote;
					iState = FIND_STATE_INQUOTE;
				}
				else if (ch2 == DOUBLE_QUOTE_CHAR) {
					strTermQuote = DOUBLE_QUOTE_STRING;
					iState = FIND_STATE_INQUOTE;
				}
				break;
			}
			case FIND_STATE_INQUOTE:
			{
				if (strTermQuote.regionMatches(0, string, i, strTermQuote.length())) {
					strTermQuote = null;
					iState = FIND_STATE_SCAN;
				}
				break;
			}
			}
		}
		return index;
	}

	/**
	 * Strip quotes off the beginning and end of a name part.
	 */
	private static String stripQuotes(String strSubName, String strLeftQuote, String strRightQuote) {
        // Pieces shorter than three characters are returned unchanged, so a bare "\"\"" is kept as
        // is.
        if ((strSubName == null) || (strSubName.length() < 3)) {
            return strSubName;
        }

        if ((strLeftQuote != null) && (strRightQuote != null)) {
			if (strSubName.startsWith(strLeftQuote) && strSubName.endsWith(strRightQuote))
				return strSubName.substring(strLeftQuote.length(), strSubName.length() - strRightQuote.length());
        }
        
        // Falls back to double quotes when the given quotes are missing or are not both double
        // quotes; the recursive call passes double quotes, so the recursion stops after one level.
        if (!DOUBLE_QUOTE_STRING.equals(strLeftQuote) || !DOUBLE_QUOTE_STRING.equals(strRightQuote)) {
	        // See if it's double-quoted
	        return stripQuotes(strSubName, DOUBLE_QUOTE_STRING, DOUBLE_QUOTE_STRING);
        }

        return strSubName;
	}
	
	/**
	 * Slot positions in the array that parseNames returns.
	 */
	private static final int kCatalogIndex = 0;
	private static final int kSchemaIndex = kCatalogIndex + 1;
	private static final int kTableIndex = kSchemaIndex + 1;
	private static final int kColumnIndex = kTableIndex + 1;

	private final String m_strCatalog;
	private final String m_strSchema;
	private final String m_strTable;
	private final String m_strColumn;
	/**
	 * Display string built lazily by toString; it stays null until first use.
	 */
	private String m_absName;
}
