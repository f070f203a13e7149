/*
 * Holds an editable pivot range description under the owning sheet's lock: location sheet and
 * cell, location type, options and data-source info. The description is filled either from
 * explicit arguments or, through put, from a live PivotRangeImpl. get then turns it back into a
 * live range, inserting a sheet when the type is eNewSheet and reusing, moving or creating a
 * PivotRangeImpl otherwise. Location setters take a sheet with row and column, a formula, or a
 * reference string parsed with one of two locale infos. The string getters unparse the location
 * back with the same locale info.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CopyInfo;
import com.f1j.ss.Entry;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.TCell;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

public class PivotRangeDefImpl implements PivotRangeDef
{
    /**
     * A null location sheet makes the type eNewSheet; any sheet makes it eExistingSheet. The sheet
     * argument owns the lock and is the one data-source info is built against.
     */
    protected PivotRangeDefImpl(SheetImpl sheet, TCell location_cell, SheetImpl location_sheet, TAreaConst dataSource_area)
    {
        m_sheet = sheet;
        m_locationCell = location_cell;
        m_locationSheet = location_sheet;
        m_locationType = m_locationSheet == null ? ELocationType.eNewSheet : ELocationType.eExistingSheet;
        m_options = new PivotRangeOptionsImpl(this);
        m_dataSourceInfo = new DataSourceInfoImpl(m_sheet, dataSource_area);
    }

    /**
     * Describes an existing range: its bounds become the data-source area and put copies its
     * location, options and data-source settings.
     */
    protected PivotRangeDefImpl(PivotRangeImpl pivotRange)
    {
        m_sheet = pivotRange.getSheet();
        m_options = new PivotRangeOptionsImpl(this);
        m_dataSourceInfo = new DataSourceInfoImpl(m_sheet, pivotRange.getBounds());

        // doesn't really matter where they are
        m_locationCell = new TCell(-1, -1);
        // m_locationCell must already exist here, because put overwrites its row and column with
        // the top-left corner of the range's bounds.
        put(pivotRange);
    }

    /**
     * The lock is the owning sheet's, not the location sheet's, so a description placed on another
     * sheet still locks on the sheet it was built from.
     */
    public void getLock()
    {
        m_sheet.getLock();
    }

    public void releaseLock()
    {
        m_sheet.releaseLock();
    }

    protected final SheetImpl getSheet()
    {
        return m_sheet;
    }

    protected final BookImpl getBook()
    {
        return (BookImpl) m_sheet.getBook();
    }

    public DataSourceInfo getDataSourceInfo()
    {
        getLock();

        try
        {
            return m_dataSourceInfo;
        }
        finally
        {
            releaseLock();
        }
    }

    public int getLocationRow()
    {
        getLock();

        try
        {
            return m_locationCell.getRow();
        }
        finally
        {
            releaseLock();
        }
    }

    public int getLocationColumn()
    {
        getLock();

        try
        {
            return m_locationCell.getCol();
        }
        finally
        {
            releaseLock();
        }
    }

    public Sheet getLocationSheet()
    {
        getLock();

        try
        {
            return m_locationSheet;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns an empty string while no location sheet is set; otherwise it unparses the one-cell
     * formula from getLocationFormula using the given locale info.
     */
    private String getLocation(BasicLocaleInfo basicLocaleInfo)
    {
        if (m_locationSheet == null)
        {
            return "";
        }

        return getBook().getCalcEngine().unparse(getLocationFormula(),
            getBook(), null, 0, 0,
            basicLocaleInfo).toString();
    }

    public String getLocation()
    {
        getLock();

        try
        {
            // The plain form passes a constant to getBasicLocaleInfo, while getLocationLocal uses
            // the group's default locale info; setLocation and setLocationLocal pair with them the
            // same way.
            return getLocation(getBook().getGroup().getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    public CalcFormula getLocationFormula()
    {
        getLock();

        try
        {
            if (m_locationSheet == null)
            {
                return null;
            }

            // The area spans only the location cell, so a location of row 2, column 0 gives the
            // area (2,0)-(2,0).
            TArea area = new TArea(m_locationCell.getRow(), m_locationCell.getCol(), m_locationCell.getRow(), m_locationCell.getCol());

            return getBook().getCalcEngine().areaToFormula(m_locationSheet, getBook(), area);
        }
        finally
        {
            releaseLock();
        }
    }

    public String getLocationLocal()
    {
        getLock();

        try
        {
            return getLocation(getBook().getGroup().getBasicLocaleInfo());
        }
        finally
        {
            releaseLock();
        }
    }

    public ELocationType getLocationType()
    {
        getLock();

        try
        {
            return m_locationType;
        }
        finally
        {
            releaseLock();
        }
    }

    public PivotRangeOptions getOptions()
    {
        getLock();

        try
        {
            return m_options;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Changes only the sheet and cell; the location type stays as it is, so get still inserts a
     * new sheet when the type is eNewSheet.
     */
    public void setLocation(Sheet sheet, int location_row, int location_column)
    {
        getLock();

        try
        {
            // A null sheet falls back to the owning sheet, so a location is never left without a
            // sheet by this method.
            if (sheet == null)
            {
                sheet = getSheet();
            }

            m_locationSheet = (SheetImpl) sheet;
            m_locationCell.setRow(location_row);
            m_locationCell.setCol(location_column);
        }
        finally
        {
            releaseLock();
        }
    }

    public void setLocation(CalcFormula location)
        throws InvalidArgumentException
    {
        getLock();

        try
        {
            if (location == null)
            {
                throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
            }

            // Only the top-left corner of the formula's range is kept: a range covering rows 3 to
            // 7 and columns 1 to 4 gives location row 3, column 1.
            TArea area = new TArea();
            location.getRange(area);

            // The sheet comes from the formula's 3D sheet; if that is null, the three-argument
            // setLocation uses the owning sheet.
            setLocation(location.get3dSheet(), area.getRow1(), area.getCol1());
        }
        finally
        {
            releaseLock();
        }
    }

    private final void setLocation(String ref, BasicLocaleInfo basicLocaleInfo)
        throws F1Exception
    {
        // The reference is parsed as an entry at cell 0,0, reusing m_entry as the parse buffer
        // from call to call. Its formula then goes through the CalcFormula overload, which rejects
        // a null formula.
        m_entry = getSheet().parseEntry(ref, 0, 0, 1076887553, m_entry, basicLocaleInfo);

        setLocation(m_entry.getFormula());
    }

    public void setLocation(String ref)
        throws F1Exception
    {
        getLock();

        try
        {
            setLocation(ref, getBook().getGroup().getBasicLocaleInfo(536870912));
        }
        finally
        {
            releaseLock();
        }
    }

    public void setLocationLocal(String ref)
        throws F1Exception
    {
        getLock();

        try
        {
            setLocation(ref, getBook().getGroup().getBasicLocaleInfo());
        }
        finally
        {
            releaseLock();
        }
    }

    public void setLocationType(PivotRangeDef.ELocationType loc_type)
    {
        getLock();

        try
        {
            m_locationType = loc_type;
        }
        finally
        {
            releaseLock();
        }
    }

    public void setOptions(PivotRangeOptions options)
    {
        getLock();

        try
        {
            // The cast means only PivotRangeOptionsImpl instances are accepted; any other
            // implementation fails with a ClassCastException.
            this.m_options = (PivotRangeOptionsImpl) options;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Builds or updates a live range from this description, taking no lock itself. The data source
     * is checked first, so a failing check throws before any sheet is inserted or range is
     * changed.
     */
    protected PivotRangeImpl get(PivotRangeImpl pivotRangeToReuse)
        throws DuplicateNameException, InvalidArgumentException, com.f1j.util.InvalidDataException, F1Exception
    {
        m_dataSourceInfo.check();

        BookImpl book = getBook();

        if (m_locationType == ELocationType.eNewSheet)
        {
            // A new sheet goes in at index 0, and the range is anchored at row 2, column 0 of it.
            book.insertSheets(0, 1);

            m_locationSheet = (SheetImpl) book.getSheet(0);

            // make cells to be the proper place
            m_locationCell.setRow(2);
            m_locationCell.setCol(0);
        }
        else // get an existing sheet
        {
            // A name clash on the location sheet is settled here. Without a range to reuse, the
            // options get the sheet's default pivot range name. With one, the clash is an error
            // unless the clashing range is that same range.
            PivotRangeImpl pivotRangeImpl = m_locationSheet.getPivotRangeImpl(new CharBuffer(m_options.getName()));

            if (pivotRangeImpl != null)
            {
                if (pivotRangeToReuse == null)
                {
                    // find a new name
                    m_options.setName(m_locationSheet.getPivotRangeDefaultName(null).toString());
                }
                else if (pivotRangeImpl != pivotRangeToReuse)
                {
                    throw new DuplicateNameException(DuplicateNameException.eDuplicatePivotRangeName);
                }
            }
        }

        PivotRangeImpl pivotRange = pivotRangeToReuse;

        // A new PivotRangeImpl is needed when nothing is reused or when the location sheet differs
        // from the reused range's sheet, because a range belongs to one sheet.
        if (pivotRange == null || m_locationSheet != pivotRange.getSheet())
        {
            BookImpl book2 = (BookImpl) m_locationSheet.getBook();

            pivotRange = new PivotRangeImpl(book2, m_locationSheet);

            if (pivotRangeToReuse != null)
            {
                // copy the passed range into the new one
                pivotRange.copy(pivotRangeToReuse, new CopyInfo(m_locationSheet, pivotRangeToReuse.getSheet()));
                // the copy wrote no cells on its sheet: it keeps no last bounds there
                pivotRange.getDataArea().setWholeRange(-1, -1, -1, -1);
                // After its contents are copied to the new sheet, the old range is retired.
                pivotRangeToReuse.die(true);
            }

            pivotRange.putAnchorsOnSheet();
            pivotRangeToReuse = pivotRange;

            // The new range gets its anchors and is registered on the location sheet, then it
            // stands in for the reused one for the rest of the method.
            m_locationSheet.addPivotRange(pivotRangeToReuse);
        }

        // Bounds collapse to the single location cell before the data source and options rebuild
        // the range. The data source's get may return a different range object, so its result is
        // used from there on.
        pivotRangeToReuse.setBounds(m_locationCell.getRow(), m_locationCell.getCol(), m_locationCell.getRow(), m_locationCell.getCol());

        pivotRange = m_dataSourceInfo.get(pivotRangeToReuse);

        m_options.get(pivotRange);

        pivotRange.invalidate();

        return pivotRange;
    }

    /**
     * A null range leaves the description unchanged. Otherwise the location becomes the top-left
     * of the range's bounds on its own sheet, and the type becomes eExistingSheet.
     */
    protected void put(PivotRangeImpl pivotRange)
    {
        if (pivotRange == null)
        {
            return;
        }

        TArea bounds = pivotRange.getBounds();

        m_locationCell.setRow(bounds.getRow1());
        m_locationCell.setCol(bounds.getCol1());
        m_locationSheet = pivotRange.getSheet();
        m_locationType = ELocationType.eExistingSheet;

        m_dataSourceInfo.put(pivotRange);
        m_options.put(pivotRange);
    }

    /**
     * Owning sheet, used for locking, for parsing reference strings and as the fallback location
     * sheet.
     */
    private final SheetImpl m_sheet;
    private final TCell m_locationCell;
    /**
     * Null means no location is set: getLocation returns an empty string and getLocationFormula
     * returns null.
     */
    private SheetImpl m_locationSheet;
    private ELocationType m_locationType;
    private PivotRangeOptionsImpl m_options;
    private DataSourceInfoImpl m_dataSourceInfo;
    /**
     * Parse buffer handed back to parseEntry on every string-based setLocation call.
     */
    private Entry m_entry;
}
