package com.f1j.ss.pivot;

import com.f1j.ss.Book;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.Region;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;
import com.f1j.util.RscBase;
import com.f1j.util.SharedObj;
import com.f1j.util.StringComparator;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

/**
 * A pivot range on a sheet: the fields built on the fields of a pivot cache, the page, row,
 * column and data areas they are placed in, the layout options, and the format rules. On
 * validate() the cache records are run through the row and column areas into the data area's
 * accumulator, the areas are laid out from the top-left corner of the bounds, and the cells are
 * written.
 *
 * The layout from the top: the page fields (when there are any, followed by a blank row), the
 * heading row with the data and column field buttons, one row of items per column field, and the
 * data rows; the row fields take the first columns.
 */
public class PivotRangeImpl extends SharedObj implements AbstractFieldContainer, ValidationWrapper.Validator
{
	/** The area type codes, as AreaImpl.getType() gives them. */
	static final short eAreaRow = 1;
	/**
	 * isFieldLabelActive loops from eAreaRow to eAreaData, so the codes must stay consecutive,
	 * with row lowest and data highest.
	 */
	static final short eAreaColumn = 2;
	static final short eAreaPage = 3;
	static final short eAreaData = 4;

	private final BookImpl m_book;
	private final SheetImpl m_sheet;
	private CacheImpl m_cache;

	private final PivotField.Array m_fields = new PivotField.Array();
	private final PageArea m_pageArea;
	private final RCArea m_rowArea;
	private final RCArea m_columnArea;
	private final DataArea m_dataArea;
	private final DataArea.DataField m_dataField;
	private final AutoFormat m_autoFormat;
	private final RulesEngine m_formatRules = new RulesEngine();
	private transient FormatFactory m_formatFactory;

	private CharBuffer m_name;
	private final TArea m_bounds = new TArea(0, 0, 0, 0);
	private int m_firstHeadingRow;
	private int m_firstDataRow;
	private int m_firstDataColumn;
	/**
	 * getDataDefaultArea gives the row area for every value but eAreaColumn.
	 */
	private short m_dataDefaultArea = eAreaRow;
	private int m_dataDefaultIndex;
	private int m_numPageFieldRows;
	private int m_numPageFieldColumns;

	// options
	private boolean m_hasRowGrandTotal = true;
	private boolean m_hasColumnGrandTotal = true;
	private boolean m_useAutoFormat = true;
	private boolean m_subtotalHiddenPageItems;
	private boolean m_wantMergedLabels;
	private boolean m_preserveFormatting = true;
	private boolean m_preserveFormattingNow;
	private boolean m_useAcrossPageLayout;
	private int m_pageWrapCount;
	private boolean m_displayErrorString;
	private CharBuffer m_errorString;
	private boolean m_displayNullString = true;
	private CharBuffer m_nullString;
	private boolean m_drillDownEnabled = true;
	private boolean m_alwaysDisplayItems = true;
	private boolean m_wantManualUpdate;
	private boolean m_wizardEnabled = true;
	private boolean m_fieldDialogEnabled = true;
	private CharBuffer m_tagString;
	private CharBuffer m_pageFieldStyle;
	private CharBuffer m_tableStyle;
	private CharBuffer m_vacateStyle;

	// auto format flags
	private boolean m_hasAutoFormatApplied;
	private boolean m_hasWidthHeightAutoFormatApplied;
	private boolean m_hasFontAutoFormatApplied;
	private boolean m_hasAlignAutoFormatApplied;
	private boolean m_hasBorderAutoFormatApplied;
	private boolean m_hasPatternAutoFormatApplied;
	private boolean m_hasNumberAutoFormatApplied;

	// state
	private transient boolean m_isValid;
	/**
	 * Set while validate() runs, so a validate() reached from inside it returns at once.
	 */
	private transient boolean m_isValidating;
	/**
	 * The largest level asked for since the last successful validate(); that validate() sets it
	 * back to 0.
	 */
	private transient int m_invalidLevel;
	private transient boolean m_needsGC;
	private transient boolean m_circularReferenceError;
	private transient boolean m_tooManyItemsError;
	private transient boolean m_isInvalidPivotRange;
	/**
	 * A free list linked through getNext(); getPTNameSource takes from it and releaseNameSource
	 * puts back.
	 */
	private transient PTNameSource m_freeNameSources;
	private transient BuilderNameSource m_builderNameSource;
	private transient API m_api;

	/*-------------------------------------------------------------------------
	 *	CacheRecord
	 *-----------------------------------------------------------------------*/

	/**
	 * The derived items of one cache record, indexed by cache field.
	 */
	public static class CacheRecord extends com.f1j.util.Array
	{
		public CacheRecord()
		{
			super(CacheItem.class);
		}

		public Mutable newInstance(CopyInfo info)
		{
			// Gives a new, empty record.
			return new CacheRecord();
		}
	}

	/*-------------------------------------------------------------------------
	 *	Construction and copy
	 *-----------------------------------------------------------------------*/

	/**
	 * A pivot range on the sheet; the cache is set later through setCache().
	 */
	public PivotRangeImpl(BookImpl book, SheetImpl sheet)
	{
		m_book = book;
		m_sheet = sheet;
		m_pageArea = new PageArea(this);
		m_rowArea = new RCArea(this, true);
		m_columnArea = new RCArea(this, false);
		m_dataArea = new DataArea(this);
		m_dataField = new DataArea.DataField(m_dataArea, this);
		m_autoFormat = new AutoFormat(this);
	}

	/**
	 * A pivot range read from a file, whose fields are made by factory().
	 */
	public PivotRangeImpl(BookImpl book, SheetImpl sheet, CacheImpl cache)
	{
		this(book, sheet);
		m_cache = cache;
		if (cache != null)
			cache.updateListener(this);
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		// The copy goes to the copy info's destination sheet when it names one, or else to this
		// sheet. The book is taken from that sheet, so a copy into another book is made in that
		// book.
		SheetImpl sheet = copyInfo instanceof com.f1j.ss.CopyInfo && ((com.f1j.ss.CopyInfo) copyInfo).getDstSheet() != null
			? ((com.f1j.ss.CopyInfo) copyInfo).getDstSheet() : m_sheet;
		return new PivotRangeImpl((BookImpl) sheet.getBook(), sheet);
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		PivotRangeImpl pr = (PivotRangeImpl) src;
		// a range on its sheet copied over (an undo copies it back) takes its drop-downs off and
		// puts the copied layout's on once laid out
		boolean onSheet = getFieldCount() > 0;
		try
		{
			if (onSheet)
			{
				m_pageArea.removeFilterControlsFromSheet();
				m_rowArea.removeFilterControlsFromSheet();
				m_columnArea.removeFilterControlsFromSheet();
			}
		}
		catch (F1Exception e)
		{
		}
		// Only the name gets a new buffer; the error, null, tag and style strings below are
		// assigned by reference, so both ranges hold the same buffers.
		m_name = pr.m_name == null ? null : new CharBuffer(pr.m_name);
		m_bounds.copy(pr.m_bounds);
		m_firstHeadingRow = pr.m_firstHeadingRow;
		m_firstDataRow = pr.m_firstDataRow;
		m_firstDataColumn = pr.m_firstDataColumn;
		m_dataDefaultArea = pr.m_dataDefaultArea;
		m_dataDefaultIndex = pr.m_dataDefaultIndex;
		m_numPageFieldRows = pr.m_numPageFieldRows;
		m_numPageFieldColumns = pr.m_numPageFieldColumns;
		m_hasRowGrandTotal = pr.m_hasRowGrandTotal;
		m_hasColumnGrandTotal = pr.m_hasColumnGrandTotal;
		m_useAutoFormat = pr.m_useAutoFormat;
		m_subtotalHiddenPageItems = pr.m_subtotalHiddenPageItems;
		m_wantMergedLabels = pr.m_wantMergedLabels;
		m_preserveFormatting = pr.m_preserveFormatting;
		m_preserveFormattingNow = pr.m_preserveFormattingNow;
		m_useAcrossPageLayout = pr.m_useAcrossPageLayout;
		m_pageWrapCount = pr.m_pageWrapCount;
		m_displayErrorString = pr.m_displayErrorString;
		m_errorString = pr.m_errorString;
		m_displayNullString = pr.m_displayNullString;
		m_nullString = pr.m_nullString;
		m_drillDownEnabled = pr.m_drillDownEnabled;
		m_alwaysDisplayItems = pr.m_alwaysDisplayItems;
		m_wantManualUpdate = pr.m_wantManualUpdate;
		m_wizardEnabled = pr.m_wizardEnabled;
		m_fieldDialogEnabled = pr.m_fieldDialogEnabled;
		m_tagString = pr.m_tagString;
		m_pageFieldStyle = pr.m_pageFieldStyle;
		m_tableStyle = pr.m_tableStyle;
		m_vacateStyle = pr.m_vacateStyle;
		m_hasAutoFormatApplied = pr.m_hasAutoFormatApplied;
		m_hasWidthHeightAutoFormatApplied = pr.m_hasWidthHeightAutoFormatApplied;
		m_hasFontAutoFormatApplied = pr.m_hasFontAutoFormatApplied;
		m_hasAlignAutoFormatApplied = pr.m_hasAlignAutoFormatApplied;
		m_hasBorderAutoFormatApplied = pr.m_hasBorderAutoFormatApplied;
		m_hasPatternAutoFormatApplied = pr.m_hasPatternAutoFormatApplied;
		m_hasNumberAutoFormatApplied = pr.m_hasNumberAutoFormatApplied;
		super.sharedCopy(src, copyInfo);
		// getDstCopy gives the copy made of src's cache in this same copy operation.
		m_cache = pr.m_cache == null ? null : (CacheImpl) pr.m_cache.getDstCopy(copyInfo);
		// a cache of another book is copied in this copy, so that the fields and items copied
		// next take the copy's fields and items
		if (m_cache != null && m_cache.getBook() != m_book)
		{
			m_cache = (CacheImpl) m_cache.clone(copyInfo);
			// The cloned cache goes into this book's pivot group.
			m_book.getPivotGroupImpl().addCache(m_cache);
		}
		if (m_cache != null)
			m_cache.updateListener(this);
		m_fields.copy(pr.m_fields, copyInfo);
		// the summaries are copied before the line items of the areas that take their copies
		m_dataArea.copy(pr.m_dataArea, copyInfo);
		m_pageArea.copy(pr.m_pageArea, copyInfo);
		m_rowArea.copy(pr.m_rowArea, copyInfo);
		m_columnArea.copy(pr.m_columnArea, copyInfo);
		m_dataField.copy(pr.m_dataField, copyInfo);
		m_autoFormat.copy(pr.m_autoFormat, copyInfo);
		m_formatRules.copy(pr.m_formatRules, copyInfo);
		// the areas are placed on the line items copied (an undo copies the range back)
		try
		{
			// A failed layout is ignored; m_isValid is false in any case, so the next validate()
			// lays the range out and writes its cells.
			layout();
			if (onSheet)
				putAnchorsOnSheet();
		}
		catch (F1Exception e)
		{
		}
		m_isValid = false;
	}

	/*-------------------------------------------------------------------------
	 *	Structure
	 *-----------------------------------------------------------------------*/

	public BookImpl getBook()
	{
		return m_book;
	}

	public SheetImpl getSheet()
	{
		return m_sheet;
	}

	public Group getGroup()
	{
		return m_book.getGroup();
	}

	public void getLock()
	{
		m_book.getLock();
	}

	public void releaseLock()
	{
		m_book.releaseLock();
	}

	public PivotGroupImpl getPivotGroup()
	{
		return m_book.getPivotGroupImpl();
	}

	public CacheImpl getCache()
	{
		return m_cache;
	}

	/**
	 * Puts the pivot range on a cache: a field is made for each cache field that has none.
	 */
	public void setCache(CacheImpl cache) throws F1Exception
	{
		m_cache = cache;
		if (cache == null)
			return;
		cache.updateListener(this);
		// The fields are made for the new cache before the layout is marked out of date.
		updateFields();
		invalidate();
	}

	/**
	 * Makes a field for each cache field that the range has no field for yet; a field whose cache
	 * field left the cache leaves the range.
	 */
	protected void updateFields() throws F1Exception
	{
		// Walks down because removeFromRange takes the field out of m_fields.
		for (int i = getFieldCount(); --i >= 0;)
		{
			FieldImpl field = getField(i);
			if (field.getCacheField().isDeleted())
				removeFromRange(field);
		}
		for (int i = 0; i < m_cache.getFieldCount(); i++)
		{
			CacheField cacheField = m_cache.getField(i);
			// Calculated cache fields are left out; putCalculatedField makes their fields.
			if (!cacheField.isCalculatedField() && findField(cacheField) == null)
				m_fields.add(new FieldImpl(this, cacheField));
		}
	}

	/**
	 * Makes the field read from a file for the cache field of the same index; itemCount is the
	 * item count the view record holds (BifWriter writes the field's number of items there).
	 */
	public FieldImpl factory(int fieldIndex, int itemCount, CharBuffer name)
	{
		CacheField cacheField = m_cache.getField(fieldIndex);
		FieldImpl field = new FieldImpl(this, cacheField, itemCount, name);
		// An index at or past the end appends, so fields read in index order land at their index.
		if (fieldIndex >= m_fields.getSize())
			m_fields.add(field);
		else
			m_fields.setObject(fieldIndex, field);
		return field;
	}

	public int getFieldCount()
	{
		return m_fields.getSize();
	}

	public FieldImpl getField(int index)
	{
		return (FieldImpl) m_fields.get(index);
	}

	/**
	 * @return the field on the cache field, or null.
	 */
	public FieldImpl findField(CacheField cacheField)
	{
		// With two fields on one cache field the later one is found.
		for (int i = getFieldCount(); --i >= 0;)
		{
			FieldImpl field = getField(i);
			if (field.getCacheField() == cacheField)
				return field;
		}
		return null;
	}

	/**
	 * @return the index of the field shown under the name, or else of the field whose source
	 * (cache field) name it is, ignoring case; -1 for none.
	 */
	public int findField(CharBuffer name)
	{
		// Two passes, so a display name match anywhere wins over a source name match. A field
		// shown as "Region" is found before another whose source is "Region".
		for (int i = 0; i < getFieldCount(); i++)
			if (getField(i).getName().compare(getGroup(), name, true) == 0)
				return i;
		for (int i = 0; i < getFieldCount(); i++)
		{
			CharBuffer source = getField(i).getSourceName();
			if (source != null && source.compare(getGroup(), name, true) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * @return the field, the data field or a summary shown under the name, or null.
	 */
	public PivotField findFieldNamed(CharBuffer name)
	{
		// Fields are searched first, then the data field, then the summaries; the first match
		// wins.
		for (int i = getFieldCount(); --i >= 0;)
		{
			FieldImpl field = getField(i);
			if (field.getName().compare(getGroup(), name, true) == 0)
				return field;
		}
		DataArea.DataField dataField = getDataField();
		if (dataField.getName().compare(getGroup(), name, true) == 0)
			return dataField;
		for (int i = m_dataArea.getSummaryCount(); --i >= 0;)
		{
			Summary summary = m_dataArea.getSummary(i);
			if (summary.getName().compare(getGroup(), name, true) == 0)
				return summary;
		}
		return null;
	}

	public StringComparator getStrComparator()
	{
		return Locale.getStringComparator(getGroup());
	}

	public PageArea getPageArea()
	{
		return m_pageArea;
	}

	public RCArea getRowArea()
	{
		return m_rowArea;
	}

	public RCArea getColumnArea()
	{
		return m_columnArea;
	}

	public RCArea getRCArea(boolean isRow)
	{
		return isRow ? m_rowArea : m_columnArea;
	}

	public DataArea getDataArea()
	{
		return m_dataArea;
	}

	public DataArea.DataField getDataField()
	{
		return m_dataField;
	}

	/**
	 * @return the area of a type code (1 row, 2 column, 3 page, 4 data), or null.
	 */
	/**
	 * Whether the cell holds the label of a field of one of the areas.
	 */
	public boolean isFieldLabelActive(int row, int col)
	{
		// Type codes, so getArea(short) is called here.
		for (short eArea = eAreaRow; eArea <= eAreaData; eArea++)
		{
			AreaImpl area = getArea(eArea);
			if (area != null && area.isFieldLabelActive(row, col))
				return true;
		}
		return false;
	}

	public AreaImpl getArea(short eArea)
	{
		switch (eArea)
		{
			case eAreaRow:
				return m_rowArea;
			case eAreaColumn:
				return m_columnArea;
			case eAreaPage:
				return m_pageArea;
			case eAreaData:
				return m_dataArea;
			default:
				return null;
		}
	}

	/**
	 * The areas by index: page, row, column, data.
	 */
	public int getAreaCount()
	{
		// getArea(int) takes these indexes, while getArea(short) takes the type codes. getArea(3)
		// is the data area, but getArea((short) 3) is the page area.
		return 4;
	}

	public AreaImpl getArea(int index)
	{
		switch (index)
		{
			case 0:
				return m_pageArea;
			case 1:
				return m_rowArea;
			case 2:
				return m_columnArea;
			default:
				// Any index other than 0 to 2, negative ones too, gives the data area.
				return m_dataArea;
		}
	}

	/**
	 * @return the area that holds the cell, or null.
	 */
	public AreaImpl getArea(int row, int col)
	{
		// Walks down, so where areas overlap the data area is tried first, then column, row and
		// page.
		for (int i = getAreaCount(); --i >= 0;)
		{
			AreaImpl area = getArea(i);
			if (area.containsCell(row, col))
				return area;
		}
		return null;
	}

	/**
	 * Offers an entry typed into a cell to the row, column or data area holding it (a page field
	 * takes its entry through its anchor); true when the area took it, throws when it refuses it.
	 */
	public boolean onEntry(int row, int col, com.f1j.ss.Entry entry) throws F1Exception
	{
		AreaImpl area = getArea(row, col);
		// Nothing is invalidated when no area holds the cell or the cell is locked.
		if (area == null || !area.checkLocked(row, col, row, col))
			return false;
		invalidate();
		return area.onEntry(row, col, entry);
	}

	/**
	 * @return the field shown at the cell, or null.
	 */
	public PivotField getField(int row, int col)
	{
		AreaImpl area = getArea(row, col);
		return area == null ? null : area.getField(row, col);
	}

	/**
	 * The area the data field goes to when it appears (row or column).
	 */
	public RCArea getDataDefaultArea()
	{
		return m_dataDefaultArea == eAreaColumn ? m_columnArea : m_rowArea;
	}

	public void setDataDefaultArea(short area)
	{
		m_dataDefaultArea = area;
	}

	public int getDataDefaultIndex()
	{
		return m_dataDefaultIndex;
	}

	public void setDataDefaultIndex(int index)
	{
		m_dataDefaultIndex = index;
	}

	public AutoFormat getAutoFormat()
	{
		return m_autoFormat;
	}

	public FormatFactory getFormatFactory()
	{
		// Made on first use; populate() drops it so each write starts with a new factory.
		if (m_formatFactory == null)
			m_formatFactory = new FormatFactory(this);
		return m_formatFactory;
	}

	public int getFormatRulesCount()
	{
		return m_formatRules.getCount();
	}

	public Rule getFormatRule(int index)
	{
		return m_formatRules.getRule(index);
	}

	public void addFormatRule(Rule rule)
	{
		m_formatRules.addDirect(rule);
	}

	/**
	 * The rules of the cells of an area of the sheet: every area adds those of the cells it holds.
	 */
	public void getRules(RangeImpl range, TAreaConst area)
	{
		for (int i = 0; i < getAreaCount(); i++)
			getArea(i).getRules(range, area);
	}

	/*-------------------------------------------------------------------------
	 *	Name and geometry
	 *-----------------------------------------------------------------------*/

	public CharBuffer getName()
	{
		return m_name;
	}

	public void setName(CharBuffer name)
	{
		m_name = name;
	}

	public void setName(String name)
	{
		m_name = name == null ? null : new CharBuffer(name);
	}

	public TArea getBounds()
	{
		return m_bounds;
	}

	public void setBounds(int row1, int col1, int row2, int col2)
	{
		m_bounds.set(row1, col1, row2, col2);
	}

	/**
	 * Moves the range with its cells by dRow rows and dCol columns (rows or columns inserted or
	 * deleted before it): the areas are placed again from the new top-left, and the drop-downs,
	 * which keep their place, are put on the moved labels.
	 */
	public void offset(int dRow, int dCol) throws F1Exception
	{
		// Only the top-left matters: layout() works row2 and col2 out again from it.
		m_bounds.set(m_bounds.getRow1() + dRow, m_bounds.getCol1() + dCol, m_bounds.getRow2() + dRow, m_bounds.getCol2() + dCol);
		layout();
		putAnchorsOnSheet();
	}

	public Region getRegion()
	{
		Region region = new Region();
		region.m_sheet = m_sheet;
		region.add(m_bounds);
		return region;
	}

	/**
	 * The cells a selection of the whole range covers: the bounds less the page area.
	 */
	public TArea getSelectionRange()
	{
		// Starts at the heading row, so the page fields above it are left out.
		return new TArea(m_firstHeadingRow, m_bounds.getCol1(), m_bounds.getRow2(), m_bounds.getCol2());
	}

	public int getFirstHeadingRow()
	{
		return m_firstHeadingRow;
	}

	public void setFirstHeadingRow(int row)
	{
		m_firstHeadingRow = row;
	}

	public int getFirstDataRow()
	{
		return m_firstDataRow;
	}

	public void setFirstDataRow(int row)
	{
		m_firstDataRow = row;
	}

	public int getFirstDataColumn()
	{
		return m_firstDataColumn;
	}

	public void setFirstDataColumn(int col)
	{
		m_firstDataColumn = col;
	}

	public int getNumPageFieldRows()
	{
		return m_numPageFieldRows;
	}

	public int getNumPageFieldColumns()
	{
		return m_numPageFieldColumns;
	}

	public void setPageFieldInfo(int rows, int columns)
	{
		m_numPageFieldRows = rows;
		m_numPageFieldColumns = columns;
	}

	/*-------------------------------------------------------------------------
	 *	Options
	 *-----------------------------------------------------------------------*/

	public boolean hasRowGrandTotal() { return m_hasRowGrandTotal; }
	/**
	 * These setters invalidate because the change alters the cells; setters without invalidate()
	 * take effect at the next layout from another cause.
	 */
	public void setHasRowGrandTotal(boolean b) { m_hasRowGrandTotal = b; invalidate(); }
	public boolean hasColumnGrandTotal() { return m_hasColumnGrandTotal; }
	public void setHasColumnGrandTotal(boolean b) { m_hasColumnGrandTotal = b; invalidate(); }
	/**
	 * The want... options read and write the same flags as the has... ones.
	 */
	public boolean wantRowGrandTotal() { return m_hasRowGrandTotal; }
	public void setWantRowGrandTotal(boolean b) { setHasRowGrandTotal(b); }
	public boolean wantColumnGrandTotal() { return m_hasColumnGrandTotal; }
	public void setWantColumnGrandTotal(boolean b) { setHasColumnGrandTotal(b); }
	public boolean useAutoFormat() { return m_useAutoFormat; }
	public void setUseAutoFormat(boolean b) { m_useAutoFormat = b; }
	public boolean subtotalHiddenPageItems() { return m_subtotalHiddenPageItems; }
	public void setSubtotalHiddenPageItems(boolean b) { m_subtotalHiddenPageItems = b; invalidate(); }
	public boolean wantMergedLabels() { return m_wantMergedLabels; }
	public void setWantMergedLabels(boolean b) { m_wantMergedLabels = b; invalidate(); }
	public boolean preserveFormatting() { return m_preserveFormatting; }
	public void setPreserveFormatting(boolean b) { m_preserveFormatting = b; }
	public boolean preserveFormattingNow() { return m_preserveFormattingNow; }
	public void setPreserveFormattingNow(boolean b) { m_preserveFormattingNow = b; }
	public boolean useAcrossPageLayout() { return m_useAcrossPageLayout; }
	public void setUseAcrossPageLayout(boolean b) { m_useAcrossPageLayout = b; invalidate(); }
	public int getPageWrapCount() { return m_pageWrapCount; }
	public void setPageWrapCount(int count) { m_pageWrapCount = count; invalidate(); }
	public boolean displayErrorString() { return m_displayErrorString; }
	public void setDisplayErrorString(boolean b) { m_displayErrorString = b; invalidate(); }
	public CharBuffer getErrorString() { return m_errorString; }
	public void setErrorString(CharBuffer s) { m_errorString = s; invalidate(); }
	public boolean displayNullString() { return m_displayNullString; }
	public void setDisplayNullString(boolean b) { m_displayNullString = b; invalidate(); }
	public CharBuffer getNullString() { return m_nullString; }
	public void setNullString(CharBuffer s) { m_nullString = s; invalidate(); }
	public boolean isDrillDownEnabled() { return m_drillDownEnabled; }
	public boolean isDrilldownEnabled() { return m_drillDownEnabled; }
	public void setDrillDownEnabled(boolean b) { m_drillDownEnabled = b; }
	public boolean alwaysDisplayItems() { return m_alwaysDisplayItems; }
	public void setAlwaysDisplayItems(boolean b) { m_alwaysDisplayItems = b; invalidate(); }
	public boolean wantManualUpdate() { return m_wantManualUpdate; }
	public void setWantManualUpdate(boolean b) { m_wantManualUpdate = b; }
	public boolean isWizardEnabled() { return m_wizardEnabled; }
	public void setWizardEnabled(boolean b) { m_wizardEnabled = b; }
	public boolean isFieldDialogEnabled() { return m_fieldDialogEnabled; }
	public void setFieldDialogEnabled(boolean b) { m_fieldDialogEnabled = b; }
	public CharBuffer getTagString() { return m_tagString; }
	public void setTagString(CharBuffer s) { m_tagString = s; }
	public CharBuffer getPageFieldStyle() { return m_pageFieldStyle; }
	public void setPageFieldStyle(CharBuffer s) { m_pageFieldStyle = s; }
	public CharBuffer getTableStyle() { return m_tableStyle; }
	public void setTableStyle(CharBuffer s) { m_tableStyle = s; }
	public CharBuffer getVacateStyle() { return m_vacateStyle; }
	public void setVacateStyle(CharBuffer s) { m_vacateStyle = s; }
	public boolean wantPrintedTitles() { return m_autoFormat.wantsPrintedTitles(); }
	public void setWantPrintedTitles(boolean b) { m_autoFormat.setWantsPrintedTitles(b); }
	public boolean repeatLabelsWhenPrinting() { return m_autoFormat.repeatLabelsWhenPrinting(); }
	public void setRepeatLabelsWhenPrinting(boolean b) { m_autoFormat.setRepeatLabelsWhenPrinting(b); }

	/**
	 * The classic layout is the one of the classic auto format.
	 */
	public boolean wantsClassicLayout()
	{
		return m_autoFormat.isClassic();
	}

	/**
	 * Gridlines are hidden over an auto formatted range other than the classic one.
	 */
	public boolean isHidingGridlines()
	{
		return m_useAutoFormat && !m_autoFormat.isClassic() && !m_autoFormat.isNoneType();
	}

	public boolean hasAutoFormatApplied() { return m_hasAutoFormatApplied; }
	public void setHasAutoFormatApplied(boolean b) { m_hasAutoFormatApplied = b; }
	public boolean hasWidthHeightAutoFormatApplied() { return m_hasWidthHeightAutoFormatApplied; }
	public void setHasWidthHeightAutoFormatApplied(boolean b) { m_hasWidthHeightAutoFormatApplied = b; }
	public boolean hasFontAutoFormatApplied() { return m_hasFontAutoFormatApplied; }
	public void setHasFontAutoFormatApplied(boolean b) { m_hasFontAutoFormatApplied = b; }
	public boolean hasAlignAutoFormatApplied() { return m_hasAlignAutoFormatApplied; }
	public void setHasAlignAutoFormatApplied(boolean b) { m_hasAlignAutoFormatApplied = b; }
	public boolean hasBorderAutoFormatApplied() { return m_hasBorderAutoFormatApplied; }
	public void setHasBorderAutoFormatApplied(boolean b) { m_hasBorderAutoFormatApplied = b; }
	public boolean hasPatternAutoFormatApplied() { return m_hasPatternAutoFormatApplied; }
	public void setHasPatternAutoFormatApplied(boolean b) { m_hasPatternAutoFormatApplied = b; }
	public boolean hasNumberAutoFormatApplied() { return m_hasNumberAutoFormatApplied; }
	public void setHasNumberAutoFormatApplied(boolean b) { m_hasNumberAutoFormatApplied = b; }

	/*-------------------------------------------------------------------------
	 *	Titles (from the resources)
	 *-----------------------------------------------------------------------*/

	private com.f1j.ss.pivot.pvt.Resources getPvtResources()
	{
		return com.f1j.ss.pivot.pvt.Resources.getResources(getGroup());
	}

	/** The grand total's label: the one typed over it (kept by the auto format), or the default. */
	public String getDefaultGTTitle()
	{
		// An alias wins over the resource string.
		if (m_autoFormat.getGTAlias() != null)
			return m_autoFormat.getGTAlias();
		return getPvtResources().getString(com.f1j.ss.pivot.pvt.Resources.rscDefaultGT);
	}

	public String getEmptyAreaGTTitle()
	{
		return getPvtResources().getString(com.f1j.ss.pivot.pvt.Resources.rscEmptyAreaGT);
	}

	public String getMultiDataGTTitle()
	{
		return getPvtResources().getString(com.f1j.ss.pivot.pvt.Resources.rscMultiDataGT);
	}

	public String getDefaultSTTitle()
	{
		return getPvtResources().getString(com.f1j.ss.pivot.pvt.Resources.rscDefaultST);
	}

	public String getCustomSTTitle()
	{
		return getPvtResources().getString(com.f1j.ss.pivot.pvt.Resources.rscCustomST);
	}

	public String getMultiDataSTTitle()
	{
		return getPvtResources().getString(com.f1j.ss.pivot.pvt.Resources.rscMultiDataST);
	}

	public CharBuffer getDataDefaultName()
	{
		return new CharBuffer(getPvtResources().getString(com.f1j.ss.pivot.pvt.Resources.rscDataString));
	}

	/**
	 * The title of a subtotal function, by its index in the subtotal titles.
	 */
	public String getSubtotalString(int index)
	{
		String[] titles = getPvtResources().getStringArray(com.f1j.ss.pivot.pvt.Resources.rscSubtotalAreaTitles);
		// Missing titles or an index out of range give "".
		return titles != null && index >= 0 && index < titles.length ? titles[index] : "";
	}

	/**
	 * The pattern of the name of a summary of a function type ("Sum of %1" and so on).
	 */
	public String getSummaryString(short type)
	{
		// The summary title resources are consecutive by function type: type 2 is
		// rscSummarySumTitle + 2.
		return getPvtResources().getString(com.f1j.ss.pivot.pvt.Resources.rscSummarySumTitle + type);
	}

	public String getPageMultipleItemsTitle()
	{
		// The page title comes from this package's Resources, not from the pvt resources.
		return Resources.getResources(getGroup()).getString(Resources.rscPageMultipleItemsTitle);
	}

	/*-------------------------------------------------------------------------
	 *	State
	 *-----------------------------------------------------------------------*/

	/**
	 * A range whose cache or sheet has gone can no longer be worked on.
	 */
	public boolean isInvalidPivotRange()
	{
		// A range with no cache counts as invalid too, so validate() does nothing before setCache.
		return m_isInvalidPivotRange || m_cache == null;
	}

	public void checkIsValidPivotRange() throws InvalidPivotRangeException
	{
		if (isInvalidPivotRange())
			throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
	}

	/**
	 * Marks the layout out of date; the next validate() lays the range out again.
	 */
	public void invalidate()
	{
		m_isValid = false;
	}

	/**
	 * Marks the layout out of date, as invalidate(); the level tells how much of it changed
	 * (the largest level asked for since the last validate is kept).
	 */
	public void invalidate(int level)
	{
		// invalidate(2) then invalidate(1) keeps 2.
		m_invalidLevel = Math.max(m_invalidLevel, level);
		invalidate();
	}

	public boolean isValid()
	{
		return m_isValid;
	}

	public void setNeedsGC()
	{
		m_needsGC = true;
	}

	/**
	 * Drops the rules and fields that went out of use, if any change asked for it.
	 */
	public void checkGC()
	{
		if (!m_needsGC)
			return;
		// Cleared first, so a second call does nothing until setNeedsGC is called again.
		m_needsGC = false;
		m_formatRules.gc();
		m_autoFormat.getRules().gc();
	}

	public void setCircularReferenceError(boolean error)
	{
		// The group is told only when the error goes from off to on. validate() clears the flag,
		// so each layout can report it once.
		if (error && !m_circularReferenceError)
			getPivotGroup().onError(ErrorListener.EType.eCircularReference);
		m_circularReferenceError = error;
	}

	public boolean hasCircularReferenceError()
	{
		return m_circularReferenceError;
	}

	public void setTooManyItemsError(boolean error)
	{
		m_tooManyItemsError = error;
	}

	public boolean hasTooManyItemsError()
	{
		return m_tooManyItemsError;
	}

	public void resetIndexes()
	{
		m_fields.setNewIndexToIdentity();
		for (int i = getFieldCount(); --i >= 0;)
			getField(i).resetIndexes();
		m_dataArea.resetIndexes();
	}

	/**
	 * Completes the range once it is read from a file.
	 */
	public void finishRead() throws F1Exception
	{
		// the page fields' drop-downs read from the file are made again, with the anchors their
		// removal needs and a typed page item takes, where the layout puts the fields
		for (int i = m_pageArea.getFieldCount(); --i >= 0;)
			m_pageArea.getField(i).removeFilterDropDown();
		for (int i = getFieldCount(); --i >= 0;)
			getField(i).finishRead();
		m_dataArea.getDataField().finishRead();
		for (int i = m_dataArea.getSummaryCount(); --i >= 0;)
			m_dataArea.getSummary(i).finishRead();
		m_formatRules.finishRead();
		// the areas are placed on the line items read, so the range answers before a refresh
		layout();
		putAnchorsOnSheet();
		// Laid out but the cells not written; the next validate() writes them.
		m_isValid = false;
	}

	/*-------------------------------------------------------------------------
	 *	Layout
	 *-----------------------------------------------------------------------*/

	/**
	 * @return true when the record passes the page items and the hidden items of the fields.
	 */
	public boolean isVisible(CacheRecord record)
	{
		for (int i = getFieldCount(); --i >= 0;)
		{
			FieldImpl field = getField(i);
			AreaImpl area = field.getArea();
			// Fields in no area or in the data area never hide a record.
			if (area == null || area == m_dataArea)
				continue;
			// Records are indexed by the cache field's legacy new index, as fillRecord sets them.
			CacheItem cacheItem = (CacheItem) record.getObject(field.getCacheField().getLegacyNewIndex());
			// A field with no item in this record does not hide it.
			if (cacheItem == null)
				continue;
			ItemImpl item = field.getIndirectItem(cacheItem.getLegacyNewIndex());
			if (item != null && !area.isVisible(field, item))
				return false;
		}
		return true;
	}

	/**
	 * Marks what the range uses (its cache, the value formats of its fields and summaries, the
	 * formats of its rules) used, so compacting the book before a write keeps them.
	 */
	public void setUsed()
	{
		if (m_cache != null)
			m_cache.setUsedIndexFlag();
		for (int i = getFieldCount(); --i >= 0;)
			getField(i).setUsed(this);
		m_dataArea.setUsed(this);
		for (int i = m_formatRules.getCount(); --i >= 0;)
		{
			Object data = m_formatRules.getRule(i).getData();
			if (data instanceof Format)
				((Format) data).setUsed();
		}
	}

	/**
	 * Fills the record with the derived items of a cache record.
	 */
	private void fillRecord(CacheRecord record, int recordIndex)
	{
		for (int j = m_cache.getFieldCount(); --j >= 0;)
		{
			CacheField field = m_cache.getField(j);
			// Slots are taken by legacy new index, so the record must be sized to hold every such
			// index.
			record.setObject(field.getLegacyNewIndex(), field.getDerivedRecord(recordIndex));
		}
	}

	/**
	 * Lays the range out again if it is out of date: the items of the fields are brought up to
	 * date with the cache, the records are accumulated into the line items of the row and column
	 * areas, the bounds are worked out, and the cells are written.
	 */
	public void validate() throws AccessDeniedException, DataConflictException, F1Exception
	{
		// Does nothing when valid, already validating or without a usable cache.
		if (m_isValid || m_isValidating || isInvalidPivotRange())
			return;
		m_isValidating = true;
		try
		{
			checkGC();
			// The error flags hold only for this pass.
			m_tooManyItemsError = false;
			m_circularReferenceError = false;
			for (int i = 0; i < getFieldCount(); i++)
				getField(i).updateItems(false, false);

			m_pageArea.init();
			m_rowArea.init();
			m_columnArea.init();
			// Auto show is checked after the row and column areas are set up for the pass.
			m_rowArea.checkAutoShow();
			m_columnArea.checkAutoShow();
			m_dataArea.init();

			int summaryCount = m_dataArea.getSummaryCount();
			CacheRecord record = new CacheRecord();
			// Sized to the larger field count so every slot fillRecord and isVisible use is there.
			record.setSize(Math.max(getFieldCount(), m_cache.getFieldCount()), true);
			for (int i = 0, n = m_cache.getNumRecords(); i < n; i++)
			{
				fillRecord(record, i);
				if (!isVisible(record) || !m_rowArea.isAutoShowVisible(record) || !m_columnArea.isAutoShowVisible(record))
					continue;
				// with summaries the subtotals and grand totals (one a summary) are made too; false
				// gives only the data and auto show line items, as buildAutoSortLIs wants
				LineItem.Array rows = m_rowArea.processCacheRecord(record, summaryCount, summaryCount > 0);
				LineItem.Array cols = m_columnArea.processCacheRecord(record, summaryCount, summaryCount > 0);
				// Each record goes to every pair of row and column line items it falls in: 3 row
				// line items and 2 column ones give 6 accumulations.
				for (int r = rows.getSize(); --r >= 0;)
					for (int c = cols.getSize(); --c >= 0;)
						m_dataArea.accumulate(rows.get(r), cols.get(c), i);
			}
			m_rowArea.checkForShowItemsWithNoData(false);
			m_columnArea.checkForShowItemsWithNoData(false);
			m_rowArea.buildLineItems();
			m_columnArea.buildLineItems();
			// calculated items get their line items, and their values from their formulas
			if (m_cache.getItemFormulaCount() > 0)
			{
				m_rowArea.addCalcItemLIs(summaryCount > 0);
				m_columnArea.addCalcItemLIs(summaryCount > 0);
				// Built again so the calculated items' line items get their places.
				m_rowArea.buildLineItems();
				m_columnArea.buildLineItems();
				m_dataArea.fillCalcItems(null);
				m_rowArea.removeNameReferencedLIs();
				m_columnArea.removeNameReferencedLIs();
			}
			m_rowArea.checkBlockTotalItems();
			m_columnArea.checkBlockTotalItems();
			// Totals are gathered over every row and column pair once all line items are built.
			for (int r = m_rowArea.getNumLineItems(); --r >= 0;)
				for (int c = m_columnArea.getNumLineItems(); --c >= 0;)
					m_dataArea.accumulateTotals(m_rowArea.getLineItem(r), m_columnArea.getLineItem(c));
			// the line items only kept for the totals (grand totals not wanted) go before the layout
			m_rowArea.removeExtraLIs(false);
			m_columnArea.removeExtraLIs(false);
			// calculated fields are worked out from the totals of the fields their formulas name
			if (m_dataArea.hasCalcFields())
				for (int r = m_rowArea.getNumLineItems(); --r >= 0;)
					for (int c = m_columnArea.getNumLineItems(); --c >= 0;)
						m_dataArea.checkCalcField(r, c);

			// a new definition resets m_bounds: the data area keeps the last bounds, at the same place
			// or at the place a moved range leaves (none for a new range)
			TArea last = m_dataArea.getWholeArea();
			// The last bounds, taken before layout() moves m_bounds, tell where the cells written
			// last time are.
			boolean samePlace = last.getRow1() == m_bounds.getRow1() && last.getCol1() == m_bounds.getCol1();
			boolean moved = !samePlace && last.getRow1() >= 0;
			// At the same place the old extent is the larger of the two, so cells the new layout
			// no longer covers are still cleared.
			int oldRow2 = samePlace ? Math.max(m_bounds.getRow2(), last.getRow2()) : m_bounds.getRow2();
			int oldCol2 = samePlace ? Math.max(m_bounds.getCol2(), last.getCol2()) : m_bounds.getCol2();
			// the cells the range wrote (none when new): its last bounds and its page fields' above them
			TArea old = moved ? new TArea(last) : new TArea(m_bounds.getRow1(), m_bounds.getCol1(), samePlace ? oldRow2 : -1, oldCol2);
			// The page fields sit above the range with one blank row between. Each page field
			// column takes 3 sheet columns, less 2 for the last. With row1 10, 2 page rows and 1
			// page column starting at column 2, that is rows 7 to 8, columns 2 to 3. These use the
			// page counts from before layout().
			TArea oldPage = new TArea(old.getRow1() - 1 - m_numPageFieldRows, old.getCol1(), samePlace || moved ? old.getRow1() - 2 : -1, old.getCol1() + 3 * m_numPageFieldColumns - 2);
			layout();
			// values in other cells the range now covers are written over only if the listeners allow it
			int pageRow = m_bounds.getRow1() - 1 - m_numPageFieldRows;
			// Cells the range wrote last time are never counted as conflicts.
			if ((holdsValues(pageRow, m_bounds.getCol1(), m_pageArea.getWholeArea().getRow2(), m_bounds.getCol1() + 3 * m_numPageFieldColumns - 2, oldPage, old)
				|| holdsValues(m_bounds.getRow1(), m_bounds.getCol1(), m_bounds.getRow2(), m_bounds.getCol2(), oldPage, old))
				&& !getPivotGroup().allowValueOverwrite())
				throw new DataConflictException(DataConflictException.eNotOverwritingValues);
			// the cells the range wrote are cleared, at its old place or at the same place (where the
			// new layout may leave some of them unwritten); its new cells are written next
			if (moved || samePlace)
			{
				// page fields with no room above the range were not written
				if (oldPage.getRow1() >= 0)
					m_sheet.clearRange(oldPage.getRow1(), oldPage.getCol1(), oldPage.getRow2(), oldPage.getCol2(), (short) 3);
				// Cleared before the new cells are written, so cells left outside the new layout
				// end up blank.
				m_sheet.clearRange(old.getRow1(), old.getCol1(), old.getRow2(), old.getCol2(), (short) 3);
			}
			// the fields' drop-downs go on their labels where the layout put them
			putAnchorsOnSheet();
			populate();
			// the rows the range covered before and covers now are painted again
			m_sheet.updateRows(Math.max(0, Math.min(oldPage.getRow1(), pageRow)), Math.max(old.getRow2(), m_bounds.getRow2()), false, false);
			m_isValid = true;
			m_invalidLevel = 0;
			// Thrown after the layout is written and marked valid, so the range stays shown.
			if (m_tooManyItemsError)
				throw new DataConflictException(DataConflictException.eTooManyItems);
		}
		finally
		{
			// Cleared even when an exception leaves, so later validate() calls are not blocked.
			m_isValidating = false;
		}
	}

	/**
	 * Whether a cell of the area outside the cells the range wrote (oldPage, old) holds a value.
	 */
	private boolean holdsValues(int row1, int col1, int row2, int col2, TArea oldPage, TArea old)
	{
		for (int row = row1; row <= row2; row++)
			for (int col = col1; col <= col2; col++)
			{
				com.f1j.ss.Cell cell = m_sheet.getCell(row, col);
				// A formula cell counts even when it shows nothing.
				if (cell != null && (!cell.isEmpty() || cell.isFormula()) && !oldPage.contains(row, col) && !old.contains(row, col))
					return true;
			}
		return false;
	}

	/**
	 * Works out the bounds from the top-left cell and the sizes of the areas, then lets each area
	 * place its parts.
	 */
	protected void layout() throws AccessDeniedException, F1Exception
	{
		int row1 = m_bounds.getRow1();
		int col1 = m_bounds.getCol1();
		if (m_pageArea.getFieldCount() > 0)
		{
			// The page fields wrap into rows (or columns, across) of at most the wrap count.
			int count = m_pageArea.getFieldCount();
			// A wrap count of 0 or less puts all page fields in one line.
			int wrap = m_pageWrapCount > 0 ? m_pageWrapCount : count;
			// 5 page fields with a wrap of 2 give 3 lines. Down the page that is 2 rows and 3
			// columns; across, 3 rows and 2 columns.
			int lines = (count + wrap - 1) / wrap;
			m_numPageFieldRows = m_useAcrossPageLayout ? lines : Math.min(count, wrap);
			m_numPageFieldColumns = m_useAcrossPageLayout ? Math.min(count, wrap) : lines;
		}
		else
		{
			m_numPageFieldRows = 0;
			m_numPageFieldColumns = 0;
		}
		// the page fields go above the range (PageArea.updateLayout), which starts at its headings
		m_firstHeadingRow = row1;
		// After the heading row comes one row per column field, at least one. Row1 10 with 2
		// column fields gives a first data row of 13.
		m_firstDataRow = m_firstHeadingRow + 1 + Math.max(m_columnArea.getFieldCount(), 1);
		// The row fields take one column each, and at least one.
		m_firstDataColumn = col1 + Math.max(m_rowArea.getFieldCount(), 1);
		// With no line items there is still one data row and column, so the bounds are never
		// empty.
		int row2 = m_firstDataRow + Math.max(m_rowArea.getNumLineItems(), 1) - 1;
		int col2 = m_firstDataColumn + Math.max(m_columnArea.getNumLineItems(), 1) - 1;
		m_bounds.set(row1, col1, row2, col2);

		// The areas are placed only after the bounds are set, since they place their parts from
		// them.
		m_pageArea.updateLayout();
		m_rowArea.updateLayout();
		m_columnArea.updateLayout();
		m_dataArea.updateLayout();
	}

	/**
	 * Writes the cells of every area and applies the formats of the rules.
	 */
	protected void populate() throws F1Exception
	{
		m_formatFactory = null;
		// merged labels are centered
		getFormatFactory().init(m_wantMergedLabels);
		m_pageArea.populateCells();
		m_rowArea.populateCells();
		m_columnArea.populateCells();
		m_dataArea.populateCells();
		// The auto format's rules go first so the range's own rules win where both apply.
		if (m_useAutoFormat)
			applyRules(m_autoFormat.getRules());
		applyRules(m_formatRules);
	}

	/**
	 * Applies the format of each rule, in order, to the cells the rule selects, so later rules
	 * win where rules overlap.
	 */
	private void applyRules(RulesEngine rules) throws F1Exception
	{
		RuleEvaluator evaluator = new RuleEvaluator();
		for (int i = 0; i < rules.getCount(); i++)
		{
			Rule rule = rules.getRule(i);
			// Rules that carry no Format are skipped.
			if (!(rule.getData() instanceof Format))
				continue;
			com.f1j.ss.RangeImpl range = new com.f1j.ss.RangeImpl(m_sheet);
			evaluator.evaluate(rule, range);
			// A rule that selects no cells leaves the format unapplied.
			if (range.getAreaCount() > 0)
				((Format) rule.getData()).apply(range);
		}
	}

	/**
	 * Writes the cells of part of the range that hold no label or value: blank, with the format
	 * the range gives them (the areas call this for their parts without line items).
	 */
	public void populate(TAreaConst area)
	{
		FormatFactory ff = getFormatFactory();
		// Clipped to the bounds; an area outside them writes nothing.
		int row2 = Math.min(area.getRow2(), m_bounds.getRow2());
		int col2 = Math.min(area.getCol2(), m_bounds.getCol2());
		for (int row = Math.max(area.getRow1(), m_bounds.getRow1()); row <= row2; row++)
			for (int col = Math.max(area.getCol1(), m_bounds.getCol1()); col <= col2; col++)
				m_sheet.setTextAndFormat(row, col, null, ff.getFormat(row, col), false);
	}

	public void populate(TArea area)
	{
		populate((TAreaConst) area);
	}

	/**
	 * Reads the data again from the source and lays the range out.
	 */
	public void refresh() throws AccessDeniedException, DataConflictException, com.f1j.util.InvalidDataException, F1Exception
	{
		checkIsValidPivotRange();
		// The cache is read again before updateFields, so fields on new cache fields are made and
		// fields on deleted ones removed.
		m_cache.refresh();
		updateFields();
		for (int i = m_dataArea.getSummaryCount(); --i >= 0;)
			m_dataArea.getSummary(i).fixupAfterRefresh();
		invalidate();
		validate();
	}

	/**
	 * Widens the data columns to the given widths (in the sheet's units), one per data column.
	 */
	public void adjustDataAreaColumnWidths(int[] widths) throws F1Exception
	{
		for (int i = 0; i < widths.length; i++)
			if (widths[i] > 0)
				m_sheet.setColWidth(m_firstDataColumn + i, m_firstDataColumn + i, widths[i], false);
	}

	/**
	 * Takes the range off its sheet: the cells it wrote (its last bounds, which a new definition's
	 * m_bounds no longer give, and its page field rows above them) are cleared when asked and its
	 * filter controls removed.
	 */
	public void die(boolean clearCells) throws F1Exception
	{
		m_pageArea.removeFilterControlsFromSheet();
		m_rowArea.removeFilterControlsFromSheet();
		m_columnArea.removeFilterControlsFromSheet();
		// The data area keeps the bounds last written, which a new definition's m_bounds may no
		// longer give.
		TArea old = m_dataArea.getWholeArea();
		int pageRow = old.getRow1() - 1 - m_numPageFieldRows;
		// A row1 below 0 means the range was never written, so nothing is cleared.
		if (clearCells && old.getRow1() >= 0)
		{
			// page fields with no room above the range were not written
			if (pageRow >= 0)
				m_sheet.clearRange(pageRow, old.getCol1(), old.getRow1() - 2, old.getCol1() + 3 * m_numPageFieldColumns - 2, (short) 3);
			m_sheet.clearRange(old.getRow1(), old.getCol1(), old.getRow2(), old.getCol2(), (short) 3);
		}
		m_sheet.removePivotRange(this);
		// From here isInvalidPivotRange() is true, so validate() and the API's checks refuse the
		// range.
		m_isInvalidPivotRange = true;
	}

	/**
	 * Puts the drop-down controls of the fields on the sheet.
	 */
	public void putAnchorsOnSheet() throws F1Exception
	{
		m_pageArea.putFilterControlsOnSheet();
		m_rowArea.putFilterControlsOnSheet();
		m_columnArea.putFilterControlsOnSheet();
	}

	public com.f1j.ss.ComboBoxListener getFilterControlListener(com.f1j.ss.FcComboBox.View view)
	{
		com.f1j.ss.ComboBoxListener listener = null;
		// The first area that has a listener for the view wins.
		for (int i = 0; i < getAreaCount() && listener == null; i++)
			listener = getArea(i).getFilterControlListener(view);
		return listener;
	}

	/**
	 * True when shape is the drop-down of one of the fields.
	 */
	public boolean isFilterControl(Object shape)
	{
		for (int i = 0; i < getAreaCount(); i++)
			for (int j = 0; j < getArea(i).getFieldCount(); j++)
				if (getArea(i).getField(j).getFilterDropDown() == shape)
					return true;
		return false;
	}

	/**
	 * Asks the decision listeners whether a page item may be renamed.
	 */
	public boolean allowPageItemRename(String oldName, String newName)
	{
		return getPivotGroup().allowPageItemRename(oldName, newName);
	}

	/**
	 * Shows the records behind a data cell on a new sheet.
	 */
	public SheetImpl showDetail(int row, int col) throws F1Exception
	{
		// Only data cells with drill-down enabled can show detail.
		if (!m_drillDownEnabled || !m_dataArea.containsCell(row, col))
			throw new SelectionException(SelectionException.eCannotShowHideDetail);
		int r = row - m_firstDataRow;
		int c = col - m_firstDataColumn;
		// A row or column outside the line items gives null, which matches every record.
		LineItem rowLine = r >= 0 && r < m_rowArea.getNumLineItems() ? m_rowArea.getLineItem(r) : null;
		LineItem colLine = c >= 0 && c < m_columnArea.getNumLineItems() ? m_columnArea.getLineItem(c) : null;

		// The new sheet is inserted first. Row 0 holds the base fields' names and records start at
		// row 1.
		m_book.insertSheets(0, 1);
		SheetImpl sheet = (SheetImpl) m_book.getSheet(0);
		int fieldCount = m_cache.getNumBaseFields();
		for (int f = 0; f < fieldCount; f++)
			sheet.setText(0, f, m_cache.getField(f).getName().toString());
		CacheRecord record = new CacheRecord();
		record.setSize(Math.max(getFieldCount(), m_cache.getFieldCount()), true);
		int out = 1;
		Value value = new Value();
		for (int i = 0, n = m_cache.getNumRecords(); i < n; i++)
		{
			fillRecord(record, i);
			if (!isVisible(record) || !matchesLine(m_rowArea, rowLine, record) || !matchesLine(m_columnArea, colLine, record))
				continue;
			for (int f = 0; f < fieldCount; f++)
			{
				CacheItem item = m_cache.getField(f).getRecord(i);
				// Items of other types leave their cell empty.
				if (item instanceof CacheString)
					sheet.setText(out, f, ((CacheString) item).getValue());
				else if (item instanceof CacheDouble || item instanceof CacheDateTime)
					sheet.setNumber(out, f, item.getValueAsDouble());
				else if (item instanceof CacheBool)
					sheet.setLogical(out, f, ((CacheBool) item).getValueAsBoolean());
			}
			out++;
		}
		return sheet;
	}

	/**
	 * True when the record's items equal the items a line shows for the fields it reaches.
	 */
	private boolean matchesLine(RCArea area, LineItem line, CacheRecord record)
	{
		if (line == null)
			return true;
		// Only the fields down to the line's depth are compared; a subtotal line compares fewer.
		int depth = Math.min(line.getMaxViewIndex(), line.getNumElements());
		for (int f = 0; f < depth; f++)
		{
			PivotField field = area.getField(f);
			if (field.isDataField())
				continue;
			AbstractItem element = line.getElement(f);
			// An element that is not an item (a summary or a total) does not restrict the records.
			if (!(element instanceof ItemImpl))
				continue;
			FieldImpl fieldImpl = (FieldImpl) field;
			CacheItem cacheItem = (CacheItem) record.getObject(fieldImpl.getCacheField().getLegacyNewIndex());
			// Items are compared as objects, not by value.
			if (cacheItem == null || ((ItemImpl) element).getCacheItem() != cacheItem)
				return false;
		}
		return true;
	}

	/*-------------------------------------------------------------------------
	 *	Name sources
	 *-----------------------------------------------------------------------*/

	/**
	 * A name source set up for parsing or evaluating the range's formulas; give it back with
	 * releaseNameSource().
	 */
	public PTNameSource getPTNameSource(boolean doingFields, boolean considerSummary, boolean limitItemsToCurrentField, boolean processNumberAsName)
	{
		PTNameSource source = m_freeNameSources;
		if (source != null)
			m_freeNameSources = source.getNext();
		else
			source = new PTNameSource(this);
		// A pooled source is cleared and unlinked so nothing of its last use stays.
		source.clear();
		source.setNext(null);
		source.setDoingFields(doingFields);
		source.setConsiderSummary(considerSummary);
		source.setLimitItemsToCurrentField(limitItemsToCurrentField);
		source.setProcessNumberAsName(processNumberAsName);
		return source;
	}

	/**
	 * A plain name source, evaluating the given formula recursively when one is given.
	 */
	public PTNameSource getSetPTNameSource(Formula recurseFormula)
	{
		PTNameSource source = getPTNameSource(false, false, false, false);
		source.setRecurseFormula(recurseFormula);
		return source;
	}

	public void releaseNameSource(PTNameSource source)
	{
		// Null is ignored. A source must be released only once and not used after, since it goes
		// back on the free list.
		if (source == null)
			return;
		source.clear();
		source.setNext(m_freeNameSources);
		m_freeNameSources = source;
	}

	/**
	 * The name source that builds GETPIVOTDATA references to the range's cells.
	 */
	public BuilderNameSource getBuilderNameSource()
	{
		if (m_builderNameSource == null)
			m_builderNameSource = new BuilderNameSource(this);
		return m_builderNameSource;
	}

	/*-------------------------------------------------------------------------
	 *	Calculated fields
	 *-----------------------------------------------------------------------*/

	/**
	 * @return the field on a calculated cache field named name, or null.
	 */
	private FieldImpl findCalculatedField(CharBuffer name)
	{
		for (int i = getFieldCount(); --i >= 0;)
		{
			FieldImpl field = getField(i);
			if (field.isCalcField() && field.getCacheField().getName().compare(getGroup(), name, true) == 0)
				return field;
		}
		return null;
	}

	public int getCalculatedFieldCount()
	{
		int count = 0;
		for (int i = getFieldCount(); --i >= 0;)
			if (getField(i).isCalcField())
				count++;
		return count;
	}

	public FieldImpl getCalculatedField(int index)
	{
		for (int i = 0; i < getFieldCount(); i++)
		{
			FieldImpl field = getField(i);
			// index counts down over the calculated fields only; the one reached at 0 is returned.
			if (field.isCalcField() && index-- == 0)
				return field;
		}
		return null;
	}

	/**
	 * Adds a calculated field, or gives the one of the name a new formula. The formula is parsed
	 * against the fields of the range.
	 */
	public FieldImpl putCalculatedField(CharBuffer name, CharBuffer formulaText, BasicLocaleInfo localeInfo) throws F1Exception
	{
		checkIsValidPivotRange();
		if (name == null || name.length() == 0)
			throw new DataConflictException(DataConflictException.eNoNullName);
		FieldImpl field = findCalculatedField(name);
		// A calculated field's own name gives it a new formula; the name of any other field, the
		// data field or a summary is refused.
		if (field == null && findFieldNamed(name) != null)
			throw new DuplicateNameException(DuplicateNameException.eDuplicateCalcName);
		// A leading '=' is dropped before parsing.
		if (formulaText.length() > 0 && formulaText.charAt(0) == '=')
			formulaText = formulaText.substring(1);
		PTNameSource nameSource = getPTNameSource(true, false, false, false);
		try
		{
			CalcFormula calcFormula = m_book.getCalcEngine().parse(formulaText, m_book, nameSource, null, localeInfo);
			CalcField calcField;
			if (field == null)
			{
				// A new calculated field's formula goes last in the solve order.
				calcField = (CalcField) m_cache.makeField(true);
				calcField.setName(new CharBuffer(name));
				Formula.Field formula = new Formula.Field(calcField, calcFormula, nameSource.getCopyNames());
				calcField.setFormula(formula);
				m_cache.setFieldFormula(formula, m_cache.getFieldFormulaCount());
				field = new FieldImpl(this, calcField);
				m_fields.add(field);
			}
			else
			{
				calcField = (CalcField) field.getCacheField();
				calcField.getFormula().setFormula(calcFormula);
				calcField.getFormula().setNames(nameSource.getCopyNames());
			}
			m_cache.cacheChanged();
			return field;
		}
		finally
		{
			// Released even when the parse throws.
			releaseNameSource(nameSource);
		}
	}

	public void deleteCalculatedField(CharBuffer name) throws F1Exception
	{
		FieldImpl field = findCalculatedField(name);
		if (field == null)
			throw new DataConflictException(DataConflictException.eFieldNotCalcField);
		// The field leaves its areas before its cache field leaves the cache.
		removeFromRange(field);
		m_cache.removeField(field.getCacheField());
		setNeedsGC();
		invalidate();
	}

	/** Takes the field out of its area and the data area, and out of the range. */
	private void removeFromRange(FieldImpl field) throws F1Exception
	{
		if (field.getArea() != null)
			field.getArea().removeField(field);
		if (field.isInDataArea())
			m_dataArea.removeField(field);
		m_fields.remove(field);
		field.setDeleted();
	}

	/**
	 * A format for the summaries of a calculated field: the format of the first field its
	 * formula names, or the book's default.
	 */
	public ValueFormat getSummaryValueFormat(FieldImpl field)
	{
		if (field.isCalcField())
		{
			Formula.Field formula = ((CalcField) field.getCacheField()).getFormula();
			// The first named field that is not calculated gives the format.
			for (int i = 0; formula != null && i < formula.getNameCount(); i++)
			{
				PTName name = formula.getName(i);
				if (!name.isNameError() && name.getField() != null)
				{
					FieldImpl named = findField(name.getField());
					if (named != null && !named.isCalcField())
						return named.getValueFormat();
				}
			}
		}
		return m_book.getDefaultValueFormat();
	}

	public boolean hasFieldUsedMoreThanOnce()
	{
		return m_dataArea.hasFieldUsedMoreThanOnce();
	}

	/*-------------------------------------------------------------------------
	 *	Values
	 *-----------------------------------------------------------------------*/

	/**
	 * Fills values, by derived item of field, with the summary of the given function type of
	 * summaryField over the visible records with that item. Items no record has stay NaN.
	 */
	public void generateValues(FieldImpl field, CacheField summaryField, short type, double[] values)
	{
		int n = values.length;
		double[] sum = new double[n];
		double[] sumSq = new double[n];
		double[] product = new double[n];
		double[] min = new double[n];
		double[] max = new double[n];
		int[] count = new int[n];
		int[] countNums = new int[n];
		// Each accumulator starts at the value that leaves it unchanged: 1 for the product, the
		// extremes for min and max.
		java.util.Arrays.fill(product, 1);
		java.util.Arrays.fill(min, Double.MAX_VALUE);
		java.util.Arrays.fill(max, -Double.MAX_VALUE);
		CacheField cacheField = field.getCacheField();
		CacheRecord record = new CacheRecord();
		record.setSize(Math.max(getFieldCount(), m_cache.getFieldCount()), true);
		for (int i = 0, records = m_cache.getNumRecords(); i < records; i++)
		{
			fillRecord(record, i);
			if (!isVisible(record))
				continue;
			CacheItem item = cacheField.getDerivedRecord(i);
			CacheItem value = summaryField.getDerivedRecord(i);
			if (item == null || value == null)
				continue;
			int k = item.getLegacyNewIndex();
			// Items with no slot in values are skipped.
			if (k < 0 || k >= n)
				continue;
			// count takes every non-blank value, text too; countNums only numbers and dates.
			if (!(value instanceof CacheBlank))
				count[k]++;
			if (value instanceof CacheDouble || value instanceof CacheDateTime)
			{
				double d = value.getValueAsDouble();
				countNums[k]++;
				sum[k] += d;
				sumSq[k] += d * d;
				product[k] *= d;
				min[k] = Math.min(min[k], d);
				max[k] = Math.max(max[k], d);
			}
		}
		for (int k = 0; k < n; k++)
		{
			int c = countNums[k];
			double result;
			switch (type)
			{
				// 0 sum, 1 count, 2 average, 3 max, 4 min, 5 product, 6 count of numbers. With no
				// numbers each gives NaN, and count gives NaN with no values.
				case 0: result = c > 0 ? sum[k] : Double.NaN; break;
				case 1: result = count[k] > 0 ? count[k] : Double.NaN; break;
				case 2: result = c > 0 ? sum[k] / c : Double.NaN; break;
				case 3: result = c > 0 ? max[k] : Double.NaN; break;
				case 4: result = c > 0 ? min[k] : Double.NaN; break;
				case 5: result = c > 0 ? product[k] : Double.NaN; break;
				case 6: result = c > 0 ? c : Double.NaN; break;
				default:
				{
					// the variances and standard deviations, of a sample (7, 9) or a population (8, 10)
					boolean population = type == 8 || type == 10;
					int d = population ? c : c - 1;
					// A sample of one value, or no values at all, gives NaN.
					if (d <= 0)
					{
						result = Double.NaN;
						break;
					}
					// From the sums: 2, 4 and 6 give c 3, sum 12 and sumSq 56, so the sample
					// variance is (56 - 48) / 2 = 4 and its root 2; the population variance is 8 /
					// 3.
					double variance = (sumSq[k] - sum[k] * sum[k] / c) / d;
					result = (type == 7 || type == 8) ? Math.sqrt(variance) : variance;
				}
			}
			values[k] = result;
		}
	}

	/**
	 * The value of the data cell of a summary where the given items of the given fields meet;
	 * fields not given are taken at their totals. Null when no cell matches.
	 */
	public Value findBodyEntry(Summary summary, PivotField.Array fields, ItemImpl.Array items)
	{
		if (summary == null)
		{
			// With no summaries there is no data cell to give.
			if (m_dataArea.getSummaryCount() == 0)
				return null;
			summary = m_dataArea.getSummary(0);
		}
		int row = findLine(m_rowArea, summary, fields, items);
		int col = findLine(m_columnArea, summary, fields, items);
		// -1 passes on as the grand total row or column.
		if (row == -2 || col == -2)
			return null;
		Value value = new Value();
		m_dataArea.getValue(value, row, col, summary);
		return value;
	}

	/**
	 * The index of the line item of an area whose elements match the given items, with the
	 * fields of the area that are not given at their total (the grand total when none is given):
	 * -1 for the grand total, -2 when nothing matches.
	 */
	private int findLine(RCArea area, Summary summary, PivotField.Array fields, ItemImpl.Array items)
	{
		int fieldCount = area.getFieldCount();
		int depth = 0;
		AbstractItem[] wanted = new AbstractItem[fieldCount];
		for (int f = 0; f < fieldCount; f++)
		{
			PivotField field = area.getField(f);
			if (field.isDataField())
			{
				// The data field's position is taken by the summary asked for.
				wanted[f] = summary;
				continue;
			}
			for (int i = 0; i < fields.getSize(); i++)
				if (fields.get(i) == field)
				{
					wanted[f] = items.get(i);
					// depth ends after the last area field given; fields before it that are not
					// given stay null and match any item.
					depth = f + 1;
				}
		}
		// No field of the area given: the grand total.
		if (depth == 0)
			return -1;
		for (int i = 0; i < area.getNumLineItems(); i++)
		{
			LineItem line = area.getLineItem(i);
			if (line.getMaxViewIndex() != depth || line.isBlankLine() || line.isGrandTotal())
				continue;
			// A line short of the area's last field must be a subtotal or block total.
			if (depth < fieldCount && !line.isSubtotal() && !line.isBlockTotal())
				continue;
			boolean match = true;
			for (int f = 0; f < depth && match; f++)
				match = wanted[f] == null || line.getElement(f) == wanted[f];
			if (match)
				return i;
		}
		return -2;
	}

	/**
	 * GETPIVOTDATA with a text of items ("Sum of Sales East 2001").
	 */
	public Value findBodyEntry(CharBuffer text, Value cell)
	{
		PTNameSource source = getPTNameSource(false, true, false, false);
		try
		{
			if (!source.parseItems(text))
				return null;
			return source.findBodyEntry();
		}
		finally
		{
			releaseNameSource(source);
		}
	}

	/**
	 * GETPIVOTDATA with field and item pairs: the data field or summary named target where the
	 * given items of the named fields meet.
	 */
	public Value findBodyEntry(int countPairs, CharBuffer target, CharBuffer[] fieldNames, Value[] itemValues)
	{
		Summary summary = null;
		// Matches a summary by its own name or by its base field's name; walking down, the later
		// summary wins.
		for (int i = m_dataArea.getSummaryCount(); --i >= 0 && summary == null;)
		{
			Summary candidate = m_dataArea.getSummary(i);
			if (candidate.getName().compare(getGroup(), target, true) == 0
				|| candidate.getBase().getName().compare(getGroup(), target, true) == 0)
				summary = candidate;
		}
		if (summary == null)
			return null;
		PivotField.Array fields = new PivotField.Array();
		ItemImpl.Array items = new ItemImpl.Array();
		for (int i = 0; i < countPairs; i++)
		{
			PivotField named = findFieldNamed(fieldNames[i]);
			// Only pivot fields can be given; the data field or a summary name gives null.
			if (!(named instanceof FieldImpl))
				return null;
			FieldImpl field = (FieldImpl) named;
			int index = field.findItem(itemValues[i]);
			if (index < 0)
				return null;
			fields.add(field);
			items.add(field.getItem(index));
		}
		return findBodyEntry(summary, fields, items);
	}

	/*-------------------------------------------------------------------------
	 *	Field formulas (calculated fields), in the order of the cache
	 *-----------------------------------------------------------------------*/

	private CalcField getFormulaField(int index) throws InvalidArgumentException
	{
		if (index < 0 || index >= m_cache.getFieldFormulaCount())
			throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
		return (CalcField) ((Formula.Field) m_cache.getFieldFormula(index)).getField();
	}

	protected String getFormulaText(int index, BasicLocaleInfo localeInfo) throws InvalidArgumentException
	{
		Formula formula = m_cache.getFieldFormula(getFormulaIndex(getFormulaField(index)));
		PTNameSource source = getSetPTNameSource(null);
		try
		{
			return formula.getFormulaText(source, localeInfo).toString();
		}
		finally
		{
			releaseNameSource(source);
		}
	}

	private int getFormulaIndex(CalcField field)
	{
		for (int i = m_cache.getFieldFormulaCount(); --i >= 0;)
			if (((Formula.Field) m_cache.getFieldFormula(i)).getField() == field)
				return i;
		return -1;
	}

	/**
	 * Moves a calculated field's formula in the solve order.
	 */
	protected void moveFormula(int fromIndex, int toIndex) throws InvalidArgumentException
	{
		if (fromIndex < 0 || fromIndex >= m_cache.getFieldFormulaCount() || toIndex < 0 || toIndex >= m_cache.getFieldFormulaCount())
			throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
		Formula moving = m_cache.getFieldFormula(fromIndex);
		// Moving from 1 to 3 shifts the formulas between them down one: A B C D becomes A C D B.
		int step = toIndex > fromIndex ? 1 : -1;
		for (int i = fromIndex; i != toIndex; i += step)
			m_cache.setFieldFormula(m_cache.getFieldFormula(i + step), i);
		m_cache.setFieldFormula(moving, toIndex);
		m_cache.cacheChanged();
	}

	/*-------------------------------------------------------------------------
	 *	API
	 *-----------------------------------------------------------------------*/

	public PivotRange getAPI()
	{
		if (m_api == null)
			m_api = new API();
		return m_api;
	}

	/**
	 * Only accepts a PivotRange made by getAPI; any other fails the cast.
	 */
	public static PivotRangeImpl fromAPI(PivotRange api)
	{
		// A null api gives null.
		return api == null ? null : ((API) api).getPivotRangeImpl();
	}

	/**
	 * Each call holds the book lock.
	 */
	protected class API implements PivotRange
	{
		protected PivotRangeImpl getPivotRangeImpl()
		{
			return PivotRangeImpl.this;
		}

		public void getLock()
		{
			PivotRangeImpl.this.getLock();
		}

		public void releaseLock()
		{
			PivotRangeImpl.this.releaseLock();
		}

		public Book getBook()
		{
			return m_book;
		}

		public com.f1j.ss.Range getBounds()
		{
			getLock();
			try
			{
				return (com.f1j.ss.Range) new com.f1j.ss.RangeImpl(m_sheet, new TArea(m_bounds.getRow1(), m_bounds.getCol1(), m_bounds.getRow2(), m_bounds.getCol2())).getRangeAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public PivotRangeDef getDefinition()
		{
			getLock();
			try
			{
				PivotRangeDefImpl def = new PivotRangeDefImpl(PivotRangeImpl.this);
				def.put(PivotRangeImpl.this);
				return def;
			}
			finally
			{
				releaseLock();
			}
		}

		public Area getArea(EArea area)
		{
			getLock();
			try
			{
				AreaImpl impl = PivotRangeImpl.this.getArea(area.getValue());
				return impl == null ? null : impl.getAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public int getFieldCount()
		{
			getLock();
			try
			{
				return PivotRangeImpl.this.getFieldCount();
			}
			finally
			{
				releaseLock();
			}
		}

		public Field getField(int index)
		{
			getLock();
			try
			{
				// A negative index gives null; one past the end throws.
				if (index >= PivotRangeImpl.this.getFieldCount())
					throw new IndexOutOfBoundsException(String.valueOf(index));
				return index < 0 ? null : PivotRangeImpl.this.getField(index).getFieldAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public Field getField(String fieldName)
		{
			getLock();
			try
			{
				PivotField field = findFieldNamed(new CharBuffer(fieldName));
				return field == null ? null : field.getFieldAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public Field getDataField()
		{
			getLock();
			try
			{
				return PivotRangeImpl.this.getDataField().getFieldAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public String getName()
		{
			getLock();
			try
			{
				return m_name == null ? null : m_name.toString();
			}
			finally
			{
				releaseLock();
			}
		}

		public EAutoFormat getAutoFormat()
		{
			getLock();
			try
			{
				return autoFormatFromType(m_autoFormat.getType());
			}
			finally
			{
				releaseLock();
			}
		}

		public void setAutoFormat(EAutoFormat type) throws AccessDeniedException, DataConflictException, F1Exception
		{
			getLock();
			try
			{
				m_autoFormat.setType(type.getValue());
				// Any auto format but the classic one counts as applied.
				m_hasAutoFormatApplied = !m_autoFormat.isClassic();
				invalidate();
				validate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void refresh() throws AccessDeniedException, DataConflictException, com.f1j.util.InvalidDataException, F1Exception
		{
			getLock();
			try
			{
				PivotRangeImpl.this.refresh();
			}
			finally
			{
				releaseLock();
			}
		}

		public PivotRange applyDefinition(PivotRangeDef def) throws DuplicateNameException, InvalidPivotRangeException, InvalidArgumentException, com.f1j.util.InvalidDataException, F1Exception
		{
			getLock();
			try
			{
				checkIsValidPivotRange();
				// a refused layout undoes the change, as the model's apply does
				ValidationWrapper wrapper = ValidationWrapper.create(null, m_book);
				try
				{
					PivotRangeImpl result = ((PivotRangeDefImpl) def).get(PivotRangeImpl.this);
					wrapper.validate(result);
					return result.getAPI();
				}
				finally
				{
					// finish() runs whether the layout was taken or refused.
					wrapper.finish();
				}
			}
			finally
			{
				releaseLock();
			}
		}

		public void deleteCalculatedField(String name) throws InvalidPivotRangeException, F1Exception
		{
			getLock();
			try
			{
				checkIsValidPivotRange();
				PivotRangeImpl.this.deleteCalculatedField(new CharBuffer(name));
				validate();
			}
			finally
			{
				releaseLock();
			}
		}

		public Field getCalculatedField(int index)
		{
			getLock();
			try
			{
				FieldImpl field = PivotRangeImpl.this.getCalculatedField(index);
				return field == null ? null : field.getFieldAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public int getCalculatedFieldCount()
		{
			getLock();
			try
			{
				return PivotRangeImpl.this.getCalculatedFieldCount();
			}
			finally
			{
				releaseLock();
			}
		}

		public Field addCalculatedField(String name, String value) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception
		{
			return addCalculatedField(name, value, getGroup().getBasicLocaleInfo(536870912));
		}

		public Field addCalculatedFieldLocal(String name, String value) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception
		{
			return addCalculatedField(name, value, getGroup().getBasicLocaleInfo());
		}

		private Field addCalculatedField(String name, String value, BasicLocaleInfo localeInfo) throws F1Exception
		{
			getLock();
			try
			{
				checkCanAddCalculatedField();
				FieldImpl field = putCalculatedField(new CharBuffer(name), new CharBuffer(value), localeInfo);
				validate();
				return field.getFieldAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Calculated fields need a cache whose source data can be read again.
		 */
		public void checkCanAddCalculatedField() throws InvalidPivotRangeException, F1Exception
		{
			checkIsValidPivotRange();
			// A cache with no producer cannot take a calculated field.
			if (m_cache.getProducer() == null)
				throw new DataConflictException(DataConflictException.eCannotChangeThisPart);
		}

		public void checkIsValidPivotRange() throws InvalidPivotRangeException, F1Exception
		{
			PivotRangeImpl.this.checkIsValidPivotRange();
		}

		public String getFormula(int index) throws InvalidArgumentException, F1Exception
		{
			getLock();
			try
			{
				return getFormulaText(index, getGroup().getBasicLocaleInfo(536870912));
			}
			finally
			{
				releaseLock();
			}
		}

		public String getFormulaLocal(int index)
		{
			getLock();
			try
			{
				return getFormulaText(index, getGroup().getBasicLocaleInfo());
			}
			catch (InvalidArgumentException e)
			{
				// A bad index gives null here, where getFormula throws.
				return null;
			}
			finally
			{
				releaseLock();
			}
		}

		public void moveFormula(int fromIndex, int toIndex) throws InvalidArgumentException, InvalidPivotRangeException, F1Exception
		{
			moveFormula(fromIndex, toIndex, false);
		}

		public void moveFormula(int fromIndex, int toIndex, boolean local) throws InvalidArgumentException, InvalidPivotRangeException, F1Exception
		{
			getLock();
			try
			{
				checkIsValidPivotRange();
				PivotRangeImpl.this.moveFormula(fromIndex, toIndex);
				validate();
			}
			finally
			{
				releaseLock();
			}
		}

		public void deleteFormula(int index) throws InvalidPivotRangeException, F1Exception
		{
			deleteFormula(index, false);
		}

		public void deleteFormula(int index, boolean local) throws InvalidPivotRangeException, F1Exception
		{
			getLock();
			try
			{
				checkIsValidPivotRange();
				PivotRangeImpl.this.deleteCalculatedField(getFormulaField(index).getName());
				validate();
			}
			finally
			{
				releaseLock();
			}
		}

		public String getFormulaName(int index)
		{
			getLock();
			try
			{
				return getFormulaField(index).getName().toString();
			}
			catch (InvalidArgumentException e)
			{
				return null;
			}
			finally
			{
				releaseLock();
			}
		}

		public int getFormulaCount()
		{
			getLock();
			try
			{
				return m_cache == null ? 0 : m_cache.getFieldFormulaCount();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isDrillDownEnabled()
		{
			// Reads the flag without taking the lock.
			return m_drillDownEnabled;
		}

		/**
		 * Lists the calculated fields, then the calculated items (name and formula), on a new sheet.
		 */
		public Sheet listFormulas() throws F1Exception
		{
			getLock();
			try
			{
				m_book.insertSheets(0, 1);
				SheetImpl sheet = (SheetImpl) m_book.getSheet(0);
				com.f1j.ss.pivot.pvt.Resources rsc = getPvtResources();
				sheet.setText(0, 0, rsc.getString(com.f1j.ss.pivot.pvt.Resources.rscCalculatedField));
				sheet.setText(1, 0, rsc.getString(com.f1j.ss.pivot.pvt.Resources.rscSolveOrder));
				sheet.setText(1, 1, rsc.getString(com.f1j.ss.pivot.pvt.Resources.rscField));
				sheet.setText(1, 2, rsc.getString(com.f1j.ss.pivot.pvt.Resources.rscFormula));
				for (int i = 0; i < m_cache.getFieldFormulaCount(); i++)
				{
					sheet.setNumber(2 + i, 0, i + 1);
					sheet.setText(2 + i, 1, getFormulaField(i).getName().toString());
					sheet.setText(2 + i, 2, getFormulaText(i, getGroup().getBasicLocaleInfo()));
				}
				// One blank row follows the field formulas. With 2 field formulas in rows 2 and 3,
				// row 4 is blank and the item title goes in row 5.
				int row = 3 + m_cache.getFieldFormulaCount();
				sheet.setText(row, 0, rsc.getString(com.f1j.ss.pivot.pvt.Resources.rscCalculatedItem));
				sheet.setText(row + 1, 0, rsc.getString(com.f1j.ss.pivot.pvt.Resources.rscSolveOrder));
				sheet.setText(row + 1, 1, rsc.getString(com.f1j.ss.pivot.pvt.Resources.rscItem));
				sheet.setText(row + 1, 2, rsc.getString(com.f1j.ss.pivot.pvt.Resources.rscFormula));
				for (int i = 0; i < m_cache.getItemFormulaCount(); i++)
				{
					// The first filter's first item of an item rule is the calculated item.
					ItemFilter filter = (ItemFilter) m_cache.getItemRule(i).getFilter(0);
					CacheItem item = (CacheItem) filter.getItem(0);
					sheet.setNumber(row + 2 + i, 0, i + 1);
					sheet.setText(row + 2 + i, 1, item.getValueAsCharBuffer(getGroup()).toString());
					sheet.setText(row + 2 + i, 2, ((CacheField) filter.getAbstractField()).getCalculatedItemFormula(item, PivotRangeImpl.this, getGroup().getBasicLocaleInfo()));
				}
				return sheet;
			}
			finally
			{
				releaseLock();
			}
		}
	}

	private static PivotRange.EAutoFormat autoFormatFromType(short type)
	{
		switch (type)
		{
			case 1: return PivotRange.EAutoFormat.eReport1;
			case 2: return PivotRange.EAutoFormat.eReport2;
			case 3: return PivotRange.EAutoFormat.eReport3;
			case 4: return PivotRange.EAutoFormat.eReport4;
			case 5: return PivotRange.EAutoFormat.eReport5;
			case 6: return PivotRange.EAutoFormat.eReport6;
			case 7: return PivotRange.EAutoFormat.eReport7;
			case 8: return PivotRange.EAutoFormat.eReport8;
			case 9: return PivotRange.EAutoFormat.eReport9;
			case 10: return PivotRange.EAutoFormat.eReport10;
			case 11: return PivotRange.EAutoFormat.eTable1;
			case 12: return PivotRange.EAutoFormat.eTable2;
			case 13: return PivotRange.EAutoFormat.eTable3;
			case 14: return PivotRange.EAutoFormat.eTable4;
			case 15: return PivotRange.EAutoFormat.eTable5;
			case 16: return PivotRange.EAutoFormat.eTable6;
			case 17: return PivotRange.EAutoFormat.eTable7;
			case 18: return PivotRange.EAutoFormat.eTable8;
			case 19: return PivotRange.EAutoFormat.eTable9;
			case 20: return PivotRange.EAutoFormat.eTable10;
			case 21: return PivotRange.EAutoFormat.eNone;
			// 0 and any code not listed give the classic format.
			default: return PivotRange.EAutoFormat.eClassic;
		}
	}
}
