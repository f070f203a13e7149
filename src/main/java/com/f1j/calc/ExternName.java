package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.DefinedName;
import com.f1j.ss.SheetImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Mutable;

/**
 * An ExternName is the name of a function or defined name which isn't defined
 * in the book which contains the formula.
 */
class ExternName extends HitIndexObj
{
	CalcEngine m_calcEngine;
	boolean m_bBuiltin;
	String m_name;

	DefinedName m_definedName;
	Formula m_formula;
	Func m_addin;
	int m_iSheet;

	/**
	 * A copy into another book binds to that book's CalcEngine.
	 */
	public Mutable newInstance(CopyInfo info)
	{
		return new ExternName(
			(info instanceof com.f1j.ss.CopyInfo)
				? (CalcEngine)((com.f1j.ss.CopyInfo)info)
					.getDstBook()
					.getCalcEngine()
				: m_calcEngine);
	}

	/**
	 * Equality only: any mismatch returns 1, so this gives no ordering. Names are compared
	 * case-insensitively through the group.
	 */
	public int compare(Const item)
	{
		ExternName en;

		en = (ExternName)item;
		return m_calcEngine.m_group.equalsIgnoreCase(m_name, en.m_name)
			&& m_bBuiltin == en.m_bBuiltin
			&& m_iSheet == en.m_iSheet
			? 0
			: 1;
	}

	public void copy(Const item, CopyInfo ci)
	{
		ExternName en;

		en = (ExternName)item;
		m_bBuiltin = en.m_bBuiltin;
		// The resolved defined name and add-in are not copied; update must run again to resolve
		// them in the new place.
		m_definedName = null;
		m_name = en.m_name;
		m_iSheet = en.m_iSheet;
		if (ci instanceof com.f1j.ss.CopyInfo)
		{
			m_formula =
				en.m_formula != null
					? (Formula)en.m_formula.clone((com.f1j.ss.CopyInfo)ci)
					: null;
		}
		else m_formula = en.m_formula;
	}

	/**
	 * Characters are upper-cased so names differing only in case hash alike.
	 */
	public int hashCode()
	{
		int hashCode;

		hashCode = 0;
		if (m_name != null)
		{
			for (int i = 0, len = m_name.length(); i < len; i++)
			{
				hashCode =
					31 * hashCode + Character.toUpperCase(m_name.charAt(i));
			}
		}
		return hashCode;
	}

	ExternName(CalcEngine calcEngine)
	{
		m_calcEngine = calcEngine;
		m_iSheet = -1;
	}

	char charAt(int i)
	{
		// Returns 0 past the end of the name.
		return i < m_name.length() ? m_name.charAt(i) : 0;
	}

	/**
	 * Set the name for this External
	 * @param g		the current group
	 * @param s		the defined name or function name
	 * @param iSheet	iSheet >= 0 if name can only be refed to from that sheet
	 * @param bBuiltin	true for function names
	 * @param book		the book to lookup the name in
	 */
	void setName(Group g, String s, int iSheet, boolean bBuiltin, SupBook book)
	{
		m_name = s;
		m_bBuiltin = bBuiltin;
		m_iSheet = iSheet;
		update(g, book, false);
	}

	/**
	 * Lookup this Extern in the supplied book
	 * @param g		the current group
	 * @param book		the book to lookup the name or function name in
	 * @param bOldIndex	true if m_iSheet is an old index to be mapped to a new one
	 */
	void update(Group g, SupBook book, boolean bOldIndex)
	{
		if (book.m_bRefersToAddin)
		{
			// At most two lookups. Between them the add-in class may be loaded once per SupBook,
			// and m_bTriedToLoad stops further loads.
			for (int iAttempt = 1; iAttempt <= 2; iAttempt++)
			{
				m_addin = Func.getAddin(FuncLists.getFuncLists(g), m_name, g);
				if (m_addin != null)
					break;
				if (book.m_bTriedToLoad)
					break;

				// try to load the add-in class
				try
				{
					book.m_bTriedToLoad = true;
					// The class is loaded without initializing it. A class that is not a Func, or
					// any Throwable, ends the attempts.
					Class addinClass = Class.forName(m_name, false, ExternName.class.getClassLoader());
					if (!Func.class.isAssignableFrom(addinClass))
						break;
					// The instance is discarded; only its construction matters before the second
					// lookup.
					addinClass.newInstance();
				}
				catch (Throwable t)
				{
					break;
				}
			}
		}
		else
		{
			m_definedName = null; // in case new one is invalid
			BookImpl b;

			b = book.m_book;
			if (b != null)
			{
				SheetImpl sheet;

				sheet = null;
				// A sheet-scoped name whose old index can't be mapped falls back to -1, which
				// means a book-level lookup with a null sheet.
				if (m_iSheet >= 0)
				{
					if (bOldIndex)
					{
						SupSheet ss = book.getSupSheet(m_iSheet);

						if (ss == null || (m_iSheet = ss.getLegacyNewIndex()) < 0)
							m_iSheet = -1;
					}
					if (m_iSheet >= 0)
						sheet = b.getSheetImpl(m_iSheet);
				}
				m_definedName = book.m_book.findBestDefinedName(m_name, sheet);
			}
		}
	}
}
