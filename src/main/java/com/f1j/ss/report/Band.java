package com.f1j.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeImpl;
import com.f1j.ss.Anchor;
import com.f1j.ss.AreaAnchorEx;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifWriter;
import com.f1j.ss.Constants;
import com.f1j.ss.DataConflictException;
import com.f1j.ss.Region;
import com.f1j.ss.Resources;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.TCell;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.InvalidFileException;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.io.IOException;

public class Band extends SharedObj implements Constants
{
	public static class EType extends com.f1j.util.Enum
	{
		public EType(int type)
		{
			super((short)type);
		}

		public static final EType EHeader = new EType(0);
		public static final EType EDetail = new EType(1);
		public static final EType EFooter = new EType(2);

		public boolean isHeader()
		{
			return this == EHeader;
		}

		public boolean isFooter()
		{
			return this == EFooter;
		}

		public boolean isDetail()
		{
			return this == EDetail;
		}
	}

	private final TypeString[] s_typeStrings = new TypeString[] {
		new TypeString(Resources.rscHeader),
		new TypeString(Resources.rscDetail),
		new TypeString(Resources.rscFooter)
	};

	private class TypeString
	{
		final int m_typeRscId;
		String m_typeString;

		TypeString(int typeRscId)
		{
			m_typeRscId = typeRscId;
		}

		public String getTypeString()
		{
			if (m_typeString == null)
			{
				m_typeString = getStringResource(m_typeRscId);
			}
			return m_typeString;
		}
		
		private String getStringResource(int id)
		{
			return Resources.getResources(m_bandList.getGroup()).getString(id);
		}
	}

	private class BandAnchor extends AreaAnchorEx
	{
		protected BandAnchor(BandAnchor anchor, CopyInfo info)
		{
			super(anchor, info);
		}

		private BandAnchor(SheetImpl sheetImpl)
		{
			this(sheetImpl, 0, 0, -1, -1);
		}

		private BandAnchor(SheetImpl sheetImpl, TArea area)
		{
			this(sheetImpl, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		}

		private BandAnchor(SheetImpl sheetImpl, int row1, int col1, int row2, int col2)
		{
			super(sheetImpl, row1, col1, row2, col2, Anchor.eReportRangeBand, 208);
		}

		public Mutable newInstance(CopyInfo info)
		{
			Band band = (Band)Band.this.getDstCopy(info);
			return band.new BandAnchor(this, info);
		}

		public void copy(Const that, CopyInfo ci)
		{
			super.copy(that, ci);
		}

		// ----- overrides for checks and actions on this anchor by the sheet

		public void checkNewArrayFormula(int row, int col, int deltaRow, int deltaCol)
			throws DataConflictException
		{
			throw new DataConflictException();
		}

		public void checkMove(Anchor.Params params) throws DataConflictException
		{
			if (!(params.isInserting() || params.isDeleting())
				&& !isMovingEntireRange(params.getRow1(), params.getCol1(), params.getRow2(), params.getCol2()))
			{
				throw new DataConflictException();
			}
		}

		private boolean isMovingEntireRange(int row1, int col1, int row2, int col2)
		{
			ReportRangeImpl rangeImpl = Band.this.getBandList().getTemplateModel().getReportRangeImpl();
			return new TArea(row1, col1, row2, col2).contains(rangeImpl.getRangeDirect());
		}

		protected void onChanged()
		{
			super.onChanged();
		}

		// ----- overrides for MODEL/COPY group
		public Anchor getClonedAnchor(CopyInfo info)
		{
			if (info.isUndo())
			{
				// for undo, just return this
				return this;
			}
			else
			{
				// otherwise return the matching band's anchor from the destination report range
				com.f1j.ss.CopyInfo cinfo = (com.f1j.ss.CopyInfo)info;
				String bookRangeName = m_bandList.getTemplateModel().getReportRange().getName();
				ReportRange dstReportRange = (ReportRange)cinfo.getDstSheet().getDataRangeCollection().find(bookRangeName);
				return dstReportRange.getTemplateModel().getBandList().getBand(Band.this.getGroupName(), Band.this.getType()).getAnchor();
			}
		}
	}

	// data
	private TArea m_cachedRange = new TArea(0,0,0,0);
	private final AreaAnchorEx m_anchor;
	private final LevelNode m_group;
	private final BandList m_bandList;

	// ----- constructors

	protected Band(Band that, CopyInfo ci)
	{
		super(that, ci);

		m_group = (LevelNode) Helpers.getDstCopy(that.m_group, ci);

		m_bandList = (BandList)Helpers.getDstCopy(that.m_bandList, ci);

		m_anchor = Helpers.clone(that.m_anchor, ci);
	}

	Band(LevelNode group, BandList bandList)
	{
		m_group = group;
		m_bandList = bandList;

		m_anchor = new BandAnchor(getSheet());
	}

	Band(LevelNode group, BandList bandList, BifBookReader in)
		throws InvalidFileException, IOException
	{
		m_bandList = bandList;

		in.getInt();	// type - skip this
		in.readString();	// bandName - skip this too

		m_group = group;
		m_cachedRange.setRow1(in.getInt());
		m_cachedRange.setCol1(in.getInt());
		m_cachedRange.setRow2(in.getInt());
		m_cachedRange.setCol2(in.getInt());

		m_anchor = new BandAnchor(getSheet(), m_cachedRange);
	}

	// ----- shared methods

	public Mutable sharedNewInstance(CopyInfo ci)
	{
		return new Band(this, ci);
	}

	public void sharedCopy(Const that, CopyInfo ci)
	{
		Band band = (Band)that;
		m_anchor.copy(band.m_anchor, ci);
		m_cachedRange.copy(band.m_cachedRange);
		super.sharedCopy(that, ci);
	}

	/**
	 * @param that other band
	 * @return 0 if that is this band, otherwise 1.
	 */
	public int compare(Const that)
	{
		if (that == this) return 0;
		return 1;
	}

	/**
	 * Restore this band range from the cached range.
	 */
	void restoreRange()
	{
		if (isVisible(m_cachedRange))
			setRange(m_cachedRange);
	}

	/**
	 * Cache this band range.
	 */
	void cacheRange()
	{
		m_cachedRange.copy(getRange());
	}


	// ----- package methods

	protected AreaAnchorEx getAnchor()
	{
		return m_anchor;
	}

	public int getRowCount()
	{
		return getRange().isInvalid() ? 0 : getRange().getNrRows();
	}

	public int getColumnCount()
	{
		return getRange().getNrCols();
	}

	public LevelNode getGroup()
	{
		return m_group;
	}

	public String getGroupName()
	{
		return m_group.getName().toString();
	}

	/**
	 * Get the anchored range for the band.
	 * May be invalid (TArea.isInvalid()) - not visible on the sheet.
	 * @return TArea range
	 */
	public final TArea getRange()
	{
		return getAnchor().getRangeDirect();
	}

	public final SheetImpl getSheet()
	{
		return m_bandList.getSheet();
	}

	public boolean hasContent()
	{
		return isVisible();
	}

	public boolean intersects(TCell cell)
	{
		return isVisible()
			&& getRange().intersects(cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol());
	}

	public boolean intersects(int row, int col)
	{
		return isVisible()
			&& getRange().intersects(row, col, row, col);
	}

	public boolean intersects(int row1, int col1, int row2, int col2)
	{
		return isVisible()
			&& getRange().intersects(row1, col1, row2, col2);
	}

	public boolean contains(Region range)
	{
		return isVisible()
			&& getRange().contains(range);
	}

	private static boolean isVisible(TArea range)
	{
		return !range.isInvalid() && range.getNrRows() > 0 && range.getNrCols() > 0;
	}

	private boolean isAnchorOnSheet()
	{
		return m_anchor.isOnSheet();
	}

	/**
	 * A band is visible if its range is valid (not TArea.isInvalid()) and
	 * its range has at least one row and at least one column.
	 * @return whether this band is visible
	 */
	public boolean isVisible()
	{
		return isVisible(getRange());
	}

	/**
	 * Get the string that identifies this band's type
	 * @return the type string resource
	 */
	public String getTypeString()
	{
		return s_typeStrings[getType().getValue()].getTypeString();
	}

	private EType getType()
	{
		return m_bandList.getType(this);
	}

	public void offset(int offsetRows, int offsetColumns)
	{
		if (isVisible())
			getAnchor().offset(offsetRows, offsetColumns);
	}

	public void setRange(int row1, int col1, int row2, int col2)
	{
		setRange(new TArea(row1, col1, row2, col2));
	}

	public void setRange(TArea range)
	{
		getAnchor().copy(range);
	}

	/**
	 * Attach this band to the sheet
	 * @param expand passed on to the anchor insertion
	 */
	public void attachToSheet(boolean expand)
	{
		if (isVisible() && !isAnchorOnSheet())
			getAnchor().insertAnchor(getSheet(), expand);
	}

	/**
	 * Detach this band from the sheet
	 * @param keepValues passed on to the anchor deletion
	 */
	public void detachFromSheet(boolean keepValues)
	{
		if (isAnchorOnSheet())
			getAnchor().deleteAnchor(getSheet(), keepValues);
	}

	/**
	 * Sets whether this band is visible.
	 * The band is visible if it has a range.
	 */
	public void setVisible(boolean visible) throws F1Exception
	{
		if (visible != isVisible())
			setRowCount(visible ? 1 : 0);
	}

	/**
	 * Sets the number of rows of the band by appending rows
	 * or deleting rows.
	 * @param rowCount number of rows
	 * @throws F1Exception on error
	 */
	public void setRowCount(int rowCount) throws F1Exception
	{
		TemplateModel model = getBandList().getTemplateModel();
		model.setIsMovingGroup(true);
		try
		{
			// compare current row count with new one and append rows if rowCount is larger, or delete rows if smaller
			int origRowCount = getRowCount();
			if (rowCount != origRowCount)
			{
				if (rowCount > origRowCount)
					appendRows(rowCount - origRowCount);
				else
					deleteRows(origRowCount - rowCount);
				// notify that the report range has changed
				model.getBook().notifyReportRangeChanged(model.getReportRange());
			}
		}
		finally
		{
			model.setIsMovingGroup(false);
		}
	}

	/**
	 * Appends rows to this band moving all bands after this band
	 * @param rowsToAppend the rows to append
	 * @throws F1Exception on error
	 */
	void appendRows(int rowsToAppend) throws F1Exception
	{
		if (rowsToAppend <= 0) return;
		try
		{
			SheetImpl sheetImpl = getSheet();

			Band prevBand = m_bandList.getPreviousVisibleBand(this);
			Band nextBand = m_bandList.getNextVisibleBand(this);
			boolean isVisible = isVisible();
			m_bandList.cacheRanges();

			m_bandList.detachFromSheet();

			TArea range;
			int insertRow;
			if (isVisible)
			{
				range = getRange();
				insertRow = range.getRow2() + 1;
			}
			else if (nextBand != null)
			{
				range = nextBand.getRange();
				insertRow = range.getRow1();
			}
			else if (prevBand != null)
			{
				range = prevBand.getRange();
				insertRow = range.getRow2() + 1;
			}
			else // no visible bands at all - use the report range
			{
				range = m_bandList.getTemplateModel().getReportRange().getRange();
				insertRow = range.getRow1();
			}
			int row1 = insertRow;
			int row2 = row1 + rowsToAppend - 1;
			int col1 = range.getCol1();
			int col2 = range.getCol2();

			// determine which corner the new range should be attached to
			short expandAnchorAB = (short)((isVisible ? 32 :
				prevBand == null ? 16 : 0) | 0x40);
			
			try
			{
				DataRangeImpl.appendRange(sheetImpl,
					row1, col1, row2, col2, 2, expandAnchorAB, true);
			}
			catch (DataConflictException ex)
			{
				checkDataRangeRowOverlap(row1 - 1);
				// if no overlap, then try appending the range again in the other orientation
				DataRangeImpl.appendRange(sheetImpl,
					row1, col1, row2, col2, 3, expandAnchorAB, true);
			}
			// clear new rows
			sheetImpl.clear(row1, col1, row2, col2, false, (short) 0, (short) 3, false);

			if (isVisible)
				row1 = range.getRow1(); // only if there is row(s) in the range

			setRange(row1, range.getCol1(), row2, range.getCol2());
			if (nextBand != null)
				m_bandList.offset(nextBand, rowsToAppend, 0);
		}
		finally
		{
			m_bandList.cacheRanges();
			m_bandList.getTemplateModel().getReportRange().update();
		}
	}

	private void checkDataRangeRowOverlap(int row) throws com.f1j.data.DataConflictException
	{
		TArea rowSpan = new TArea(row, 0, row, 0x7fff);
		DataRange ownerRange = m_bandList.getTemplateModel().getReportRange();
		DataRange[] ranges = ownerRange.getSheet().getDataRangeCollection().get();
		for (int i = 0; i < ranges.length; i++)
		{
			DataRange range = ranges[i];
			if (range != ownerRange)
			{
			    TArea area = range.getRange();
			    if (area.intersects(rowSpan) && area.getRow2() > row)
			    {
				    throw new com.f1j.data.DataConflictException(com.f1j.data.DataConflictException.ePlacementCollision);
			    }
			}
		}
	}

	/**
	 * Delete rows from this band, moving all bands after it
	 * @param rowsToDelete the rows to delete
	 * @throws F1Exception on error
	 */
	void deleteRows(int rowsToDelete) throws F1Exception
	{
		//note: make sure rowsToDelete is within group range
		if (rowsToDelete > getRowCount())
			rowsToDelete = getRowCount();
		if (rowsToDelete <= 0) return;

		m_bandList.detachFromSheet();

		try
		{
			SheetImpl sheetImpl = getSheet();

			TArea range = getRange();

			int lastRow = range.getRow2();
			int firstCol = range.getCol1();
			int lastCol = range.getCol2();

			try
			{
				sheetImpl.prepareForMove(lastRow+1, firstCol,
						0x3fffffff, lastCol,
						-rowsToDelete, 0,
						false, true, true, false, 1);
				sheetImpl.finishMove();
			}
			catch(DataConflictException ex)
			{
				checkDataRangeRowOverlap(lastRow);
				sheetImpl.prepareForMove(lastRow+1, firstCol,
						0x3fffffff, 0x7fff,
						-rowsToDelete, 0,
						false, true, true, false, 1);
				sheetImpl.finishMove();
			}
			// set the range with no rows if bands rows are all deleted
			if (rowsToDelete == range.getNrRows())
				hide();
			else
				setRange(range.getRow1(), firstCol, lastRow - rowsToDelete, lastCol);

			Band nextBand = m_bandList.getNextVisibleBand(this);
			if (nextBand != null)
				m_bandList.offset(nextBand, -rowsToDelete, 0);
		}
		finally
		{
			m_bandList.cacheRanges();
			m_bandList.getTemplateModel().getReportRange().update();
		}
	}

	/**
	 * Write this band for file format
	 *  -- type and name are written as placeholders, followed by the cached range
	 * @param out the output stream
	 * @throws Exception on error
	 */
	void write(BifWriter out) throws Exception
	{
		out.putInt(0);			// type placeholder
		out.writeString("");		// name placeholder
		out.putInt(m_cachedRange.getRow1());
		out.putInt(m_cachedRange.getCol1());
		out.putInt(m_cachedRange.getRow2());
		out.putInt(m_cachedRange.getCol2());
	}

	public boolean visit(CellVisitor cellVisitor)
	{
		if (!isVisible()) return true; // if band is not visible, don't visit any cells within it

		TemplateModel model = getBandList().getTemplateModel();

		SheetImpl sheetImpl;
		if (model.isDesignMode())
			 sheetImpl = getSheet(); // use live sheet in design mode
		else
			 sheetImpl = model.getCachingSheet(); // use caching sheet in display mode

		return new CellIterator(sheetImpl, getRange()).visit(cellVisitor);
	}

	public boolean isFooter()
	{
		return getType() == EType.EFooter;
	}

	private void hide()
	{
		TArea range = getRange();
		setRange(range.getRow1(), range.getCol1(), range.getRow1()-1, range.getCol1()-1);
	}

	public boolean isGroupNameEqual(String groupName)
	{
		return groupName != null && getGroup().getName().equalsIgnoreCase(groupName);
	}

	public BandList getBandList()
	{
		return m_bandList;
	}

	public boolean isOverAnyBoundary(TAreaConst range)
	{
		return intersects(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2())
			&& !getRange().contains(range);
	}

}
