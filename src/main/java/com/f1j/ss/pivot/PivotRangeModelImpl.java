/*
 * Links the book model's spreadsheet view to pivot ranges. It finds the selected range, active
 * field and active cells, builds PivotRangeDefImpl descriptions from the selection or a given
 * location, and applies them to create or rebuild ranges. The public surface is the inner API
 * class, made on first use by getAPI. Each API method takes the view's lock, delegates to the
 * outer methods and turns internal objects into their API forms, with null passed through as null.
 * Applying a description runs inside a ValidationWrapper whose finish runs even on failure, then
 * moves the view to the location sheet.
 */
package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModelImpl;
import com.f1j.ss.Cell;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.TCell;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;

public class PivotRangeModelImpl
{
    public PivotRangeModelImpl(BookModelImpl bookModel)
    {
        m_bookModel = bookModel;
    }

    /**
     * The lock belongs to the spreadsheet view that the book model currently returns, looked up on
     * every call.
     */
    public void getLock()
    {
        getSSView().getLock();
    }

    public void releaseLock()
    {
        getSSView().releaseLock();
    }

    protected Group getGroup()
    {
        return getSSView().getGroup();
    }

    protected BookImpl getBook()
    {
        return (BookImpl) getSSView().getBook();
    }

    protected SheetImpl getSheet()
    {
        return (SheetImpl) getSSView().getSheet();
    }

    protected com.f1j.ss.View getSSView()
    {
        return m_bookModel.getSSView();
    }

    protected View getView()
    {
        return m_bookModel.getSSView().getPivotRangeView();
    }

    /**
     * True only when a pivot range is selected and that range reports a field label at the view's
     * active row and column.
     */
    protected boolean isFieldLabelActive()
    {
        int activeRow = getSSView().getActiveRow();
        int activeCol = getSSView().getActiveCol();

        PivotRangeImpl pivotRange = getView().getSelectedPivotRange();

        return pivotRange != null && pivotRange.isFieldLabelActive(activeRow, activeCol);
    }

    /**
     * A null selection makes the book model use its current selection; the result is the pivot
     * range form of that spreadsheet range.
     */
    private RangeImpl getSelectedRange(RangeImpl selection)
    {
        return m_bookModel.getSelectedRangeImpl(selection == null ? null : selection.getSSRange()).getPivotRangeRange();
    }

    private RangeImpl getActiveCell(RangeImpl selection)
        throws com.f1j.ss.SelectionException
    {
        return m_bookModel.getActiveCellImpl(selection == null ? null : selection.getSSRange()).getPivotRangeRange();
    }

    /**
     * Selections that are not controlling are ignored without error. For a controlling one, the
     * view first switches to the range's sheet so the selected cells are set on that sheet.
     */
    private void setSelection(RangeImpl selection)
    {
        if (selection.isControlling())
        {
            getSSView().setSheet(selection.getPivotRange().getSheet());

            m_bookModel.setSelectedCells(selection.getSSRange());
            // the cells follow the selection's rules, as after a click (Mouser.down)
            getView().getSelection().updateSSRange();
            getSSView().invalidateSelection();
        }
    }

    /**
     * Returns null when nothing is selected, when the selection has no pivot range, or when the
     * selection lookup throws.
     */
    private PivotField getActiveField()
    {
        try
        {
            RangeImpl selectedRange = getSelectedRange(null);

            if (selectedRange == null)
            {
                return null;
            }

            PivotRangeImpl pivotRange = selectedRange.getPivotRange();

            if (pivotRange == null)
            {
                return null;
            }

            RangeImpl activeCell = getActiveCell(null);

            // A sheet-based selection finds the field at the active cell's top-left corner. Any
            // other selection uses its iterator's first selected field.
            if (selectedRange.isSheetBased())
            {
                com.f1j.ss.RangeImpl ssActiveCell = activeCell.getSSRange();
                return pivotRange.getField(ssActiveCell.getRow1(), ssActiveCell.getCol1());
            }

            ItemIterator iterator = selectedRange.getIterator();

            return iterator.getField(iterator.getFirstSelectedFieldIndex());
        }
        catch (com.f1j.util.SelectionException e)
        {
            return null;
        }
    }

    private PivotRangeImpl getActivePivotRange()
    {
        return getView().getSelectedPivotRange();
    }

    /**
     * A range already covering the location cell gives a description of that range, or null when
     * preferNew is set. Otherwise a fresh description is built, and a null sheet gives it the
     * eNewSheet type.
     */
    private PivotRangeDefImpl getPivotRangeDef(SheetImpl sheet, TCell location_cell, TAreaConst dataSource_area, boolean preferNew)
    {
        // look on the current sheet when no sheet is given, but keep the location sheet as passed
        PivotRangeImpl pivotRange = (sheet == null ? getSheet() : sheet).getPivotRange(new TArea(location_cell));

        if (pivotRange != null)
        {
            return preferNew ? null : new PivotRangeDefImpl(pivotRange);
        }

        PivotRangeDefImpl pivotRangeDef = new PivotRangeDefImpl(getSheet(), location_cell, sheet, dataSource_area);

        pivotRangeDef.put(pivotRange);

        return pivotRangeDef;
    }

    /**
     * Describes the selected pivot range if there is one. Otherwise it builds a new description
     * from the view's selection.
     */
    private PivotRangeDefImpl getPivotRangeDef()
    {
        PivotRangeImpl pivotRange = getView().getSelectedPivotRange();

        if (pivotRange != null)
        {
            return new PivotRangeDefImpl(pivotRange);
        }

        TCell location_cell = new TCell(-1, -1);
        SheetImpl location_sheet = null;
        com.f1j.ss.Selection selection = getSSView().getSelection();
        TAreaConst dataSource_area = null;

        // With exactly one selected area, that area becomes the data source. With zero or several
        // areas there is no data-source area, and the location stays at -1,-1 with no sheet,
        // meaning a new sheet.
        if (selection.getAreaCount() == 1)
        {
            dataSource_area = selection.getAreaConst(0);

            TCell activeCell = new TCell(dataSource_area.getRow1(), dataSource_area.getCol1());

            location_sheet = getSheet();

            // The current sheet is kept as the location only when it reports the area's top-left
            // cell as a lone single cell. Otherwise the location sheet is set to null, so the
            // range goes to a new sheet.
            if (location_sheet.isLoneSingleCell(activeCell))
            {
                int row = dataSource_area.getRow1();
                int col = dataSource_area.getCol1();

                // Near the top, the location moves down two rows if that cell is missing or empty.
                // For example, an area starting at row 0, column 3 with no cell at row 2, column 3
                // is placed at row 2, column 3.
                if (row < 2)
                {
                    Cell cell = location_sheet.getCell(row + 2, col);

                    if (cell == null || cell.isEmpty())
                    {
                        row = row + 2;
                    }
                }

                location_cell.setRow(row);
                location_cell.setCol(col);
            }
            else
            {
                location_sheet = null;
            }
        }

        return getPivotRangeDef(location_sheet, location_cell, dataSource_area, false);
    }

    /**
     * The selected range, if any, is passed to get for reuse. The selection is reset to the
     * location cell only when no range was selected before.
     */
    private PivotRangeImpl applyPivotRangeDef(PivotRangeDefImpl pivotRangeDef)
        throws DuplicateNameException, InvalidArgumentException, F1Exception, com.f1j.util.InvalidDataException
    {
        com.f1j.ss.View ssView = getSSView();
        PivotRangeImpl selected = ssView.getPivotRangeView().getSelectedPivotRange();
        boolean restoreSelection = selected == null;
        PivotRangeImpl newPivotRange = null;
        ValidationWrapper vw = ValidationWrapper.create(null, ssView);

        try
        {
            newPivotRange = pivotRangeDef.get(selected);
            ssView.setSheet(pivotRangeDef.getLocationSheet());
            vw.validate(newPivotRange);
        }
        finally
        {
            // finish runs whether get or validate throws, so the wrapper never stays open.
            vw.finish();
        }

        if (restoreSelection)
        {
            ssView.getSelection().setSelection(pivotRangeDef.getLocationRow(), pivotRangeDef.getLocationColumn());
        }

        return newPivotRange;
    }

    private PivotRangeImpl createPivotRange(SheetImpl sheet, TCell location_cell, DataQuery dataQuery)
        throws DataConflictException, InvalidArgumentException, com.f1j.util.InvalidDataException, F1Exception
    {
        // preferNew makes an existing range at the location come back as null, which is reported
        // as a DataConflictException.
        PivotRangeDefImpl pivotRangeDef = getPivotRangeDef(sheet, location_cell, null, true);

        if (pivotRangeDef == null)
        {
            throw new DataConflictException(DataConflictException.eGeneric);
        }

        // The query is set on the data-source info before the description is applied, so the range
        // is built from it.
        pivotRangeDef.getDataSourceInfo().setDataQuery(dataQuery);

        return applyPivotRangeDef(pivotRangeDef);
    }

    /**
     * The API object is created on the first call, and later calls return that same object.
     */
    public PivotRangeModel getAPI()
    {
        if (m_api == null)
        {
            m_api = new API();
        }

        return m_api;
    }

    /**
     * Works only for models returned by getAPI; any other PivotRangeModel implementation fails the
     * cast.
     */
    public static PivotRangeModelImpl fromAPI(PivotRangeModel pivotRangeModel)
    {
        return ((API) pivotRangeModel).getPivotRangeModelImpl();
    }

    protected class API implements PivotRangeModel
    {
        protected final PivotRangeModelImpl getPivotRangeModelImpl()
        {
            return PivotRangeModelImpl.this;
        }

        public Field getActiveField()
        {
            getLock();

            try
            {
                PivotField clientField = getPivotRangeModelImpl().getActiveField();

                return clientField == null ? null : clientField.getFieldAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        public PivotRangeDef getPivotRangeDef()
        {
            getLock();

            try
            {
                return getPivotRangeModelImpl().getPivotRangeDef();
            }
            finally
            {
                releaseLock();
            }
        }

        public PivotRange createPivotRange(int pageIndex, int row, int col, DataQuery dataQuery)
            throws DataConflictException, InvalidArgumentException, com.f1j.util.InvalidDataException, F1Exception
        {
            getLock();

            try
            {
                // The location sheet is the book's sheet at pageIndex.
                return getPivotRangeModelImpl().createPivotRange((SheetImpl) getBook().getSheet(pageIndex), new TCell(row, col), dataQuery).getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * Rejects a null description and any description not of type PivotRangeDefImpl. It also
         * refuses to proceed while the active range is marked invalid, then validates the range it
         * produced.
         */
        public PivotRange applyPivotRangeDef(PivotRangeDef pivotRangeDef)
            throws DuplicateNameException, InvalidArgumentException, InvalidPivotRangeException, F1Exception, com.f1j.util.InvalidDataException
            {
                getLock();

                try
                {
                    if (pivotRangeDef == null)
                    {
                        throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
                    }

                    PivotRangeImpl editingPivotRange = getPivotRangeModelImpl().getActivePivotRange();

                    if (editingPivotRange != null && editingPivotRange.isInvalidPivotRange())
                    {
                        throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
                    }

                    PivotRangeImpl pivotRange = getPivotRangeModelImpl().applyPivotRangeDef((PivotRangeDefImpl) pivotRangeDef);

                    pivotRange.validate();

                    return pivotRange.getAPI();
                }
                finally
                {
                    releaseLock();
                }
            }

        public boolean isFieldLabelActive()
        {
            getLock();

            try
            {
                return getPivotRangeModelImpl().isFieldLabelActive();
            }
            finally
            {
                releaseLock();
            }
        }

        public PivotRange getActivePivotRange()
        {
            getLock();

            try
            {
                PivotRangeImpl pivotRange = getPivotRangeModelImpl().getActivePivotRange();

                return pivotRange == null ? null : pivotRange.getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        public void getLock()
        {
            getPivotRangeModelImpl().getLock();
        }

        public void releaseLock()
        {
            getPivotRangeModelImpl().releaseLock();
        }

        public Range getActiveCell()
            throws com.f1j.ss.SelectionException
        {
            getLock();

            try
            {
                RangeImpl activeCell = getPivotRangeModelImpl().getActiveCell(null);

                return activeCell == null ? null : activeCell.getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        public Range getActiveCell(Range selectedRangeInfo)
            throws com.f1j.ss.SelectionException
        {
            getLock();

            try
            {
                RangeImpl activeCell = getPivotRangeModelImpl().getActiveCell(RangeImpl.fromAPI(selectedRangeInfo));

                return activeCell == null ? null : activeCell.getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        public Range getSelectedRange()
        {
            getLock();

            try
            {
                RangeImpl selectedRange = getPivotRangeModelImpl().getSelectedRange(null);

                return selectedRange == null ? null : selectedRange.getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        public Range getSelectedRange(Range selectedRangeInfo)
        {
            getLock();

            try
            {
                RangeImpl selectedRange = getPivotRangeModelImpl().getSelectedRange(RangeImpl.fromAPI(selectedRangeInfo));

                return selectedRange == null ? null : selectedRange.getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * Validation is scoped to the range's pivot group, and finish runs even if the refresh
         * throws.
         */
        public void refresh(PivotRange pivotRange)
            throws AccessDeniedException, DataConflictException, com.f1j.util.InvalidDataException, F1Exception
            {
                getLock();

                try
                {
                    PivotRangeImpl pivotRangeImpl = PivotRangeImpl.fromAPI(pivotRange);

                    ValidationWrapper vw = ValidationWrapper.create(pivotRangeImpl.getPivotGroup(), getSSView());

                    try
                    {
                        pivotRangeImpl.refresh();

                        vw.validate();
                    }
                    finally
                    {
                        vw.finish();
                    }
                }
                finally
                {
                    releaseLock();
                }
            }

        public void setSelection(Range selection)
            throws InvalidArgumentException, F1Exception
        {
            getLock();

            try
            {
                getPivotRangeModelImpl().setSelection(RangeImpl.fromAPI(selection));
            }
            finally
            {
                releaseLock();
            }
        }
    }

    /**
     * Not serialized; the book model supplies the view, selection and book each time they are
     * needed.
     */
    private transient BookModelImpl m_bookModel;
    private transient API m_api;
}
