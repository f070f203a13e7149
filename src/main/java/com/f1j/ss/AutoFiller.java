package com.f1j.ss;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Items;
import com.f1j.util.Locale;
import com.f1j.util.Obj;

import java.util.Vector;

/**
 * The lists of items a book's autofill continues (the months and the days of the week in the
 * book's format locale, short and long, then the lists the user adds), and the lookup that, once
 * an entry was typed and the active cell moved on by one, finds the item that follows it.
 * Through the API a list is a string of comma separated items.
 */
public class AutoFiller extends Obj
{
	private BookImpl m_book;
	private final Vector m_lists = new Vector();

	public AutoFiller(BookImpl book)
	{
		m_book = book;
		// Without a group the default locale decides. Internal locales, and locales with no Java
		// locale, get the US names.
		int lcid = book.getGroup() == null ? Locale.getDefault() : book.getGroup().getFormatLocale();
		java.util.Locale loc = Locale.isAnyInternalLocale(lcid) ? java.util.Locale.US : Locale.getJavaLocale(lcid);
		java.text.DateFormatSymbols dfs = java.text.DateFormatSymbols.getInstance(loc == null ? java.util.Locale.US : loc);
		m_lists.addElement(newItems(dfs.getShortMonths()));
		m_lists.addElement(newItems(dfs.getMonths()));
		m_lists.addElement(newItems(dfs.getShortWeekdays()));
		m_lists.addElement(newItems(dfs.getWeekdays()));
	}

	/**
	 * Only the book is taken here; the lists come in through copy.
	 */
	protected AutoFiller(AutoFiller src, CopyInfo info)
	{
		super(src, info);
		m_book = src.m_book;
	}

	/** Takes the lists of the other autofiller (the item lists themselves are shared). */
	public void copy(Const c, CopyInfo info)
	{
		AutoFiller src = (AutoFiller) c;
		// The lists are cleared first, so the result matches the source and is not appended to the
		// months and days made by the constructor.
		m_lists.removeAllElements();
		for (int i = 0; i < src.m_lists.size(); i++)
			m_lists.addElement(src.m_lists.elementAt(i));
		super.copy(c, info);
	}

	/** The non-empty names (DateFormatSymbols pads its arrays with empty ones). */
	private static Items newItems(String[] names)
	{
		Items items = new Items();
		for (int i = 0; i < names.length; i++)
			if (names[i] != null && names[i].length() > 0)
				items.add(names[i]);
		return items;
	}

	/** The number of lists. */
	public int getSize()
	{
		return m_lists.size();
	}

	public Items getItemList(int index)
	{
		return (Items) m_lists.elementAt(index);
	}

	/** The list as comma separated items. */
	public String getItems(int index)
	{
		Items items = getItemList(index);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.getCount(); i++)
		{
			if (i > 0)
				sb.append(',');
			sb.append(items.getItem(i));
		}
		return sb.toString();
	}

	/** Sets the list at index (index equal to the size adds one) from comma separated items. */
	public void setItems(int index, String text)
	{
		Items items = new Items();
		// Blank items are dropped, so "a,,b" gives two items and null text gives an empty list.
		java.util.StringTokenizer st = new java.util.StringTokenizer(text == null ? "" : text, ",");
		while (st.hasMoreTokens())
		{
			String item = st.nextToken().trim();
			if (item.length() > 0)
				items.add(item);
		}
		// An index above the size makes Vector.setElementAt throw.
		if (index == m_lists.size())
			m_lists.addElement(items);
		else
			m_lists.setElementAt(items, index);
		m_book.modified(false);
	}

	public void deleteItems(int index)
	{
		m_lists.removeElementAt(index);
		m_book.modified(false);
	}

	/**
	 * Looks for the item that follows the entry of the cell at (row, col) in one of the lists
	 * (text, when given, stands for the entry). The active cell moved down from that cell when
	 * nColHint is 0, else right; the cell it moved to must be empty. On success fillItems[0] is the
	 * list and fillIndex[0] the index of the following item.
	 */
	public boolean lookForAutoFill(Sheet sheet, int row, int col, Items[] fillItems, int[] fillIndex, CharBuffer text,
		int nRowHint, int nColHint)
	{
		String entry;
		if (text != null)
			entry = text.toString();
		else
		{
			Cell cell = sheet.getCell(row, col);
			// Only constant text is continued, never the text result of a formula.
			if (cell == null || !cell.isText() || cell.isFormula() || cell.m_text == null)
				return false;
			entry = cell.m_text.toString();
		}
		entry = entry.trim();
		if (entry.length() == 0)
			return false;
		// Any nonzero nColHint means the move was to the right; nRowHint is not read.
		boolean bDown = nColHint == 0;
		Cell next = bDown ? sheet.getCell(row + 1, col) : sheet.getCell(row, col + 1);
		if (next != null && !next.isEmpty())
			return false;
		for (int i = 0; i < m_lists.size(); i++)
		{
			Items items = getItemList(i);
			int idx = items.find(entry);
			// A list of one item cannot continue anything. The first list holding the entry wins,
			// so a name that is in both the short and the long list picks the short one.
			if (idx >= 0 && items.getCount() > 1)
			{
				fillItems[0] = items;
				// The last item wraps around: in a 12 item list, index 11 is followed by index 0.
				fillIndex[0] = (idx + 1) % items.getCount();
				return true;
			}
		}
		return false;
	}
}
