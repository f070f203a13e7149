package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.ss.RangeRef;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The name and location part of the data range dialog: it shows the name and the cells of a
 * range and, on set, renames and moves it, or creates it in the sheet of the location (or in a
 * new sheet) when the dialog creates a range.
 */
class DataRangeDelegate
{
	private static final int kName = 1073872954;

	private final DataRangeTab m_tab;
	private final boolean m_bOnCreate;
	private JTextField m_edtName;
	private JTextField m_edtLocation;
	private JRadioButton m_rdbExisting;
	private JRadioButton m_rdbNewSheet;

	private DataRange m_range;
	private JBook m_book;
	private DataRangeCollection m_collection;
	private DataQuery m_query;

	DataRangeDelegate(DataRangeTab tab, boolean bOnCreate)
	{
		m_tab = tab;
		m_bOnCreate = bOnCreate;
	}

	void initLayout()
	{
		m_edtName = m_tab.getJTextField(kName);
		m_edtLocation = m_tab.getJTextField(Resources.edtLocation);
		m_rdbExisting = m_tab.getJRadioButton(Resources.rdbExisting);
		m_rdbNewSheet = m_tab.getJRadioButton(Resources.rdbNewSheet);
	}

	/**
	 * Shows a range.
	 * @param range the range, null for one to be created
	 * @param book the book
	 * @param collection the ranges of the current sheet
	 * @param query the query of the range
	 * @param bSelectFirst whether the name gets the focus
	 */
	void init(DataRange range, JBook book, DataRangeCollection collection, DataQuery query,
			boolean bSelectFirst) throws F1Exception
	{
		m_range = range;
		m_book = book;
		m_collection = collection;
		m_query = query;
		if (m_edtName != null)
			m_edtName.setText(range == null ? "" : range.getName());
		if (m_edtLocation != null)
			m_edtLocation.setText(range == null ? "" : formatArea(range));
		if (m_rdbExisting != null)
			m_rdbExisting.setSelected(true);
		if (m_rdbNewSheet != null)
		{
			m_rdbNewSheet.setSelected(false);
			// only a new range can go to a new sheet
			m_rdbNewSheet.setEnabled(m_bOnCreate || range == null);
		}
		if (bSelectFirst && m_edtName != null)
		{
			m_edtName.requestFocus();
			m_edtName.selectAll();
		}
	}

	private String formatArea(DataRange range) throws F1Exception
	{
		if (range.getRange() == null)
			return "";
		int r1 = range.getRange().getRow1(), c1 = range.getRange().getCol1();
		int r2 = range.getRange().getRow2(), c2 = range.getRange().getCol2();
		String s = m_book.formatRCNr(r1, c1, false);
		if (r1 != r2 || c1 != c2)
			s += ":" + m_book.formatRCNr(r2, c2, false);
		return s;
	}

	JTextField getLocationEditor()
	{
		return m_edtLocation;
	}

	/** Applies the name and location; returns the range, created if there was none. */
	DataRange set() throws Throwable
	{
		String name = TabDialog.getText(m_edtName);
		if (name == null)
			throw new DialogDataException(m_edtName, Resources.class, Resources.rscDataRangeNameEmpty);
		String location = TabDialog.getText(m_edtLocation);
		if (location == null)
			throw new DialogDataException(m_edtLocation, Resources.class, Resources.rscDataRangeLocationEmpty);

		DataRangeCollection collection = m_collection;
		RangeRef ref;
		try
		{
			ref = m_book.formulaToRangeRefLocal(location);
		}
		catch (F1Exception e)
		{
			throw new DialogDataException(m_edtLocation, e);
		}
		if (m_rdbNewSheet != null && m_rdbNewSheet.isSelected() && m_range == null)
		{
			int sheet = m_book.getSheet() + 1;
			m_book.insertSheets(sheet, 1);
			m_book.setSheet(sheet);
			collection = m_book.getBook().getSheet(sheet).getDataRangeCollection();
		}
		if (ref.getSheet1() != null && collection == m_collection)
			collection = ref.getSheet1().getDataRangeCollection();

		try
		{
			if (m_range == null)
			{
				m_range = collection.factory(name, ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
				if (m_query != null)
					collection.setDataQuery(m_range, m_query);
			}
			else
			{
				if (!name.equals(m_range.getName()))
					m_range.setName(name);
				m_range.updateRangeSize(ref);
			}
		}
		catch (F1Exception e)
		{
			throw new DialogDataException(m_edtName, e);
		}
		return m_range;
	}

	/**
	 * Handles the sheet choice (the tab passes its action events on); returns false for events
	 * of other controls.
	 */
	boolean actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src != m_rdbExisting && src != m_rdbNewSheet)
			return false;
		if (m_edtLocation != null && src == m_rdbNewSheet && m_rdbNewSheet.isSelected())
		{
			// in a new sheet only the cells count
			String s = m_edtLocation.getText();
			int i = s.indexOf('!');
			if (i >= 0)
				m_edtLocation.setText(s.substring(i + 1));
		}
		return true;
	}
}
