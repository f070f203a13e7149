package com.f1j.ss;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * An external sheet of the Excel 5 layout (an EXTERNSHEET record of a sheet): the kind of
 * reference, the book and sheet it names, the supporting book and sheet the calc engine made for
 * it, and the indexes of the external names read after it.
 *
 * Kinds: 1 a sheet of another book, 2 a DDE link, 3 a sheet of this book, 4 the sheet itself, 58
 * an add-in.
 */
public class OldExternSheet extends Obj
{
	public short	m_eType;
	public String	m_bookName = "";
	public String	m_sheetName = "";
	public int		m_nSupBook;
	public int		m_nSupSheet;
	public short[]	m_extNameIndex = new short[4];
	public int		m_nExtNames;

	public Mutable newInstance(CopyInfo copyInfo)
	{
		// The new instance is blank; no field of this one is copied.
		return new OldExternSheet();
	}

	/**
	 * Splits a decoded external sheet name: "[book]sheet" names a sheet of a book, a name of the
	 * other book kind without brackets the book alone, and any other name a sheet of this book.
	 */
	public void setWholeName(String name, int eType)
	{
		m_eType = (short) eType;
		// null is taken as empty, giving empty book and sheet names.
		if (name == null)
			name = "";
		int i;
		// "[Sales]Jan" gives book "Sales" and sheet "Jan"; "[Sales" has no closing bracket and
		// falls to the branches below.
		if (name.startsWith("[") && (i = name.indexOf(']')) > 0)
		{
			m_bookName = name.substring(1, i);
			m_sheetName = name.substring(i + 1);
		}
		else if (eType == 1)
		{
			m_bookName = name;
			m_sheetName = "";
		}
		else
		{
			m_bookName = "";
			m_sheetName = name;
		}
	}

	/**
	 * Makes room for one more external name index.
	 */
	public void newExtName()
	{
		// Capacity doubles when full, 4 then 8 then 16; the new index starts at 0.
		if (m_nExtNames == m_extNameIndex.length)
		{
			short[] a = new short[m_extNameIndex.length * 2];
			System.arraycopy(m_extNameIndex, 0, a, 0, m_nExtNames);
			m_extNameIndex = a;
		}
		m_extNameIndex[m_nExtNames++] = 0;
	}
}
