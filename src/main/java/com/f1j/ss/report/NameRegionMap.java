package com.f1j.ss.report;

import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.Helpers;
import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidFileException;
import com.f1j.util.Obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The defined names of a report template, each with the region of the sheet it covers. Names
 * scoped to the sheet carry a "Sheet!" prefix. The map answers which names cover a cell, and can
 * define the names on the sheet again after the template was away.
 */
public class NameRegionMap extends Obj
{
	private final BookImpl m_book;
	private final SheetImpl m_sheet;
	/**
	 * Names and regions are parallel lists: index i of one belongs to index i of the other. A name
	 * may appear more than once.
	 */
	private final List m_names = new ArrayList();
	private final List m_regions = new ArrayList();

	public NameRegionMap(BookImpl book, SheetImpl sheet)
	{
		m_book = book;
		m_sheet = sheet;
	}

	/**
	 * Reads a map written by write(): the count, then each name with the count of its areas and
	 * their rows and columns.
	 */
	public NameRegionMap(BookImpl book, SheetImpl sheet, BifBookReader in) throws InvalidFileException, IOException
	{
		this(book, sheet);
		int count = in.getInt();
		for (int i = 0; i < count; i++)
		{
			String name = in.readString();
			Region region = new Region();
			int areas = in.getInt();
			for (int a = 0; a < areas; a++)
			{
				// Read in the order write() puts them: row1, col1, row2, col2.
				int row1 = in.getInt();
				int col1 = in.getInt();
				int row2 = in.getInt();
				int col2 = in.getInt();
				region.add(new TArea(row1, col1, row2, col2));
			}
			addDefinedName(name, region);
		}
	}

	protected NameRegionMap(NameRegionMap src, CopyInfo info)
	{
		super(src, info);
		// Book and sheet are shared with the source; names and regions are filled by copy().
		m_book = src.m_book;
		m_sheet = src.m_sheet;
	}

	public void copy(Const src, CopyInfo info)
	{
		NameRegionMap map = (NameRegionMap) src;
		m_names.clear();
		m_regions.clear();
		for (int i = 0; i < map.m_names.size(); i++)
		{
			m_names.add(map.m_names.get(i));
			// Each region is copied, so changing a copy's region leaves the source alone. The name
			// strings are shared.
			m_regions.add(new Region((Region) map.m_regions.get(i)));
		}
		super.copy(src, info);
	}

	public void addDefinedName(String name, Region region)
	{
		m_names.add(name);
		m_regions.add(region);
	}

	/**
	 * The names whose regions cover the cell, in the order they were added.
	 */
	public String[] getNamesForCell(int row, int col)
	{
		List names = new ArrayList();
		for (int i = 0; i < m_names.size(); i++)
			if (((Region) m_regions.get(i)).contains(row, col))
				names.add(m_names.get(i));
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * Defines every name of the map again, as a reference to its region on the sheet.
	 */
	public void setNames() throws F1Exception
	{
		for (int i = 0; i < m_names.size(); i++)
		{
			String name = (String) m_names.get(i);
			Region region = (Region) m_regions.get(i);
			CharBuffer ref = new CharBuffer();
			// Areas are joined with commas into one reference covering all of them.
			for (int a = 0; a < region.getAreaCount(); a++)
			{
				TAreaConst area = region.getAreaConst(a);
				if (a > 0)
					ref.append(',');
				Helpers.formatArea(m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), true, true, true, true, false, ref);
			}
			// With "Sheet!Total" the name "Total" is defined on the sheet; a name without "!" is
			// defined for the book. The last "!" splits, so the defined name never holds one.
			int bang = name.lastIndexOf('!');
			if (bang >= 0)
				m_book.setDefinedName(name.substring(bang + 1), ref.toString(), m_sheet, 0, 0);
			else
				m_book.setDefinedName(name, ref.toString(), 0, 0);
		}
	}

	/**
	 * Forgets all names.
	 */
	public void delete()
	{
		m_names.clear();
		m_regions.clear();
	}

	public void write(BifBookWriter out) throws Exception
	{
		// The layout must match the reading constructor, field for field.
		out.putInt(m_names.size());
		for (int i = 0; i < m_names.size(); i++)
		{
			out.putString((String) m_names.get(i));
			Region region = (Region) m_regions.get(i);
			out.putInt(region.getAreaCount());
			for (int a = 0; a < region.getAreaCount(); a++)
			{
				TAreaConst area = region.getAreaConst(a);
				out.putInt(area.getRow1());
				out.putInt(area.getCol1());
				out.putInt(area.getRow2());
				out.putInt(area.getCol2());
			}
		}
	}
}
