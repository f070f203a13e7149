/*
 * Manages the page (filter) fields of a pivot range in the rows just above its body, with each
 * field taking a label cell and a selected-item cell. updateLayout places the fields and must run
 * before getField, populateCells or clearCells, which read the resulting m_layout.
 * putFilterControlsOnSheet and removeFilterControlsFromSheet add and remove the drop-downs and
 * Anchor objects, indexed by field position, that let users edit those cells. The field edit
 * methods tear the controls down first, so no anchor keeps an index that has shifted. The inner
 * Anchor turns typed text into a field rename, a field swap, a page-item choice or an item rename.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.AreaAnchorEx;
import com.f1j.ss.Constants;
import com.f1j.ss.Entry;
import com.f1j.ss.FcComboBox;
import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.ValueFormat;

// page fields are laid out in one or more columns and three columns per field;
// the first column holds the page field name;
// the second holds the selected item and the drop-down arrow for filtering;
// the third column separates the field from the next one.

public class PageArea extends AreaImpl implements Constants
{
	/**
	 * Stays null when there is no room above the range, and callers then skip layout-dependent
	 * work.
	 */
	private LayoutInfo m_layout    = null;
	private CharBuffer m_strAll;

	private static final int kDefaultDateFormat = 14;

	/**
	 * Number of fields whose controls and cells were last put on the sheet, kept apart from the
	 * live field count so clearing still reaches cells of fields removed since.
	 */
	private int m_numFieldsOnSheet;
	/**
	 * The element class is looked up once through classForName and cached in anchorClass.
	 */
	private final com.f1j.util.Array m_anchors = new com.f1j.util.Array(anchorClass !=null? anchorClass:
												(anchorClass=classForName("com.f1j.ss.pivot.PageArea$Anchor")));

	PageArea(PivotRangeImpl pivotRange)
	{
		super(pivotRange, Resources.rscDropPageFields);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		return (new PageArea((PivotRangeImpl)getPivotRange().getDstCopy(info)));
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		// The field count and anchors are copied before the superclass state, so
		// Anchor.getClonedAnchor can find the copy's anchor by the same index.
		PageArea copyFrom = (PageArea)src;
		com.f1j.ss.CopyInfo copyInfo = (com.f1j.ss.CopyInfo)info;
		this.m_numFieldsOnSheet = copyFrom.m_numFieldsOnSheet;
		this.m_anchors.copy(copyFrom.m_anchors, info);
		super.sharedCopy(src, info);
	}

	protected void init()
	{
		// Fields are walked from last to first, and only non-data fields get their cache
		// references set.
		resetIndexes();
		int i = getFieldCount();
		while(--i >= 0)
		{
			PivotField field = getField(i);
			field.resetIndexes();
			if (!field.isDataField())
			{
				((FieldImpl)field).setIndirectCacheRefs();
			}
		}
	}

	protected void setFieldsSize(int size)
	{
		super.setFieldsSize(size);
		// Resizing also assumes every field is already on the sheet.
		m_numFieldsOnSheet = size;
	}

	protected CharBuffer getStrAll()
	{
		// Built lazily from the group's resources, then reused.
		if (m_strAll == null)
		{
			m_strAll = new CharBuffer(Resources.getResources(
				getPivotRange().getGroup()).getString(Resources.rscPageAllItemsTitle));
		}
		return m_strAll;
	}

	protected boolean isVisible(FieldImpl field, ItemImpl item)
	{
		ItemImpl pageItem = field.getPageItem();
		// With no page item chosen, an item shows unless it is hidden and hidden page items are
		// not subtotalled; with one chosen, only that item shows.
		return (pageItem == null && ((!item.isHidden()) ||
				getPivotRange().subtotalHiddenPageItems())) ||
			(pageItem != null && pageItem == item);
	}

	protected void updateLayout() throws AccessDeniedException, F1Exception
	{
		super.updateLayout();

		PivotRangeImpl pivotRange = getPivotRange();
		TArea bounds = pivotRange.getBounds();
		int rows = getNumRows();
		int cols = getNumColumns();
		boolean tall = !useAcrossLayout();
		// First row of the page area; with 3 page rows and the range starting at row 10, abc is 6
		// and row2 is 8, leaving row 9 blank as a gap.
		int abc = rows < 1? bounds.getRow1() - 2: bounds.getRow1() - 1 - rows;
		int col1 = bounds.getCol1();
		int row2 = bounds.getRow1() - 2;
		int col2 = bounds.getCol2();

		// No room above the range: the area becomes empty and m_layout is cleared.
		if (abc < 0)
		{
			setSelectionArea(-1, col1, -1, col2);
			setWholeRange(-1, col1, -1, col2);
			m_layout = null;
			return;
		}

		int count = getFieldCount();
		for (int i = 0; i < count; i++)
		{
			// the +1s are for filter dropdowns
			int row = abc + (tall? i % rows: i / cols);
			// Each field takes a block of three columns, so field 4 in the tall layout with 3 rows
			// goes to row abc+1 and column col1+3.
			int col = col1 + 3 * (tall? i / rows: i % cols);
			addLabel(row, col);

			// The right edge must at least cover the selected-item cell beside each label.
			if (col2 < (col + 1))
			{
				col2 = col + 1;
			}
		}

		// Clamped to column 255, the last column the sheet code here writes.
		if (col2 > 255)
		{
			col2 = 255;
		}

		setSelectionArea(abc, col1, row2, col2);
		setWholeRange(abc, col1, row2, col2);

		m_layout = createLayoutInfo(getSelectionArea(), true, pivotRange.getPageWrapCount(), 1, 3, tall);
	}

	protected LayoutInfo getLayoutInfo(int index)
	{
		return m_layout;
	}

	protected int getLayoutInfoCount()
	{
		return 1;
	}

	private final int getNumRows()
	{
		return getPivotRange().getNumPageFieldRows();
	}

	private final int getNumColumns()
	{
		return getPivotRange().getNumPageFieldColumns();
	}

	private final boolean useAcrossLayout()
	{
		return getPivotRange().useAcrossPageLayout();
	}

	protected int getNumAnchors()
	{
		return m_anchors.getSize();
	}

	protected Anchor getAnchor(int index)
	{
		return (Anchor)m_anchors.getObject(index);
	}

	protected void onAnchorOffset(int row, int col)
	{
		int numAnchors = getNumAnchors();
		for (int i = 0; i < numAnchors; i++)
		{
			getAnchor(i).offset(row, col);
		}
	}

	protected boolean iterationConflicts(TAreaConst cellArea)
	{
		// The selection area is tested with its bottom row extended by one, so the blank separator
		// row also counts as a conflict.
		return (getFieldCount() > 0 && cellArea.intersects(getSelectionArea().getRow1(),
			getSelectionArea().getCol1(), getSelectionArea().getRow2() + 1, getSelectionArea().getCol2()));
	}

	protected boolean canIterate(TAreaConst cellArea)
	{
		return false;
	}

	protected boolean isFieldTitle(TAreaConst cellArea)
	{
		return (getField(cellArea.getRow1(), cellArea.getCol1()) != null);
	}

	protected int getFirstFieldIndex(TAreaConst cellArea)
	{
		PivotField f = getField(cellArea.getRow1(), cellArea.getCol1());
		return (getFieldIndex(f));
	}

	protected int getLastFieldIndex(TAreaConst cellArea)
	{
		PivotField f = getField(cellArea.getRow1(), cellArea.getCol1());
		return (getFieldIndex(f));
	}

	protected PivotField getField(int row, int col)
	{
		// Hits either the label cell or the item cell of a field. In the across layout with 2
		// columns, field 3 sits at row offset 1 and covers columns col1+3 and col1+4.
		TAreaConst cellArea = m_layout.getCellArea();
		if (cellArea.contains(row, col))
		{
			int count = getFieldCount();
			int nrows = getNumRows();
			int ncols = getNumColumns();
			boolean tall = useAcrossLayout();
			for (int i = 0; i < count; i++)
			{
				int r = tall? i / ncols: i % nrows;
				int c = tall? i % ncols: i / nrows;
				if ((cellArea.getRow1() + r) == row &&
					((cellArea.getCol1() + c * 3) == col ||
				 	(cellArea.getCol1() + c * 3 + 1) == col))
				{
					return (getField(i));
				}
			}
			return (null);
		}
		return (null);
	}

	protected void addField(PivotField field) throws AccessDeniedException,
		DataConflictException, F1Exception
	{
		// Controls are removed before the field list changes, because each anchor holds a field
		// position.
		removeFilterControlsFromSheet();

		super.addField(field);
		field.setAreaMember(this);
		((FieldImpl)field).setPageItem(null);
	}

	protected void insertField(AreaImpl oldArea, PivotField field, int index, boolean fixup)
		throws AccessDeniedException, DataConflictException, F1Exception
	{
		removeFilterControlsFromSheet();

		AreaImpl oldAreaForField = field.getArea();

		// Fixup is deferred until the page item is reset, so the pivot is fixed up with every item
		// included.
		super.insertField(oldArea, field, index, false);	// fixup done down below
		FieldImpl impl = (FieldImpl)field;
		impl.setAreaMember(this);
		// A field that is new to the pivot and has no items gets them loaded here.
		if (oldAreaForField == null && impl.getNumItems() == 0)
		{
			impl.updateItems();
		}
		impl.setPageItem(null);

		if (fixup)
		{
			field.fixupPivot();
		}

		getPivotRange().invalidate();
	}

	protected void removeField(PivotField field, boolean isMove)
		throws AccessDeniedException, F1Exception
	{
		removeFilterControlsFromSheet();

		// The superclass never fixes up; a fixup is done only when the field is being moved.
		super.removeField(field, false);
		field.setAreaMember(null);
		if (isMove)
		{
			field.fixupPivot();
		}
	}

	protected short getType()
	{
		return 3;
	}

	protected boolean containsCell(int row, int col)
	{
		// Narrows the superclass's hit to the label cells and to the cells just right of them,
		// which hold the selected item.
		boolean result = super.containsCell(row, col);

		if (result)
		{
			result = false;
			Region region = getFieldLabels();
			int i = region.getAreaCount();
			while (--i >= 0)
			{
				TAreaConst area = region.getAreaConst(i);
				result = area.contains(row, col) || area.contains(row, col - 1);
				if (result)
				{
					break;
				}
			}
		}
		return (result);
	}

	protected void putFilterControlsOnSheet() throws
		AccessDeniedException, F1Exception
 	{
		SheetImpl sheet = getPivotRange().getSheet();
		Region region = getFieldLabels();

		removeFilterControlsFromSheet();

		// The count placed now is what a later removeFilterControlsFromSheet and clearCells work
		// from.
		m_numFieldsOnSheet = getFieldCount();
		if (m_numFieldsOnSheet == 0)
		{
			getPivotRange().setPageFieldInfo(0,0);
		}

		// with no room above the range there is no layout and nothing goes on the sheet
		int n = m_layout == null ? 0 : m_numFieldsOnSheet;
		for (int i = 0; i < n; i++)
		{
			TArea area = region.getArea(i);
			// Label area i is taken to belong to field i.
			PivotField field = getField(i);

			// The drop-down sits in the item cell, while the anchor spans the label and item cells
			// and remembers i.
			field.addFilterDropDown(sheet, area.getRow1(), area.getCol1() + 1,
				area.getRow1(), area.getCol1() + 1, false);

			Anchor anchor = new Anchor(sheet, area.getRow1(), area.getCol1(),
					area.getRow1(), area.getCol1() + 1, i);
			anchor.insertAnchor(sheet, false);
			m_anchors.add(anchor);
		}
	}

	protected void removeFilterControlsFromSheet() throws
		AccessDeniedException, F1Exception
 	{
		// Nothing was placed, or there is no drawing on the sheet, so nothing is removed and
		// m_anchors is left as it is.
		if (m_numFieldsOnSheet == 0)
		{
			return;
		}

		SheetImpl sheet = getPivotRange().getSheet();

		if (sheet == null || !sheet.hasDrawing())
		{
			return;
		}

		int i = getFieldCount();
		while (--i >= 0)
		{
			PivotField  field = getField(i);
			FcComboBox dropDown = field.getFilterDropDown();
			if (dropDown != null)
			{
				field.removeFilterDropDown();
			}
		}
		// all the anchors leave the sheet's tree, with drop-downs or not (a range an undo copied
		// back has none): one left there would name no anchor of the area
		for (i = m_anchors.getSize(); --i >= 0;)
		{
			Anchor anchor = getAnchor(i);
			if (anchor != null && anchor.isOnSheet())
			{
				anchor.deleteAnchor(sheet, false);
			}
		}
		m_anchors.clear();
	}

	protected void populateCells()
	{
		int count = getFieldCount();
		if (count <= 0 || m_layout == null)
		{
			return;
		}

		FormatFactory ff = getPivotRange().getFormatFactory();
		SheetImpl sheet = getSheet();
		TArea cellArea = m_layout.getCellArea();

		// The field-to-cell mapping must match getField and updateLayout.
		boolean tall = useAcrossLayout();
		int nrows = getNumRows();
		int ncols = getNumColumns();

		for (int i = 0; i < count; i ++)
		{
			int row;
			int col;
			if (tall)
			{
				row = cellArea.getRow1() + i / ncols;
				col = cellArea.getCol1() + i % ncols * 3;
			}
			else
			{
				row = cellArea.getRow1() + i % nrows;
				col = cellArea.getCol1() + i / nrows * 3;
			}

			FieldImpl field = (FieldImpl)getField(i);
			// Labels are written up to column 255, and item text only when the item cell at col+1
			// is still within that limit.
			if (col <= 255)
			{
				com.f1j.ss.Format format = ff.getFormat(row, col, field);
				sheet.setTextAndFormat(row, col, field.getName(), format, false);
			}

			if (col < 255)
			{
				boolean numeric = false;
				ValueFormat valueFormat = null;
				CharBuffer itemName = getCB();

				// With no page item, the cell shows the multiple-items title when some items are
				// hidden and hidden items are not subtotalled, and the all-items title otherwise.
				if (field.getPageItem() == null)
				{
					if (field.hasHiddenItem() &&
						!getPivotRange().subtotalHiddenPageItems())
					{
						itemName.init(getPivotRange().getPageMultipleItemsTitle());
					}
					else
					{
						itemName.init(getStrAll());
					}
				}
				else
				{
					ItemImpl item = field.getPageItem();
					itemName.init(item.getName());
					numeric = item.getCacheItem().isNumeric();
					if (numeric)
					{
						if (item.getCacheItem() instanceof CacheDateTime)
						{
							// Date items are shown with the book's value format at
							// kDefaultDateFormat.
							valueFormat = getBook().getValueFormat(kDefaultDateFormat);
						}
					}
				}

				com.f1j.ss.Format format = ff.getFormat(row, col + 1, field, valueFormat);
				// Numeric items get a copy of the format with its horizontal alignment changed,
				// registered as a new format in the book.
				if (numeric)
				{
					com.f1j.ss.Format formatCopy = (com.f1j.ss.Format)format.clone(getBook().getNullCopyInfo());
					formatCopy.m_eHAlignment = 1;
					format = getBook().newFormat(formatCopy);
				}
				sheet.setTextAndFormat (row, col + 1, itemName, format, false);
			}
		}
	}

	protected void clearCells() throws AccessDeniedException, F1Exception
	{
		// Cells are cleared only if a layout exists and something was placed on the sheet.
		if (m_numFieldsOnSheet == 0 || m_layout == null)
		{
			return;
		}

		removeFilterControlsFromSheet();

		TArea cellArea = m_layout.getCellArea();
		SheetImpl sheet = getPivotRange().getSheet();

		boolean tall = useAcrossLayout();
		int nrows = getNumRows();
		int ncols = getNumColumns();

		for (int i = 0; i < m_numFieldsOnSheet; i ++)
		{
			int row;
			int col;
			if (tall)
			{
				// Offsets within cellArea are computed as in populateCells; each field clears its
				// label and item cells.
				row = i / ncols;
				col = i % ncols;
			}
			else
			{
				row = i % nrows;
				col = i / nrows;
			}

			try // failures while clearing a field's cells are ignored
			{
				sheet.clearRange(cellArea.getRow1() + row,
					cellArea.getCol1() + col * 3,
					cellArea.getRow1() + row,
					cellArea.getCol1() + col * 3 + 1,
					(short) 7);
			}
			catch (F1Exception e)
			{
			}
		}
	}

	protected boolean checkLocked(int row1, int col1, int row2, int col2)
	{
		return false;
	}

	protected boolean onEntry(int row, int col, com.f1j.ss.Entry entry)
	{
		// no implicit entering of page fields
		return false;
	}

	protected boolean checkGetPivotDataFields(PivotField.Array pivotFields,
		ItemImpl.Array items)
	{
		// Checks that each of this area's fields in pivotFields has at most one visible, present
		// data item, and that item is the entry at the same index in items. A field with none
		// passes.
		for (int i = 0; i < pivotFields.getSize(); i++)
		{
			FieldImpl field = (FieldImpl)pivotFields.get(i);
			if (field.getArea() == this)
			{
				ItemImpl prevItem = null;
				for (int j = 0; j < field.getNumItems(); j++)
				{
					ItemImpl item = field.getItem(j);
					if (item.isData() && !item.isHidden() && !item.isMissing())
					{
						if (prevItem != null || item != items.get(i))
						{
							return false;
						}
						prevItem = item;
					}
				}
			}
		}
		return true;
	}

	protected void getRules(RangeImpl range, TAreaConst cellArea)
	{
		// A label rule is added only when cellArea covers the whole label; a data-items rule is
		// added when it covers the item cell, and that rule filters to the chosen page item, or to
		// all items when there is none.
		if (cellArea.intersects(getSelectionArea()))
		{
			Region region = getFieldLabels();
			int count = region.getAreaCount();
			for (int i = 0; i < count; i++)
			{
				TAreaConst labelRect = region.getAreaConst(i);
				if (cellArea.contains(labelRect))
				{
					range.addRule(Rule.createFieldTitleRule(getPivotRange(),
						getField(i)));
				}
				if (cellArea.contains(labelRect.getRow1(),
					labelRect.getCol1() + 1))
				{
					FieldImpl field = (FieldImpl)getField(i);
					ItemImpl item = field.getPageItem();
					Rule rule = Rule.createDataItemsRule(getPivotRange(),
						false, false, false);
					ItemFilter filter = new ItemFilter(rule, field, true);
					if (item != null)
					{
						filter.addItem(item);
					}
					rule.addFilter(filter);
					range.addRule(rule);
				}
			}
		}
	}

	/**
	 * Sheet anchor over one page field's label and item cells; m_index ties it to the field
	 * position and to the slot in m_anchors.
	 */
	protected class Anchor extends AreaAnchorEx
	{
		private final int m_index;

		protected Anchor(SheetImpl sheetImpl, int row1, int col1, int row2, int col2, int index)
		{
			super(sheetImpl, row1, col1, row2, col2, com.f1j.ss.Anchor.ePivotRangePage, 255);
			m_index = index;
		}

		public Mutable newInstance(CopyInfo info)
		{
			com.f1j.ss.CopyInfo copyInfo = (com.f1j.ss.CopyInfo)info;
			// Copies between sheets and undo copies go to the destination sheet; other copies stay
			// on the same sheet. The new anchor always belongs to the copied PageArea.
			SheetImpl dstSheetImpl = copyInfo.isCopyBetweenSheets()
					|| copyInfo.isUndo()?
					copyInfo.getDstSheet():getSheet();
			return ((PageArea)(PageArea.this.getDstCopy(info))).new Anchor(dstSheetImpl, getRow1(), getCol1(),
				getRow2(), getCol2(), m_index);
		}

		public PivotRangeImpl getPivotRange()
		{
			return PageArea.this.getPivotRange();
		}

		public com.f1j.ss.Anchor getClonedAnchor(CopyInfo info)
		{
			com.f1j.ss.CopyInfo copyInfo = (com.f1j.ss.CopyInfo)info;
			// Relies on the copied area's m_anchors holding the anchors in the same order.
			return (Anchor)((PageArea)(PageArea.this.getDstCopy(info))).m_anchors.getObject(m_index);
		}

		public boolean onEntry(int row, int col, Entry entry, boolean isRightToLeft)
			throws AccessDeniedException, DataConflictException,
				IllegalPivotException, F1Exception
		{
			if (!contains(row, col))
			{
				return false;
			}
			if (entry.isFormula())
			{
				throw new DataConflictException(DataConflictException.eNoFormulasAllowed);
			}

			CharBuffer text = PageArea.this.getCB();
			PivotRangeImpl pivotRange = getPivotRange();
			entry.getValue().getText(text, pivotRange.getGroup());
			if (text.isEmpty())
			{
				throw new DataConflictException(DataConflictException.eNoNullName);
			}

			FieldImpl field = (FieldImpl)PageArea.this.getField(row, col);
			pivotRange.invalidate();
			// The label column renames or swaps the field, and any other contained column changes
			// the page item.
			if (col == getCol1())
			{
				// changing field name
				int index = pivotRange.findField(text);
				// A new name is accepted unless it matches the data field's name, since the data
				// field cannot be a page field.
				if (index == -1)
				{
					PivotField dataField = pivotRange.getDataField();
					if (dataField.getName().compare(pivotRange.getGroup(), text,
						true) == 0)
					{
						// data field: can't move to page area
						throw(new IllegalPivotException(IllegalPivotException.eCannotMoveDataToPage));
					}
					field.setName(text);
				}
				else
				{
					// swapping out an existing field
					int fieldIndex = PageArea.this.getFieldIndex(field);
					FieldImpl otherField = pivotRange.getField(index);
					// When the typed name is another field's, that field is inserted at this
					// field's position; typing the field's own name changes nothing.
					if (otherField != field)
					{
						PageArea.this.insertField(null, otherField,
							fieldIndex);
					}
				}
			}
			else
			{
				// changing page item
				int index = field.findItem(text);
				// Text that matches no item means the all-items title, which clears the selection,
				// or a rename of the currently chosen item, which needs a chosen item and the
				// pivot range's approval.
				if (index == -1)
				{
					if (text.compare(pivotRange.getGroup(), PageArea.this.getStrAll(), true)
						== 0)
					{
						// setting item to ALL
						field.setPageItem(null);
					}
					else
					{
						ItemImpl item = field.getPageItem();
						if (item == null)
						{
							throw(new DataConflictException(
								DataConflictException.eNotAnItem));
						}
						if (pivotRange.allowPageItemRename(
							item.getName().toString(), text.toString()))
						{
							item.setName(text); 	// just renaming item
						}
					}
				}
				else
				{
					field.setPageItem(index);
				}
			}
			return true;
		}

		public void checkShear(com.f1j.ss.Anchor.Params params) throws com.f1j.ss.DataConflictException
		{
			// A page anchor cannot be partly changed, so any shear is refused.
			throw(new DataConflictException(DataConflictException.ePartialChange));
		}
	}
//{{BEGIN_CLASS_TRANSFORM
	private static Class anchorClass;
	/**
	 * Turns a failed lookup into NoClassDefFoundError, so static initialization fails with an
	 * Error, not a checked exception.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e)
		{
			throw (new NoClassDefFoundError(e.getMessage()));
		}
	}
//}}END_CLASS_TRANSFORM
}
