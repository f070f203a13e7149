package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.ss.BookModel;
import com.f1j.ss.RangeRef;
import com.f1j.ss.Sheet;
import com.f1j.ss.report.ReportRange;
import com.f1j.util.F1Exception;

/**
 * The name and location of a report range, as chosen on the name page of the report range
 * wizard or on the general tab of the range properties: it creates the range from them, or
 * renames and moves an existing one.
 */
class RRWNameModel
{
	private final BookModel m_book;
	private final DataQuery m_query;
	private ReportRange m_range;
	private String m_strName;
	private RangeRef m_location;
	private String m_strLocation;
	private boolean m_bNewSheet;

	/**
	 * @param book the book
	 * @param query the query of the range
	 * @param range the range edited, null for a new one
	 */
	RRWNameModel(BookModel book, DataQuery query, ReportRange range)
	{
		m_book = book;
		m_query = query;
		m_range = range;
		if (range != null)
		{
			m_strName = range.getName();
			if (range.getRange() != null)
				m_location = new RangeRef(range.getRange(), range.getSheet());
		}
		else
		{
			// A new range is named after its query, or left empty without one.
			m_strName = query == null ? "" : query.getName();
		}
	}

	BookModel getBookModel()
	{
		return m_book;
	}

	String getName()
	{
		return m_strName == null ? "" : m_strName;
	}

	/**
	 * Sets the name of the range.
	 * @param strName the name, checked when the range is made
	 * @param query the query of the range, whose name is used when no name is given
	 */
	void setName(String strName, DataQuery query) throws F1Exception
	{
		if (strName == null || strName.length() == 0)
			strName = query != null ? query.getName() : m_strName;
		m_strName = strName;
	}

	/** The location: the cells of the range, else the active cell of the current sheet. */
	RangeRef getLocation() throws F1Exception
	{
		// The default location is taken once from the active cell and then kept, so later moves of
		// the active cell do not change it.
		if (m_location == null)
		{
			int sheet = m_book.getSheet();
			int row = m_book.getActiveRow(), col = m_book.getActiveCol();
			m_location = new RangeRef(new RangeRef(row, col), m_book.getBook().getSheet(sheet));
		}
		return m_location;
	}

	/** The location as text, with its sheet. */
	String getLocationString() throws F1Exception
	{
		if (m_strLocation != null)
			return m_strLocation;
		RangeRef ref = getLocation();
		// For example "A1", or "A1:D10" for an area, and "'Sheet1'!A1:D10" with its sheet.
		String s = m_book.formatRCNr(ref.getRow1(), ref.getCol1(), false);
		if (ref.getRow1() != ref.getRow2() || ref.getCol1() != ref.getCol2())
			s += ":" + m_book.formatRCNr(ref.getRow2(), ref.getCol2(), false);
		Sheet sheet = ref.getSheet1();
		if (sheet != null && sheet.getName() != null)
			s = "'" + sheet.getName() + "'!" + s;
		return s;
	}

	/** Sets the location from text (cells, optionally with a sheet). */
	void setLocation(String strLocation) throws F1Exception
	{
		RangeRef ref = m_bNewSheet ? new RangeRef(m_book.formulaToRangeRefLocal(strLocation))
				: m_book.formulaToRangeRefLocal(strLocation);
		m_location = ref;
		// The text is kept so getLocationString returns it as typed, not reformatted.
		m_strLocation = strLocation;
	}

	boolean isNewSheet()
	{
		return m_bNewSheet;
	}

	/** Whether the range goes into a new sheet, inserted after the current one. */
	void setNewSheet(boolean b)
	{
		m_bNewSheet = b;
	}

	/** Creates the report range of a query at the location (in a new sheet if chosen). */
	DataRange getDataRange(DataQuery query) throws F1Exception
	{
		// An existing range is renamed and moved instead of being created again.
		if (m_range != null)
			return modifyDataRange();
		RangeRef ref = getLocation();
		Sheet sheet = ref.getSheet1();
		if (m_bNewSheet)
		{
			// The new sheet is inserted right after the current one and becomes current. Only the
			// rows and columns of the location are used on it.
			int index = m_book.getSheet() + 1;
			m_book.insertSheets(index, 1);
			m_book.setSheet(index);
			sheet = m_book.getBook().getSheet(index);
		}
		else if (sheet == null)
			sheet = m_book.getBook().getSheet(m_book.getSheet());
		DataRangeCollection coll = sheet.getDataRangeCollection();
		DataRange range = coll.createReportRange(getName(), ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
		// A query passed in takes precedence over the one given at construction.
		DataQuery q = query != null ? query : m_query;
		if (q != null)
			coll.setDataQuery(range, q);
		if (range instanceof ReportRange)
			m_range = (ReportRange) range;
		return range;
	}

	/** Renames and moves the edited range. */
	DataRange modifyDataRange() throws F1Exception
	{
		if (m_range == null)
			return getDataRange(m_query);
		// The range is renamed only when the name has changed.
		if (!getName().equals(m_range.getName()))
			m_range.setName(getName());
		if (m_location != null)
			m_range.updateRangeSize(m_location);
		return m_range;
	}
}
