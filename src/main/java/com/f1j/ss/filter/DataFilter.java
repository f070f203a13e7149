/*
 * Keeps a sheet's data filtering in two forms: autofilters, which are a list of FilterImpl objects
 * (one per column of a header row, each with a drop-down combo box on the sheet's drawing), and
 * advanced extract, which runs database and criteria regions through a DatabaseImpl either in
 * place or by copying the records found to an extract range. An Anchor spanning the header row
 * tracks where the filters sit. When it moves or the filter is copied, fixupHandlers rebuilds the
 * controls through run(), on the book's thread pool if there is one. Whether data is hidden comes
 * from a flag set by in-place extract, or from any autofilter not showing all. The filter also
 * listens to the report ranges found under its header cells, so report mode changes refresh
 * colours and end-of-range events re-filter. Scratch fields m_tempRgn and m_tempRange are shared
 * by many methods, and the public API methods take the sheet lock around each call.
 */
package com.f1j.ss.filter;

import com.f1j.data.DataRange;
import com.f1j.drawing.DrawingImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.ss.AreaAnchor;
import com.f1j.ss.BifReader;
import com.f1j.ss.BifWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.Cell;
import com.f1j.ss.ClientAnchorImpl;
import com.f1j.ss.ComboBoxHandler;
import com.f1j.ss.ComboBoxListener;
import com.f1j.ss.Constants;
import com.f1j.ss.FcComboBox;
import com.f1j.ss.FormControlImpl;
import com.f1j.ss.RangeRef;
import com.f1j.ss.Region;
import com.f1j.ss.SelectionException;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.report.ReportRangeEvent;
import com.f1j.ss.report.ReportRangeImpl;
import com.f1j.ss.report.ReportRangeListener;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.SharedObj;
import com.f1j.util.ThreadPool;

public class DataFilter extends SharedObj
        implements Runnable, Constants, ReportRangeListener {

    /**
     * Scratch region that getDatabaseStr, getCriteriaStr, getExtractStr, getDatabaseRange,
     * isHidden and showAll each refill from the sheet; every one of these calls overwrites what
     * the last one put there.
     */
    private final transient Region m_tempRgn;
    /**
     * Scratch area used by extract, getAutoFilterPopupList, insertAutoFilterAnchor, initDataRange
     * and API.getRange to hold a range on its way to text or to getCurrentRange.
     */
    private final transient TArea m_tempRange;
    /**
     * Created on first use by getDB for extracts copied elsewhere; reset to null by sharedCopy.
     */
    private transient DatabaseImpl m_db;
    /**
     * Created on first use by getDB for in-place extracts; its show-hidden setting is set again on
     * each getDB call.
     */
    private transient InPlaceFilter m_inPlaceDB;

    /**
     * A new filter starts with no autofilters, in place, not unique, with no hidden data, and with
     * the current range marked to be grown on first use.
     */
    public DataFilter(SheetImpl sheetimpl) {
        m_tempRgn = new Region();
        m_tempRange = new TArea();
        m_currRange = new TArea();
        m_autoFilters = new FilterImpl.Array();
        m_dataHiddenByFilter = false;
        m_bInPlace = true;
        m_bUnique = false;
        m_bNeedsValidated = true;
        // The element class is looked up once through classForName and kept in the static
        // reportRangeImplClass for later instances.
        m_reportRanges = new com.f1j.util.Array(reportRangeImplClass != null ? reportRangeImplClass : (reportRangeImplClass = classForName("com.f1j.ss.report.ReportRangeImpl")));
        m_sheet = sheetimpl;
        // Must follow the m_sheet assignment, because the Anchor constructor passes
        // DataFilter.this.m_sheet to AreaAnchor.
        m_anchor = new Anchor();
    }

    /**
     * Copy constructor: builds fresh empty state bound to the destination sheet that CopyInfo maps
     * the source sheet to; sharedCopy then fills in the copied values.
     */
    protected DataFilter(DataFilter datafilter, CopyInfo copyinfo) {
        super(datafilter, copyinfo);
        m_tempRgn = new Region();
        m_tempRange = new TArea();
        m_currRange = new TArea();
        m_autoFilters = new FilterImpl.Array();
        m_dataHiddenByFilter = false;
        m_bInPlace = true;
        m_bUnique = false;
        m_bNeedsValidated = true;
        m_reportRanges = new com.f1j.util.Array(reportRangeImplClass != null ? reportRangeImplClass : (reportRangeImplClass = classForName("com.f1j.ss.report.ReportRangeImpl")));
        m_sheet = (SheetImpl) Helpers.getDstCopy(datafilter.m_sheet, copyinfo);
        // As in the other constructor, m_sheet has to be set before the Anchor is made.
        m_anchor = new Anchor();
    }

    public Mutable sharedNewInstance(CopyInfo copyinfo) {
        return new DataFilter(this, copyinfo);
    }

    /**
     * Copies the persistent state (range cache, anchor, filters, flags, header row, report
     * ranges), then resets every transient cache so each is rebuilt on demand against the new
     * sheet.
     */
    public void sharedCopy(Const source, CopyInfo copyinfo) {
        DataFilter datafilter = (DataFilter) source;
        m_currRange.copy(datafilter.m_currRange);
        m_anchor.copy(datafilter.m_anchor, copyinfo);
        m_autoFilters.copy(datafilter.m_autoFilters, copyinfo);
        m_dataHiddenByFilter = datafilter.m_dataHiddenByFilter;
        m_bInPlace = datafilter.m_bInPlace;
        m_bUnique = datafilter.m_bUnique;
        // Helpers.clone is given CopyInfo, so the cached database range is cloned for this copy
        // rather than assigned from the source.
        m_dbRange = Helpers.clone(datafilter.m_dbRange, copyinfo);
        m_bNeedsValidated = datafilter.m_bNeedsValidated;
        m_iFirstRow = datafilter.m_iFirstRow;
        m_reportRanges.shallowCopy(datafilter.m_reportRanges, copyinfo);
        super.sharedCopy(source, copyinfo);
        // With m_dbCalcFormula and m_critCalcFormula null, the next private extract reads the
        // sheet's defined database and criteria regions instead of formulas from an earlier public
        // extract.
        m_inPlaceDB = null;
        m_db = null;
        m_autoFilterPopupList = null;
        m_dbCalcFormula = null;
        m_critCalcFormula = null;
        // a copy into a sheet with a filter puts its controls on its header row in place of that
        // filter's, which the sheet's drawing keeps; a saved copy put back (undo, redo) puts them on
        // once the sheet has its drawing back (putBackFilterControls)
        if (m_sheet.hasDataFilter() && !(datafilter.getBook().m_bNeverRecalc && !getBook().m_bNeverRecalc)) {
            // Reached unless the source book has m_bNeverRecalc set while this book does not. The
            // sheet's current filter's controls are taken off as temporary, and a failure there is
            // swallowed so that the fixup below still runs.
            try {
                m_sheet.getDataFilter().removeFilterControlsFromSheet(true);
            } catch (F1Exception f1exception) {
            }
            // Queues onFixupHandlers, which puts this filter's controls on its header row and
            // fills column gaps in the filter list.
            fixupHandlers();
        }
    }

    /**
     * A saved copy put back (undo, redo), once the sheet has the drawing it comes back with: the
     * filter drop-downs there, which may be another sheet's filter's (an undone insert or delete
     * gives the sheet the drawing another sheet had), give way to this filter's, at once: a fixup
     * queued on the thread pool would run after the next undo or redo has given the sheet another's.
     */
    public static void putBackFilterControls(SheetImpl sheet) {
        // The shapes are read from whatever drawing the sheet holds right now, which is why this
        // must run after the drawing is put back.
        DrawingImpl drawingimpl = sheet.getDrawingImpl();
        // Counts down from the last shape, so deleting shape k does not shift the indices of the
        // shapes still to be visited.
        for (int k = drawingimpl.getShapeCount(); k-- > 0;) {
            ShapeImpl shapeimpl = drawingimpl.getShapeImpl(k);
            // Only combo boxes whose model handler is a FilterComboBoxHandler are removed; a
            // failed delete is ignored and the loop goes on.
            if (shapeimpl instanceof FcComboBox
                    && ((FcComboBox.Model) ((FcComboBox) shapeimpl).getModel()).getHandler() instanceof FilterComboBoxHandler)
                try {
                    drawingimpl.deleteShape(shapeimpl);
                } catch (F1Exception f1exception) {
                }
        }
        if (sheet.hasDataFilter()) {
            // run() only rebuilds when m_needsFixup is set, so the flag is set before the direct
            // call.
            sheet.getDataFilter().m_needsFixup = true;
            sheet.getDataFilter().run();
        }
    }

    protected final SheetImpl getSheet() {
        return m_sheet;
    }

    protected final BookImpl getBook() {
        return m_sheet.m_book;
    }

    /**
     * Keeps two cached databases: the in-place one, whose show-hidden setting follows each call,
     * and a copying one, for which showHidden is not used.
     */
    protected DatabaseImpl getDB(boolean inPlace, boolean showHidden) {
        if (inPlace) {
            if (m_inPlaceDB == null) {
                m_inPlaceDB = new InPlaceFilter();
            }
            m_inPlaceDB.setShowHiddenItems(showHidden);
            return m_inPlaceDB;
        }
        if (m_db == null) {
            m_db = new DatabaseImpl(true);
        }
        return m_db;
    }

    /**
     * Unhides every database row first, so each autofilter's extract starts from fully shown data;
     * with an invalid database range the rows are left shown.
     */
    protected void autoFilterExtract() throws F1Exception {
        showAll(false);
        if (getDatabaseRange().isInvalid()) {
            return;
        }
        for (int i = 0; i < getAutoFilterCount(); i++) {
            FilterImpl f = getAutoFilter(i);
            f.extract();
        }
    }

    /**
     * Explicit formulas from the public extract take priority over the sheet's defined regions.
     * Copying elsewhere clears the cached database range and writes the records found to the
     * extract range; in place, the result sets the hiding flag.
     */
    private void extract(boolean inPlace, boolean unique) throws F1Exception {
        m_bInPlace = inPlace;
        m_bUnique = unique;
        // Passing showHidden as true means hidden rows are included when the database is read.
        DatabaseImpl db = getDB(inPlace, true);
        if (m_dbCalcFormula == null)
            db.setDatabase(m_sheet, getDatabaseStr());
        else {
            // The formula's range is turned into text through m_tempRange and set against the
            // formula's own 3D sheet, which may differ from this filter's sheet.
            m_dbCalcFormula.getRange(m_tempRange);
            db.setDatabase(m_dbCalcFormula.get3dSheet(), m_tempRange.toString());
        }
        if (m_critCalcFormula == null)
            db.setCriteria(m_sheet, getCriteriaStr());
        else {
            m_critCalcFormula.getRange(m_tempRange);
            db.setCriteria(m_critCalcFormula.get3dSheet(), m_tempRange.toString());
        }
        db.setExtract(m_sheet, getExtractStr());
        // getFilterInfo is built with the unique flag just stored, so duplicate records are
        // dropped only when unique extraction was asked for.
        db.extract(db.getFilterInfo(false, m_bUnique));
        if (m_bInPlace)
            setHidingData(db.dataWasExtracted());
        else {
            // Cleared so that isHidden reads the database region again next time.
            m_dbRange = null;
            copyExtract(db);
        }
    }

    /**
     * Writes the header row and the records db found to its extract range: as many columns of
     * the database as the range is wide (all of them for one cell), as many records as it has
     * rows below its header (all of them for one row).
     */
    private void copyExtract(DatabaseImpl db) throws F1Exception {
        Region database = db.getDBRegion();
        Region extract = db.getExtractRegion();
        if (!db.dataWasExtracted() || database.getAreaCount() == 0 || extract.getAreaCount() == 0)
            return;
        TArea dbArea = database.getArea(0);
        TArea extArea = extract.getArea(0);
        // Example: with database A1:D20, a one-cell extract at F1 copies all 4 columns; an extract
        // of F1:G5 copies min(2, 4) = 2 columns.
        int nCols = extArea.isSingleCell() ? dbArea.getNrCols() : Math.min(extArea.getNrCols(), dbArea.getNrCols());
        // With that F1:G5 extract, at most 5 - 1 = 4 records fit below the header; a one-row
        // extract takes every record found, db.m_nRows of them.
        int nRows = extArea.getNrRows() == 1 ? db.m_nRows : Math.min(db.m_nRows, extArea.getNrRows() - 1);
        int row = extArea.getRow1(), col = extArea.getCol1(), dbCol = dbArea.getCol1();
        // Values and formats are copied, so the extract holds results, not formulas tied to the
        // database cells.
        short copyType = (short) (SheetImpl.kCopyValues | SheetImpl.kCopyFormats);
        // Pass i = -1 copies the database header row to the extract's first row; pass i copies
        // record db.m_rows[i] to row + 1 + i.
        for (int i = -1; i < nRows; i++) {
            int dbRow = i < 0 ? dbArea.getRow1() : db.m_rows[i];
            extract.m_sheet.copyRange(row + 1 + i, col, row + 1 + i, col + nCols - 1, database.m_sheet, dbRow, dbCol, dbRow,
                    dbCol + nCols - 1, copyType);
        }
    }

    /**
     * Validates the ranges, records the formulas and defines the filter names, and then runs the
     * private extract with the in-place and unique flags.
     */
    public void extract(CalcFormula dbFormula, CalcFormula critFormula, CalcFormula extractFormula,
            boolean inPlace, boolean unique) throws com.f1j.ss.SelectionException, F1Exception {
        Region region;
        boolean noHeaderMatch;
        // Any running autofilter is stopped first, which also unhides its rows.
        stopAutoFilter();
        // An in-place filter can only hide rows on this sheet, so the database formula must point
        // here.
        if (inPlace && m_sheet != dbFormula.get3dSheet())
            throw new com.f1j.ss.SelectionException();
        m_dbCalcFormula = dbFormula;
        m_critCalcFormula = critFormula;
        // The database formula is set as filter name 13 on its own sheet, the same name
        // updateDatabase writes for autofilters.
        dbFormula.get3dSheet().setDefinedNameForFilter(13, dbFormula);
        // The criteria name is defined only when the criteria lie on this sheet; otherwise
        // m_critCalcFormula alone carries them into the extract.
        if (critFormula != null && m_sheet == critFormula.get3dSheet())
            critFormula.get3dSheet().setDefinedNameForFilter(5, critFormula);
        if (!inPlace) {
            region = new Region();
            // The extract formula is evaluated at row 0, column 0 of this sheet to get its region,
            // and that region must also be on this sheet.
            getBook().m_cache.getCalcEngine().evaluate(extractFormula, m_sheet, 0, 0, false).getRegion(region);
            if (region.m_sheet != m_sheet)
                throw new SelectionException(SelectionException.eOnlyCopyToActiveSheet);
            Sheet extractSheet = region.m_sheet;
            Region dbRegion = new Region();
            dbFormula.get3dSheet().getDatabaseRegion(dbRegion);
            Sheet dbSheet = dbRegion.m_sheet;
            TArea dbArea = dbRegion.getArea(0);
            int dbRow1 = dbArea.getRow1();
            int dbCol1 = dbArea.getCol1();
            int dbCol2 = dbArea.getCol2();
            TArea extractArea = region.getArea(0);
            int extRow1 = extractArea.getRow1();
            int extRow2 = extractArea.getRow2();
            int extCol1 = extractArea.getCol1();
            int extCol2 = extractArea.getCol2();
            int extWidth = (extCol2 + 1) - extCol1;
            noHeaderMatch = true;
            int dbCol = dbCol1;
            // once a header cell matched, every following extract header must match the database header
            for (int col = extCol1; col <= extCol2; col++, dbCol++) {
                Cell cell = extractSheet.getCell(extRow1, col);
                // Example: database headers Name, Age, City in A1:C1 and extract E1:G1 holding
                // blank, Age, blank. E does not match, F matches Age, and then G is blank, so this
                // throws.
                if (!noHeaderMatch && (cell == null || cell.isEmpty() || !cell.equals(dbSheet.getCell(dbRow1, dbCol))))
                    throw new SelectionException(SelectionException.eBadExtractRange);
                if (cell != null && dbSheet.getCell(dbRow1, dbCol) != null && cell.equals(dbSheet.getCell(dbRow1, dbCol)))
                    noHeaderMatch = false;
            }

            // When no header matched, a one-row extract of several cells must be as wide as the
            // database, e.g. database A:C (3) against extract E1:F1 (2) throws. A single cell or
            // an extract of several rows passes.
            if (noHeaderMatch && !extractArea.isSingleCell() && extRow1 == extRow2) {
                int dbWidth = dbCol2 + 1 - dbCol1;
                if (extWidth != dbWidth)
                    throw new SelectionException(SelectionException.eBadExtractRange);
            }
            // The extract formula becomes filter name 3 on this sheet, which getExtractStr later
            // reads back.
            m_sheet.setDefinedNameForFilter(3, extractFormula);
        }
        extract(inPlace, unique);
    }

    protected int getAutoFilterCount() {
        return m_autoFilters.getSize();
    }

    protected final FilterImpl getAutoFilter(int i) {
        return m_autoFilters.get(i);
    }

    protected int findAutoFilter(FilterImpl filterimpl) {
        return m_autoFilters.find(filterimpl);
    }

    /**
     * Builds the drop-down list for filter i, narrowed by every other filter that is not showing
     * all. Filter i itself is skipped, so its own condition does not remove values from its list.
     * A filter whose extract fails just does not narrow it.
     */
    protected AutoFilterPopupList getAutoFilterPopupList(int i) {
        AutoFilterPopupList autofilterpopuplist = getAutoFilterPopupList();
        autofilterpopuplist.init();
        int j = getAutoFilterCount();
        for (int k = 0; k < j; k++) {
            if (k == i)
                continue;
            FilterImpl filterimpl = getAutoFilter(k);
            if (filterimpl.isShowAll())
                continue;
            try {
                filterimpl.getRange(m_tempRange);
                autofilterpopuplist.setDatabase(m_sheet, m_tempRange.toString());
                autofilterpopuplist.extract(autofilterpopuplist.getFilterInfo(filterimpl.getDOper1().m_conditionValue,
                        filterimpl.getDOper2().m_conditionValue, filterimpl.getHandler().getColumn(), filterimpl.isJoin()));
            } catch (F1Exception f1exception) {
            }
        }

        return autofilterpopuplist;
    }

    /**
     * One popup list is created on first use and then reused; each call to the indexed overload
     * re-initialises it.
     */
    private AutoFilterPopupList getAutoFilterPopupList() {
        if (m_autoFilterPopupList == null)
            m_autoFilterPopupList = new AutoFilterPopupList();
        return m_autoFilterPopupList;
    }

    /**
     * Searches from the last filter for the one owning the view's combo box and builds a new
     * listener each call; returns null when no filter owns it.
     */
    public ComboBoxListener getComboBoxListener(FcComboBox.View view) {
        FilterComboBoxListener filtercomboboxlistener = null;
        for (int i = getAutoFilterCount() - 1; i >= 0; i--) {
            FilterImpl filterimpl = getAutoFilter(i);
            if (filterimpl.getComboBox() == view.m_comboBox) {
                filtercomboboxlistener = new FilterComboBoxListener(filterimpl, view);
                break;
            }
        }

        return filtercomboboxlistener;
    }

    protected CalcFormula getCriteriaFormula() {
        return m_sheet.getCriteriaFormula();
    }

    /**
     * Returns the text of the criteria region's first area, or null when the sheet has none, and
     * that null is passed on to setCriteria.
     */
    private String getCriteriaStr() {
        String s = null;
        m_sheet.getCriteriaRegion(m_tempRgn);
        if (m_tempRgn.getAreaCount() > 0)
            s = m_tempRgn.getArea(0).toString();
        return s;
    }

    protected CalcFormula getDatabaseFormula() {
        return m_sheet.getDatabaseFormula();
    }

    private String getDatabaseStr() {
        String s = null;
        m_sheet.getDatabaseRegion(m_tempRgn);
        if (m_tempRgn.getAreaCount() > 0)
            s = m_tempRgn.getArea(0).toString();
        return s;
    }

    protected CalcFormula getExtractFormula() {
        return m_sheet.getExtractFormula();
    }

    private String getExtractStr() {
        String s = null;
        m_sheet.getExtractRegion(m_tempRgn);
        if (m_tempRgn.getAreaCount() > 0)
            s = m_tempRgn.getArea(0).toString();
        return s;
    }

    /**
     * The first call after invalidate grows the caller's area from m_iFirstRow and caches the
     * result, so the caller must fill tarea with the database range first. Later calls ignore
     * tarea's contents and copy the cache into it.
     */
    protected void getCurrentRange(TArea tarea) {
        if (m_bNeedsValidated) {
            m_sheet.growRange(tarea, m_iFirstRow);
            m_currRange.copy(tarea);
            m_bNeedsValidated = false;
        } else {
            tarea.copy(m_currRange);
        }
    }

    /**
     * Returns null when the sheet has no database region.
     */
    protected TArea getDatabaseRange() {
        TArea tarea = null;
        m_sheet.getDatabaseRegion(m_tempRgn);
        if (m_tempRgn.getAreaCount() > 0)
            tarea = m_tempRgn.getArea(0);
        return tarea;
    }

    /**
     * Links combo boxes already on the drawing, such as those read from a file, to the filters by
     * column, then re-inserts the header anchor.
     */
    public void attachFilterControls() {
        TArea tarea = getDatabaseRange();
        if (tarea != null)
            m_iFirstRow = tarea.getRow1();
        else {
            RangeRef rangeref = m_sheet.getActiveRange();
            m_iFirstRow = rangeref.getRow1();
            m_anchor.set(rangeref.getRow1(), rangeref.getCol1());
        }
        int i = getAutoFilterCount();
        if (i > 0) {
            int j = 0;
            DrawingImpl drawingimpl = m_sheet.getDrawingImpl();
            // Counts down through the shapes; only those with m_eType 2 and m_eControl 20 are cast
            // to FcComboBox.
            for (int k = drawingimpl.getShapeCount(); k-- > 0;) {
                ShapeImpl shapeimpl = drawingimpl.getShapeImpl(k);
                if (shapeimpl.m_eType != 2) {
                    continue;
                }
                FormControlImpl formcontrolimpl = (FormControlImpl) shapeimpl;
                if (formcontrolimpl.m_eControl != 20) {
                    continue;
                }
                FcComboBox fccombobox = (FcComboBox) formcontrolimpl;
                ComboBoxHandler comboboxhandler = ((FcComboBox.Model) fccombobox.getModel()).getHandler();
                if (!(comboboxhandler instanceof FilterComboBoxHandler)) {
                    continue;
                }
                FilterComboBoxHandler filtercomboboxhandler = (FilterComboBoxHandler) comboboxhandler;
                // A handler read from a file has no column yet; it is its control's column.
                if (filtercomboboxhandler.getColumn() < 0)
                    filtercomboboxhandler.setColumn(((ClientAnchorImpl) fccombobox.getClientAnchorReadOnly()).getCol1());
                // The filter index is the control's column minus the base column. Example:
                // database range starting at column 2 and handler column 4 give index 2, the third
                // filter.
                int l = filtercomboboxhandler.getColumn() - (tarea != null ? tarea.getCol1() : m_anchor.getCol1());
                getAutoFilter(l).setHandler(filtercomboboxhandler);
                getAutoFilter(l).attachFilterControl(fccombobox);
                j++;
                // Stops once as many controls as there are filters have been attached.
                if (j == i) {
                    break;
                }
            }

            insertAutoFilterAnchor();
        }
    }

    /**
     * Marks each filter invalid and flags the current range so that the next getCurrentRange grows
     * it again.
     */
    protected void invalidate() {
        int i = getAutoFilterCount();
        if (i > 0) {
            int j = 0;
            while (j < i) {
                getAutoFilter(j).invalidate();
                j++;
            }
        }
        m_bNeedsValidated = true;
    }

    /**
     * While data is hidden, returns true for rows from one below the database's first row through
     * its last, so the header row is never counted. Example: database rows 4 to 20 give true for
     * rows 5 to 20.
     */
    public boolean isHidden(int i) {
        boolean hidden = false;
        if (isHidingData()) {
            // The database range is cached until setHidingData clears it.
            if (m_dbRange == null) {
                m_sheet.getDatabaseRegion(m_tempRgn);
                if (m_tempRgn.getAreaCount() > 0)
                    m_dbRange = m_tempRgn.getArea(0);
            }
            if (i >= m_dbRange.getRow1() + 1 && i <= m_dbRange.getRow2())
                hidden = true;
        }
        return hidden;
    }

    /**
     * With any autofilters, the loop overwrites the in-place flag: the result is true as soon as
     * one filter is not showing all and shouldFilter holds, and false when all show all. With no
     * autofilters, the in-place extract flag is returned.
     */
    public boolean isHidingData() {
        boolean hiding = m_dataHiddenByFilter;
        if (getAutoFilterCount() > 0) {
            int i = getAutoFilterCount();
            for (int j = 0; j < i; j++) {
                hiding = !getAutoFilter(j).isShowAll() && shouldFilter();
                if (hiding)
                    return hiding;
            }

        }
        return hiding;
    }

    protected boolean isInPlace() {
        return m_bInPlace;
    }

    protected boolean isUnique() {
        return m_bUnique;
    }

    /**
     * The record's first short is the filter index, so the filters must already exist
     * (createAutoFilters) before read is called.
     */
    public void read(BifReader bifreader) throws Exception {
        int i = bifreader.getShort();
        FilterImpl filterimpl = getAutoFilter(i);
        filterimpl.read(bifreader);
    }

    /**
     * False only when the filter sits on report ranges and the book is in report design mode.
     */
    protected boolean shouldFilter() {
        return !hasReportRange() || !getBook().isReportModeDesign();
    }

    /**
     * Appends i new filters to the end of the list.
     */
    public void createAutoFilters(int i) {
        for (int j = 0; j < i; j++) {
            FilterImpl filterimpl = new FilterImpl(this);
            m_autoFilters.add(filterimpl);
        }
    }

    /**
     * Controls are removed as not temporary before the list is cleared, while the filters that own
     * them still exist.
     */
    protected void removeAutoFilters() throws F1Exception {
        removeFilterControlsFromSheet(false);
        m_autoFilters.clear();
    }

    private void removeListenerFromReportRanges() {
        if (hasReportRange()) {
            for (int i = 0; i < m_reportRanges.getSize(); i++)
                ((ReportRangeImpl) m_reportRanges.getObject(i)).removeListener(this);

        }
    }

    /**
     * Places the anchor over the header row only, across the current range's columns; with no
     * database range nothing is inserted.
     */
    private void insertAutoFilterAnchor() {
        if (getAutoFilterCount() > 0) {
            TArea tarea = getDatabaseRange();
            if (tarea != null) {
                m_tempRange.copy(tarea);
                getCurrentRange(m_tempRange);
                // Collapses the range to its first row, e.g. B3:E40 becomes B3:E3.
                m_tempRange.setRow2(m_tempRange.getRow1());
                m_anchor.init(m_tempRange);
                m_anchor.insertAnchor(m_sheet, false);
            }
        }
    }

    /**
     * Puts filter l's control at row i, column j + l.
     */
    private void putFilterControlsOnSheet(int i, int j) {
        int k = getAutoFilterCount();
        for (int l = 0; l < k; l++)
            getAutoFilter(l).addFilterControl(i, j + l);

    }

    /**
     * Uses the stored header row and the anchor's first column as the base.
     */
    private void putFilterControlsOnSheet() {
        int i = getAutoFilterCount();
        for (int j = 0; j < i; j++)
            getAutoFilter(j).addFilterControl(m_iFirstRow, m_anchor.getCol1() + j);

    }

    private void removeFilterControlsFromSheet(boolean temporary) throws F1Exception {
        int i = getAutoFilterCount();
        for (int j = 0; j < i; j++)
            getAutoFilter(j).removeFilterControl(temporary);

    }

    public boolean intersects(TArea tarea) {
        return m_anchor.intersects(tarea);
    }

    /**
     * Takes the controls off the filter whose sheet is not a cache sheet, copies, and puts them
     * back in the finally block even when the copy throws.
     */
    public void copyForTemplateCache(DataFilter datafilter, CopyInfo copyinfo)
            throws F1Exception {
        DataFilter datafilter1 = datafilter.getSheet().isCacheSheet() ? this : datafilter;
        datafilter1.removeFilterControlsFromSheet(true);
        try {
            copy(datafilter, copyinfo);
        } finally {
            datafilter1.putFilterControlsOnSheet();
        }
    }

    /**
     * Also clears the cached database range so isHidden reads it again.
     */
    public void setHidingData(boolean hidden) {
        m_dataHiddenByFilter = hidden;
        m_dbRange = null;
    }

    protected void showAll() throws F1Exception {
        showAll(false);
    }

    /**
     * Unhides every row of the database region, header included. With resetFilters, each filter's
     * model selection is set to 1 and the filter is told to show all, and the database rows are
     * unhidden again after each one.
     */
    public void showAll(boolean resetFilters) throws F1Exception {
        m_sheet.getDatabaseRegion(m_tempRgn);
        setHidingData(false);
        if (m_tempRgn.getAreaCount() > 0) {
            TArea tarea = m_tempRgn.getArea(0);
            m_sheet.setRowHidden(tarea.getRow1(), tarea.getRow2(), false);
        }
        if (resetFilters) {
            int i = getAutoFilterCount();
            for (int j = 0; j < i; j++) {
                FilterImpl filterimpl = getAutoFilter(j);
                filterimpl.getModel().setSelection(1, false);
                filterimpl.showAll();
                showAll(false);
            }

        }
    }

    /**
     * Unhides any earlier filter and makes tarea the database. It then adds one filter per column
     * (B3:E40 gives 4), anchors and places the controls on row 3 from column B, links report
     * ranges under the header cells, and repaints.
     */
    public void startAutoFilter(TArea tarea) throws F1Exception {
        showAll();
        updateDatabase(tarea);
        int i = tarea.getRow1();
        int j = tarea.getCol1();
        m_iFirstRow = i;
        int k = (tarea.getCol2() + 1) - j;
        createAutoFilters(k);
        insertAutoFilterAnchor();
        putFilterControlsOnSheet(i, j);
        initDataRange(tarea.getRow1(), tarea.getCol1(), tarea.getRow1(), tarea.getCol2());
        m_sheet.invalidateAll(false, false);
    }

    /**
     * Report range colours are set only when every header cell of the current range lies in a
     * report range.
     */
    public void initDataRange() {
        TArea tarea = null;
        if ((tarea = getDatabaseRange()) != null) {
            m_tempRange.copy(tarea);
            getCurrentRange(m_tempRange);
            if (initDataRange(m_tempRange.getRow1(), m_tempRange.getCol1(), m_tempRange.getRow2(), m_tempRange.getCol2()))
                initSpecialColorForReportRange();
        }
    }

    /**
     * Walks the header row's cells. The first cell that is not in a report range detaches this
     * listener from every range, empties the list and returns false; ranges already listed are not
     * added twice.
     */
    private boolean initDataRange(int row1, int col1, int row2, int col2) {
        for (int i1 = col1; i1 <= col2; i1++) {
            DataRange datarange = m_sheet.getDataRangeCollection().find(row1, i1);
            if (datarange == null || !datarange.isReportRange()) {
                removeListenerFromReportRanges();
                m_reportRanges.clear();
                return false;
            }
            ReportRangeImpl reportrangeimpl = (ReportRangeImpl) datarange;
            if (m_reportRanges.find(reportrangeimpl) < 0) {
                reportrangeimpl.addListener(this);
                m_reportRanges.add(reportrangeimpl);
            }
        }

        return true;
    }

    protected boolean hasReportRange() {
        return m_reportRanges.getSize() > 0;
    }

    protected void stopAutoFilter() throws F1Exception {
        stopAutoFilter(true);
    }

    /**
     * Does nothing without autofilters. The list is already empty when showAll(true) runs, so that
     * call only unhides rows. deleteAnchor is false when called from Anchor.onDie, since that
     * anchor is already going away.
     */
    protected void stopAutoFilter(boolean deleteAnchor) throws F1Exception {
        if (getAutoFilterCount() > 0) {
            removeAutoFilters();
            showAll(true);
            invalidate();
            if (deleteAnchor)
                m_anchor.deleteAnchor(m_sheet, false);
            removeListenerFromReportRanges();
        }
    }

    /**
     * Rewrites filter name 13 only when the sheet has no database range or a different one, built
     * as text from tarea's corners.
     */
    protected void updateDatabase(TArea tarea) throws F1Exception {
        TArea tarea1 = getDatabaseRange();
        if (tarea1 == null || !tarea1.equals(tarea)) {
            CharBuffer charbuffer = new CharBuffer();
            com.f1j.ss.Helpers.formatArea(m_sheet, tarea.getRow1(), tarea.getCol1(), tarea.getRow2(), tarea.getCol2(), true, true,
                    true, true, false, charbuffer);
            m_sheet.setDefinedNameForFilter(13, charbuffer.toString());
        }
    }

    /**
     * Runs under the sheet lock. m_needsFixup is cleared only after a successful rebuild, so a
     * failure leaves it set, while the pending mark and the lock are always released.
     */
    public void run() {
        m_sheet.getLock();
        try {
            if (m_needsFixup) {
                onFixupHandlers();
                m_needsFixup = false;
            }
        } catch (F1Exception f1exception) {
            return;
        } finally {
            m_inInvokeQue = false;
            m_sheet.releaseLock();
        }
    }

    /**
     * The flag keeps a second request from being queued while one is pending. Without a thread
     * pool the fixup runs at once.
     */
    private void invokeLater() {
        if (!m_inInvokeQue) {
            ThreadPool threadpool = m_sheet.getBook().getGroup().getThreadPool();
            if (threadpool != null) {
                synchronized (this) {
                    m_inInvokeQue = true;
                }
                threadpool.invokeLater(this);
            } else
                run();
        }
    }

    private void fixupHandlers() {
        m_needsFixup = true;
        invokeLater();
    }

    /**
     * Takes the controls off, writes each filter's column into its handler, and fills the first
     * gap between neighbouring filter columns with blank filters. Example: columns 2, 3, 6 give
     * gapCount 6 - 3 - 1 = 2 at index 2, so two filters are inserted at indices 2 and 3.
     */
    private void onFixupHandlers() throws F1Exception {
        removeFilterControlsFromSheet(true);
        int prevColumn = 0;
        int insertIndex = -1;
        int gapCount = 0;
        int filterCount = getAutoFilterCount();
        int i1 = 0;
        do {
            if (i1 >= filterCount)
                break;
            FilterImpl filterimpl = getAutoFilter(i1);
            int column = filterimpl.getColumn();
            filterimpl.getHandler().setColumn(column);
            // Once gapCount is non-zero, later gaps are not measured, so only the first gap is
            // filled per fixup.
            if (i1 > 0 && gapCount == 0) {
                gapCount = (column - prevColumn) - 1;
                if (gapCount > 0)
                    insertIndex = i1;
            }
            prevColumn = column;
            i1++;
        } while (true);
        for (int k1 = 0; k1 < gapCount; k1++) {
            FilterImpl filterimpl1 = new FilterImpl(this);
            m_autoFilters.insert(filterimpl1, insertIndex + k1);
        }

        // Controls go back on from the anchor's column, so a moved anchor moves them all.
        putFilterControlsOnSheet(m_iFirstRow, m_anchor.getCol1());
        invalidate();
    }

    /**
     * Writes record 157 with the filter count, then each filter with its index, which read uses to
     * find the filter; nothing is written without filters.
     */
    public void write(BifWriter bifwriter) throws Exception {
        int i = getAutoFilterCount();
        if (i > 0) {
            bifwriter.start(157);
            bifwriter.putShort((short) i);
            bifwriter.write();
            for (int j = 0; j < i; j++)
                getAutoFilter(j).write(bifwriter, j);

        }
    }

    public void recalc() {
        invalidate();
    }

    private void updateSpecialColorForReportRange() {
        for (int i = 0; i < getAutoFilterCount(); i++)
            getAutoFilter(i).updateSpecialColorForReportRange();

    }

    private void initSpecialColorForReportRange() {
        for (int i = 0; i < getAutoFilterCount(); i++)
            getAutoFilter(i).initSpecialColorForReportRange();

    }

    /**
     * Creates one API wrapper on first use and returns the same one afterwards.
     */
    public AutoFilter getAPI() {
        if (m_api == null)
            m_api = new API();
        return m_api;
    }

    /**
     * Throws ClassCastException for any AutoFilter that is not this class's API.
     */
    public static DataFilter fromAPI(AutoFilter autofilter) {
        API api = (API) autofilter;
        return api.getDataFilter();
    }

    public void afterDesignModeInvoked(ReportRangeEvent reportrangeevent) {
        updateSpecialColorForReportRange();
    }

    /**
     * Re-filters after a report range ends; an exception stops the loop and is swallowed.
     */
    public void afterEndRange(ReportRangeEvent reportrangeevent) {
        try {
            invalidate();
            for (int i = 0; i < getAutoFilterCount(); i++)
                getAutoFilter(i).filter(true);

        } catch (F1Exception f1exception) {
        }
    }

    public void afterRunModeInvoked(ReportRangeEvent reportrangeevent) {
        updateSpecialColorForReportRange();
    }

    public void beforeDesignModeInvoked(ReportRangeEvent reportrangeevent) {
    }

    public void beforeRunModeInvoked(ReportRangeEvent reportrangeevent) {
    }

    /**
     * Stops listening to every report range, not only the deleted one.
     */
    public void reportRangeDeleted(ReportRangeEvent reportrangeevent) {
        removeListenerFromReportRanges();
    }

    public void reportRangeChanged(ReportRangeEvent reportrangeevent) {
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the constructors
     * need no checked exception.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Cache of the grown current range, valid while m_bNeedsValidated is false.
     */
    private final TArea m_currRange;
    private final Anchor m_anchor;
    /**
     * One filter per column, in order from the anchor's first column.
     */
    private final FilterImpl.Array m_autoFilters;
    private transient AutoFilterPopupList m_autoFilterPopupList;
    /**
     * Set by in-place advanced extract; isHidingData uses it only when there are no autofilters.
     */
    private boolean m_dataHiddenByFilter;
    private boolean m_bInPlace;
    private boolean m_bUnique;
    /**
     * Formulas from the last public extract, used in place of the sheet's defined database and
     * criteria regions.
     */
    private transient CalcFormula m_dbCalcFormula;
    private transient CalcFormula m_critCalcFormula;
    /**
     * Database range cached by isHidden and cleared by setHidingData.
     */
    private TArea m_dbRange;
    private boolean m_bNeedsValidated;
    /**
     * Header row; set by startAutoFilter, attachFilterControls and Anchor.onChanged.
     */
    private int m_iFirstRow;
    private transient boolean m_needsFixup;
    /**
     * True while a run() is queued on the thread pool, so invokeLater does not queue another.
     */
    private transient boolean m_inInvokeQue;
    private final transient SheetImpl m_sheet;
    /**
     * Report ranges found under the header cells, each with this filter registered as its
     * listener.
     */
    private final com.f1j.util.Array m_reportRanges;
    private transient API m_api;
    static Class reportRangeImplClass; /* synthetic field */

    /**
     * Public view of the filter; each method holds the sheet lock for the whole call.
     */
    protected class API extends Obj
            implements AutoFilter {

        public final void getLock() {
            m_sheet.getLock();
        }

        public final void releaseLock() {
            m_sheet.releaseLock();
        }

        protected DataFilter getDataFilter() {
            return DataFilter.this;
        }

        public int getNumFilters() {
            getLock();
            try {
                return getAutoFilterCount();
            } finally {
                releaseLock();
            }
        }

        public Filter getFilter(int i)
                throws InvalidIndexException {
            getLock();
            try {
                // Range-checked under the lock, so the count cannot change between the check and
                // the lookup.
                if (i < 0 || i >= getAutoFilterCount())
                    throw new InvalidIndexException();
                return getAutoFilter(i).getAPI();
            } finally {
                releaseLock();
            }
        }

        public RangeRef getRange() {
            getLock();
            try {
                m_tempRange.copy(getDatabaseRange());
                getCurrentRange(m_tempRange);
                // Returns a new RangeRef, so the caller does not hold the shared scratch area.
                return new RangeRef(m_tempRange);
            } finally {
                releaseLock();
            }
        }

        public void stop()
                throws F1Exception {
            getLock();
            try {
                stopAutoFilter();
            } finally {
                releaseLock();
            }
        }

        protected API() {
        }
    }

    public class Anchor extends AreaAnchor {

        /**
         * An undo keeps this same anchor; any other copy maps to the anchor of the destination
         * sheet's filter.
         */
        public com.f1j.ss.Anchor getClonedAnchor(CopyInfo copyinfo) {
            if (copyinfo.isUndo())
                return this;
            else
                return ((com.f1j.ss.CopyInfo) copyinfo).getDstSheet().getDataFilter().m_anchor;
        }

        /**
         * Moving the anchor moves the header row; controls are rebuilt later on the thread pool,
         * or at once without one.
         */
        protected void onChanged() {
            // The header row follows the anchor's first row before the controls are rebuilt on it.
            DataFilter.this.m_iFirstRow = getRow1();
            fixupHandlers();
        }

        protected void onDie() {
            try {
                // Stops the filter without deleting the anchor, which is already dying; errors are
                // swallowed.
                stopAutoFilter(false);
            } catch (F1Exception f1exception) {
            }
        }

        public boolean diesWithCells(short flags) {
            // Dies with its cells only when the base class agrees and bit 4 of flags is set.
            return super.diesWithCells(flags) && (flags & 4) != 0;
        }

        Anchor() {
            // Starts at 0,0 to 0,0 as an eAutoFilter anchor; insertAutoFilterAnchor later sets its
            // real header range.
            super(DataFilter.this.m_sheet, 0, 0, 0, 0, com.f1j.ss.Anchor.eAutoFilter, 124);
        }
    }

}
