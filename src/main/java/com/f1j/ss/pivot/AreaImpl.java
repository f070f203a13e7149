/*
 * Manages one area of a pivot range: the ordered list of pivot fields placed in it, plus the sheet
 * rectangles it covers after layout (whole area, selection area and a region of field-label
 * cells). Subclasses supply the layout blocks, hit-testing and iteration rules through the
 * abstract methods. updateLayout here only resets the rectangles to -1 and clears the labels.
 * Fields move between areas through insertField and removeField, which either invalidate the pivot
 * range or re-run field formatting. The inner API class is the public view, and each of its public
 * calls takes the pivot range lock and releases it in a finally block.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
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
import com.f1j.util.InvalidIndexException;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.SharedObj;

public abstract class AreaImpl extends SharedObj
{
	/**
	 * Fixed description of one layout block: its cell rectangle, whether it is a field grid, the
	 * most items per row or column, height, width and orientation. newInstance and copy throw, so
	 * it cannot be duplicated through the Mutable copy path.
	 */
	protected static class LayoutInfo extends Obj
	{
		private final TArea m_cellArea = new TArea();
		private final boolean m_isFieldGrid;
		private final int m_maxItemsPerRC;
		private final int m_height;
		private final int m_width;
		private final boolean m_isVertical;

		/**
		 * Leaves m_cellArea as a freshly constructed TArea; the other two constructors fill it
		 * after delegating here.
		 */
		LayoutInfo(boolean isFieldGrid, final int maxItemsPerRC, final int height, final int width, final boolean isVertical)
		{
			m_isFieldGrid = isFieldGrid;
			m_maxItemsPerRC = maxItemsPerRC;
			m_height = height;
			m_width = width;
			m_isVertical = isVertical;
		}

		LayoutInfo(int firstRow, int firstCol, int lastRow, int lastCol, boolean isFieldGrid, final int maxItemsPerRC, final int height, final int width, final boolean isVertical)
		{
			this(isFieldGrid, maxItemsPerRC, height, width, isVertical);
			m_cellArea.set(firstRow, firstCol, lastRow, lastCol);
		}

		LayoutInfo(final TArea cellArea, boolean isFieldGrid, final int maxItemsPerRC, final int height, final int width, final boolean isVertical)
		{
			this(isFieldGrid, maxItemsPerRC, height, width, isVertical);
			m_cellArea.copy(cellArea);
		}

		@Override
		public final Mutable newInstance(CopyInfo info)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public final void copy(Const c, CopyInfo info)
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns the held TArea itself, so changes made through it alter this block.
		 */
		protected TArea getCellArea()
		{
			return m_cellArea;
		}

		protected boolean isFieldGrid()
		{
			return m_isFieldGrid;
		}

		protected boolean isVertical()
		{
			return m_isVertical;
		}

		protected int getMaxItemsPerRC()
		{
			return m_maxItemsPerRC;
		}

		protected int getHeight()
		{
			return m_height;
		}

		protected int getWidth()
		{
			return m_width;
		}
	}

	/**
	 * Transient fields are excluded from Java serialization; m_tempCB is the scratch buffer that
	 * getCB hands out.
	 */
	private final transient CharBuffer m_tempCB;
	private final transient CharBuffer m_dropText;
	private final transient TArea m_wholeArea;
	private final transient TArea m_selectionArea;
	private final transient Region m_labelsRegion;
	private final PivotRangeImpl m_pivotRange;
	/**
	 * Order matters: field positions are the indexes used by getField, insertField and
	 * getFieldIndex.
	 */
	private final PivotField.Array m_fields;
	private transient API m_api;

	/**
	 * res selects the resource string used as the drop text. All three rectangles start at -1 on
	 * every side, the same state updateLayout resets them to.
	 */
	AreaImpl(final PivotRangeImpl pivotRange, int res)
	{
		m_pivotRange = pivotRange;
		String dropZone = Resources.getResources(m_pivotRange.getGroup()).getString(res);
		m_dropText = new CharBuffer(dropZone);
		m_fields = new PivotField.Array();
		m_wholeArea = new TArea(-1, -1, -1, -1);
		m_selectionArea = new TArea(-1, -1, -1, -1);
		m_labelsRegion = new Region();
		// Label cells are tracked on the pivot range's own sheet.
		m_labelsRegion.m_sheet = m_pivotRange.getSheet();
		m_tempCB = new CharBuffer();
	}

	/**
	 * Copies the field array shallowly, then replaces each entry with what getDstCopy(info)
	 * returns for it.
	 */
	protected void sharedCopy(final Const src, final CopyInfo info)
	{
		final AreaImpl sourceArea = (AreaImpl)src;
		super.sharedCopy(src, info);
		m_fields.shallowCopy(sourceArea.m_fields, info);
		for (int i = 0; i < m_fields.getSize(); i++)
			m_fields.setObject(i, m_fields.get(i).getDstCopy(info));
	}

	protected void updateLayout() throws AccessDeniedException, F1Exception
	{
		m_wholeArea.set(-1, -1, -1, -1);
		m_selectionArea.set(-1, -1, -1, -1);
		m_labelsRegion.clearAreas();
	}

	protected abstract LayoutInfo getLayoutInfo(int index);

	protected abstract int getLayoutInfoCount();

	protected LayoutInfo createLayoutInfo(final TArea cellArea, boolean isFieldGrid, final int maxItemsPerRC, final int height, final int width, final boolean isVertical)
	{
		return new LayoutInfo(cellArea, isFieldGrid, maxItemsPerRC, height, width, isVertical);
	}

	protected LayoutInfo createLayoutInfo(int firstRow, int firstCol, int lastRow, int lastCol, boolean isFieldGrid, final int maxItemsPerRC, final int height, final int width, final boolean isVertical)
	{
		return new LayoutInfo(firstRow, firstCol, lastRow, lastCol, isFieldGrid, maxItemsPerRC, height, width, isVertical);
	}

	protected abstract void getRules(RangeImpl tempRange, TAreaConst layout);

	protected final PivotRangeImpl getPivotRange()
	{
		return m_pivotRange;
	}

	protected BookImpl getBook()
	{
		return m_pivotRange.getBook();
	}

	protected SheetImpl getSheet()
	{
		return m_pivotRange.getSheet();
	}

	protected final CharBuffer getDropText()
	{
		return m_dropText;
	}

	/**
	 * The one buffer is cleared on every call, so a second call erases text an earlier caller may
	 * still be holding.
	 */
	protected final CharBuffer getCB()
	{
		m_tempCB.clear();
		return m_tempCB;
	}

	protected void setFieldsSize(int size)
	{
		m_fields.preAllocate(size);
	}

	protected int getDataFieldIndex()
	{
		return m_fields.find(getPivotRange().getDataField());
	}

	/**
	 * Returns null when pos is at or past the end; a negative pos is not checked here.
	 */
	protected PivotField getField(int pos)
	{
		return pos >= m_fields.getSize() ? null : m_fields.get(pos);
	}

	protected abstract PivotField getField(int x, int y);

	protected void addField(final PivotField pivotField) throws AccessDeniedException, DataConflictException, F1Exception
	{
		m_fields.add(pivotField);
	}

	/**
	 * Moves pivotField to position in this area, either reordering it within this area or taking
	 * it from another area. position outside 0..size is clamped to append, so with 3 fields a
	 * position of 7 or -1 becomes 3. When the cache has item formulas, a field already used as the
	 * base of a data summary is rejected.
	 */
	protected void insertField(final AreaImpl sourceArea, final PivotField pivotField, int position, boolean formatting) throws AccessDeniedException, DataConflictException, F1Exception
	{
		if(position > m_fields.getSize() || position < 0)
			position = m_fields.getSize();

		final AreaImpl sourceAreaImpl = pivotField.getArea();
		final PivotRangeImpl pivotRange = getPivotRange();
		final CacheImpl cacheImpl = pivotRange.getCache();
		if(cacheImpl.getItemFormulaCount() > 0)
		{
			for(int i = 0; i < pivotRange.getDataArea().getSummaryCount(); ++i)
			{
				if(pivotField == pivotRange.getDataArea().getSummary(i).getBase())
					throw new InvalidArgumentException(InvalidArgumentException.eTwiceEnteredFieldsAndCalcItems);
			}
		}

		// && binds tighter than ||, so this is a reorder when sourceArea is this area, or when no
		// source area is given and the field already belongs to this area.
		if(sourceArea == this || sourceArea == null && sourceAreaImpl == this)
		{
			// reordering in the same area
			int posOld = getFieldIndex(pivotField);
			// Removal shifts later fields down by one. With [A,B,C], moving A to 2 gives posOld 0
			// and position 1; removing A leaves [B,C], and inserting at 1 gives [B,A,C], so A
			// lands just before the field that was at position 2.
			if(position > posOld)
				--position;
			if(posOld != position)
			{
				m_fields.remove(pivotField);
				m_fields.insert(pivotField, position);
			}
		}
		else
		{	// not same area
			// An explicit source area wins; otherwise the field leaves its current area, except
			// when this is the data area, where it stays in its current area too.
			if(sourceArea != null)
				sourceArea.removeField(pivotField, false);
			else if(sourceAreaImpl != null && !isDataArea())
				sourceAreaImpl.removeField(pivotField, false);
			m_fields.insert(pivotField, position);
		}
		if(formatting)
			pivotField.fixupPivot();
		// Runs after every insert or reorder, including when the field's position did not change.
		pivotRange.invalidate();
	}

	protected final void insertField(final AreaImpl sourceArea, final PivotField pivotField, int position) throws AccessDeniedException, DataConflictException, F1Exception
	{
		insertField(sourceArea, pivotField, position, true);
	}

	/**
	 * Also drops the field's filter drop-down. Passing formatting false skips fixupPivot.
	 */
	protected void removeField(final PivotField pivotField, boolean formatting) throws AccessDeniedException,F1Exception
	{
		m_fields.remove(pivotField);
		pivotField.removeFilterDropDown();
		if(formatting)
			pivotField.fixupPivot();
	}

	protected final void removeField(final PivotField pivotField) throws AccessDeniedException,F1Exception
	{
		removeField(pivotField, true);
	}

	/**
	 * Removes from the last field to the first, so removals never shift the indexes still to be
	 * visited.
	 */
	protected void removeAllFields() throws AccessDeniedException,F1Exception
	{
		int count = getFieldCount();
		while(--count >= 0)
			removeField(m_fields.get(count), true);
	}

	protected int getFieldIndex(PivotField pivotField)
	{
		return m_fields.find(pivotField);
	}

	protected int getLast()
	{
		return m_fields.getLast();
	}

	protected void resetIndexes()
	{
		m_fields.setNewIndexToIdentity();
	}

	protected int getFieldCount()
	{
		return m_fields.getSize();
	}

	protected boolean isDataArea()
	{
		return false;
	}

	/**
	 * A hidden item still counts as visible while it is a name reference target.
	 */
	protected boolean isVisible(FieldImpl fieldImpl, ItemImpl itemImpl)
	{
		return !itemImpl.isHidden() || itemImpl.isNameReferenceTarget();
	}

	protected abstract short getType();

	/**
	 * Searches from the last field back for the one whose filter drop-down is the combo box shown
	 * by cb, and returns null when none matches.
	 */
	protected com.f1j.ss.ComboBoxListener getFilterControlListener(final FcComboBox.View cb)
	{
		ComboBoxListener l = null;
		int count = getFieldCount();
		while(--count >= 0)
		{
			PivotField pivotField = getField(count);
			if(pivotField.getFilterDropDown() == cb.m_comboBox)
			{
				l = new ComboBoxListener(pivotField.getFieldAPI(), cb);
				break;
			}
		}
		return l;
	}

	protected abstract void populateCells();

	protected TArea getWholeArea()
	{
		return m_wholeArea;
	}

	protected void setWholeRange(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		m_wholeArea.set(firstRow, firstCol, lastRow, lastCol);
	}

	public TArea getSelectionArea()
	{
		return m_selectionArea;
	}

	protected void setSelectionArea(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		m_selectionArea.set(firstRow, firstCol, lastRow, lastCol);
	}

	/**
	 * Tests the whole area, whereas containsCell tests the selection area.
	 */
	protected boolean isSelectedByCell(int row, int col)
	{
		return getWholeArea().contains(row, col);
	}

	protected boolean iterationIntersects(final TAreaConst area)
	{
		return getSelectionArea().intersects(area);
	}

	protected abstract boolean iterationConflicts(final TAreaConst area);

	protected abstract boolean canIterate(final TAreaConst area);

	protected abstract boolean isFieldTitle(final TAreaConst area);

	protected abstract int getFirstFieldIndex(final TAreaConst area);

	protected abstract int getLastFieldIndex(final TAreaConst area);

	protected boolean containsCell(int row, int col)
	{
		return getSelectionArea().contains(row, col);
	}

	protected void addLabel(int row, int col)
	{
		m_labelsRegion.add(row, col);
	}

	protected Region getFieldLabels()
	{
		return m_labelsRegion;
	}

	/**
	 * True when any rectangle in the label region holds the cell.
	 */
	protected boolean isFieldLabelActive(int row, int col)
	{
		final Region region = getFieldLabels();
		int countAreas = region.getAreaCount();
		while(--countAreas >= 0)
		{
			if(region.getArea(countAreas).contains(row, col))
				return true;
		}
		return false;
	}

	protected abstract boolean checkLocked(int row1, int col1, int row2, int col2) throws DataConflictException;

	protected abstract boolean onEntry(int row, int col, Entry entry) throws AccessDeniedException, DataConflictException, F1Exception;

	/**
	 * Created lazily, one per area; being transient it is rebuilt after deserialization.
	 */
	public Area getAPI()
	{
		if(m_api == null)
		{
			m_api = new API();
		}
		return m_api;
	}

	/**
	 * Expects an API from this class; any other Area implementation makes the cast throw
	 * ClassCastException.
	 */
	public static AreaImpl fromAPI(final Area area)
	{
		return area == null ? null : ((API)area).getAreaImpl();
	}

	protected class API implements Area
	{
		protected final AreaImpl getAreaImpl()
		{
			return AreaImpl.this;
		}

		@Override
		public final void getLock()
		{
			getPivotRange().getLock();
		}

		@Override
		public final void releaseLock()
		{
			getPivotRange().releaseLock();
		}

		/**
		 * Under the lock, rejects an invalid pivot range and fields that cannot be dragged here,
		 * then appends the field (-1 is clamped to the end) and validates. The validation
		 * wrapper's finish runs even when insertField or validate throws.
		 */
		@Override
		public void addField(Field field) throws IllegalPivotException, AccessDeniedException, DataConflictException, InvalidPivotRangeException, F1Exception
		{
			getLock();
			try
			{
				if(getPivotRange().isInvalidPivotRange())
					throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

				PivotField pivotField = PivotField.fromAPI(field);
				if(!pivotField.canDragToArea(AreaImpl.this))
					throw new IllegalPivotException(IllegalPivotException.eGeneric);

				ValidationWrapper validationWrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
				try
				{
					insertField(null, pivotField, -1);
					validationWrapper.validate();
				}
				finally
				{
					validationWrapper.finish();
				}
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public Field getField(int pos) throws InvalidIndexException
		{
			getLock();
			try
			{
				// Checks both bounds, since AreaImpl.getField only guards the upper one.
				if(pos < 0 || pos >= getAreaImpl().getFieldCount())
					throw new InvalidIndexException();
				return getAreaImpl().getField(pos).getFieldAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int getFieldCount()
		{
			getLock();
			try
			{
				return getAreaImpl().getFieldCount();
			}
			finally
			{
				releaseLock();
			}
		}

		protected int getLayoutRangeCount()
		{
			return getLayoutInfoCount();
		}
	}
}
