package com.f1j.ss.report;

import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CalcIdentifierSourceImpl;
import com.f1j.ss.TArea;
import com.f1j.util.Const;
import com.f1j.util.StringParser;
import com.f1j.util.StringToken;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The virtual names the formulas of a template use. A name that ends in a cell address (such as
 * "Group.B5" or "C3") follows its cell when rows or columns of the template move: fixup records
 * the new names and resetFixups makes them current.
 */
class CalcVirtualNameSource extends CalcIdentifierSourceImpl
{
	private final TemplateModel m_template;
	private final Vector m_names = new Vector();

	CalcVirtualNameSource(TemplateModel template)
	{
		m_template = template;
	}

	/**
	 * The copy made with a copy of the template (an undo keeps one): the same names, for the
	 * template's copy.
	 */
	protected CalcVirtualNameSource(CalcVirtualNameSource src, com.f1j.util.CopyInfo info)
	{
		// The copy refers to the template's copy. Each name is a new FixableName, so fixups
		// pending on the source are not carried over.
		m_template = (TemplateModel) com.f1j.util.Helpers.getDstCopy(src.m_template, info);
		for (int i = 0; i < src.m_names.size(); i++)
			m_names.add(new FixableName(((FixableName) src.m_names.get(i)).getNameToken()));
	}

	protected Enumeration getElements()
	{
		return m_names.elements();
	}

	/**
	 * Adds a name unless one with the same spelling is there already.
	 */
	void add(StringToken name)
	{
		// Spelling is compared ignoring case, as find does.
		if (name == null || find(name.toString()) != null)
			return;
		m_names.add(new FixableName(name));
	}

	/**
	 * A virtual name is a cell address of the template: the address the parser starts with, when
	 * it lies in the template's range, becomes a name of this source.
	 */
	public CalcIdentifier parseToken(int row, int col, CalcIdentifier parent, StringParser parser)
	{
		// The position is put back before falling back, so the inherited parser starts where this
		// one did.
		int start = parser.m_nNext;
		CellName cell = CellName.parse(parser.getString());
		TArea range = m_template.getRange();
		if (cell == null || cell.m_prefix.length() != 0 || range == null || !range.contains(cell.m_row, cell.m_col))
		{
			parser.m_nNext = start;
			return super.parseToken(row, col, parent, parser);
		}
		// The name is respelled as an upper-case A1 address, so "b5" and "B5" end up as one entry.
		String name = CellName.format(cell.m_row, cell.m_col);
		if (find(name) == null)
		{
			add(new StringToken(m_template.getBook().getGroup(), name));
			m_template.getCalcEngine().invalidateSharedVirtualNames();
		}
		return find(name);
	}

	/**
	 * A reference without grouping refers to the outermost group, the range's.
	 */
	public CalcIdentifier findParent(int row, int col, CalcIdentifier id)
	{
		return m_template.getGroupingModel().getRangeNode().getCalcIdentifier();
	}

	private FixableName find(String name)
	{
		for (int i = 0; i < m_names.size(); i++)
		{
			FixableName n = (FixableName) m_names.get(i);
			if (n.getName().equalsIgnoreCase(name))
				return n;
		}
		return null;
	}

	/**
	 * Works out the new names of the cell names inside oldArea (and outside exclusionArea, when
	 * there is one) when that area moves byValue rows (shift) or byValue columns (!shift).
	 * @return whether any name gets a new spelling
	 */
	boolean fixup(TArea oldArea, TArea exclusionArea, int byValue, boolean shift)
	{
		// Nothing moves, so no name changes.
		if (oldArea == null || byValue == 0)
			return false;
		boolean changed = false;
		for (int i = 0; i < m_names.size(); i++)
		{
			FixableName n = (FixableName) m_names.get(i);
			CellName cell = CellName.parse(n.getName());
			if (cell == null || !oldArea.contains(cell.m_row, cell.m_col))
				continue;
			if (exclusionArea != null && !exclusionArea.isInvalid() && exclusionArea.contains(cell.m_row, cell.m_col))
				continue;
			int row = shift ? cell.m_row + byValue : cell.m_row;
			int col = shift ? cell.m_col : cell.m_col + byValue;
			// A name that would move above row 1 or left of column A keeps its old spelling.
			if (row < 0 || col < 0)
				continue;
			// The prefix stays. Example: "Group.B5" moved down 2 rows gives "Group.B7".
			String fixed = cell.m_prefix + CellName.format(row, col);
			n.m_fixup = new VirtualNameImpl(new StringToken(m_template.getBook().getGroup(), fixed));
			changed = true;
		}
		return changed;
	}

	/**
	 * Makes the names worked out by fixup current.
	 */
	void resetFixups()
	{
		for (int i = 0; i < m_names.size(); i++)
		{
			FixableName n = (FixableName) m_names.get(i);
			if (n.m_fixup != null)
			{
				// A new FixableName has no fixup, so a second resetFixups changes nothing.
				m_names.set(i, new FixableName(n.m_fixup.getNameToken()));
			}
		}
	}

	public boolean equals(Const value)
	{
		return value instanceof CalcVirtualNameSource && ((CalcVirtualNameSource) value).m_template == m_template;
	}

	/** A virtual name that knows the name it becomes after a fixup. */
	private static class FixableName extends VirtualNameImpl
	{
		VirtualNameImpl m_fixup;

		FixableName(StringToken name)
		{
			super(name);
		}

		public com.f1j.ss.CalcIdentifier getFixup()
		{
			return m_fixup;
		}
	}

	/** A name split into a prefix and a trailing A1 cell address. */
	static final class CellName
	{
		final String m_prefix;
		final int m_row;
		final int m_col;

		private CellName(String prefix, int row, int col)
		{
			m_prefix = prefix;
			m_row = row;
			m_col = col;
		}

		static CellName parse(String name)
		{
			if (name == null)
				return null;
			int end = name.length();
			int digits = end;
			while (digits > 0 && Character.isDigit(name.charAt(digits - 1)))
				digits--;
			if (digits == end)
				return null;
			int letters = digits;
			// At most three letters, read backwards from the digits.
			while (letters > 0 && digits - letters < 3 && isLetter(name.charAt(letters - 1)))
				letters--;
			if (letters == digits)
				return null;
			if (letters > 0)
			{
				char sep = name.charAt(letters - 1);
				// The letters must start the name or follow '.' or '!'. "XB5" is no cell name.
				if (sep != '.' && sep != '!')
					return null;
			}
			int col = 0;
			for (int i = letters; i < digits; i++)
				col = col * 26 + (Character.toUpperCase(name.charAt(i)) - 'A' + 1);
			int row;
			try
			{
				// Digits beyond the int range throw, and the name is then not a cell name.
				row = Integer.parseInt(name.substring(digits, end)) - 1;
			}
			catch (NumberFormatException e)
			{
				return null;
			}
			// Row 0 ("A0") is not a cell.
			if (row < 0)
				return null;
			return new CellName(name.substring(0, letters), row, col - 1);
		}

		private static boolean isLetter(char c)
		{
			return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
		}

		static String format(int row, int col)
		{
			StringBuffer letters = new StringBuffer();
			// Example: format(0, 27) gives "AB1".
			for (int c = col + 1; c > 0; c = (c - 1) / 26)
				letters.insert(0, (char) ('A' + (c - 1) % 26));
			return letters.append(row + 1).toString();
		}
	}
}
