package com.f1j.data.jdbc;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.StringHelpers;

/**
 * Queryable Stored Procedure class
 *
 */
public class StoredProcedureIdentifier extends Identifier
{
	/** Procedure's package */
	private final String m_strPackage;

	/** Procedure Name */
	private final String m_strProcedure;


	public StoredProcedureIdentifier(String identifier, boolean hasPackageName)
	{
		this(identifier, "\"", "\"", hasPackageName);
	}

	public StoredProcedureIdentifier(String identifier,
		String strLeftQutoe, String strRightQuote, boolean hasPackageName)
	{
		// Names are split before the super call so the package lands in the table slot and the
		// procedure in the column slot.
		super(parseNames(identifier.trim(),
			strLeftQutoe, strRightQuote, hasPackageName));

		// really just save off the values from out super class as nice convenience
		m_strPackage = super.getTable();
		m_strProcedure = super.getColumn();
	}

	protected StoredProcedureIdentifier(StoredProcedureIdentifier identifier, CopyInfo copyInfo)
	{
		super(identifier, copyInfo);
		m_strPackage = identifier.m_strPackage;
		m_strProcedure = identifier.m_strProcedure;
	}


	private static String[] parseNames(String identifier,
		String strLeftQuote, String strRightQuote, boolean hasPackageName)
	{
		// need to use base class parse and then set the expected column.
		String[] splitdate = QualifiedName.parseNames(identifier, strLeftQuote, strRightQuote);
		if (hasPackageName)
		{
			// if no package name shift up one and clear the last name.
			if (splitdate[1] == null)
			{
				splitdate[1] = splitdate[2];
				splitdate[2] = null;
			}
		}
		else if (splitdate[0] == null) // *just* package name
		{
			splitdate[0] = splitdate[1];
			splitdate[1] = splitdate[2];
			splitdate[2] = null;
		}

		return splitdate;
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new StoredProcedureIdentifier(this, copyInfo);
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		super.sharedCopy(src, copyInfo);
	}

	public String getProcedure()
	{
		String procedure = m_strProcedure;
		// A package prefixes the name with a dot, such as pkg.proc; an empty package adds nothing.
		if (hasPackage())
			procedure = new StringBuffer().append(getPackage()).append('.').append(procedure).toString();

		return procedure;
	}

	public String getPackage()
	{
		return m_strPackage;
	}

	// hide the table and column names of the base identifier
	public String getColumn()
	{
		// Both return null so callers cannot treat the procedure as a table column.
		return null;
	}

	public String getTable()
	{
		return null;
	}

	// convenience function
	public boolean hasPackage()
	{
		return StringHelpers.isNotNullOrEmpty(m_strPackage, true);
	}
}
